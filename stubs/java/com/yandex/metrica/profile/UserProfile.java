// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls.
package com.yandex.metrica.profile;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UserProfile {

	public final Map<String, Object> attributes;

	private UserProfile(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return attributes.toString();
	}

	public static final class Builder {

		private final Map<String, Object> attributes = new LinkedHashMap<>();

		public Builder apply(UserProfileUpdate update) {
			attributes.put(update.key, update.value);
			return this;
		}

		public UserProfile build() {
			return new UserProfile(new LinkedHashMap<>(attributes));
		}
	}
}
