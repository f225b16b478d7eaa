// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls.
package com.yandex.metrica.profile;

public final class BooleanAttribute {

	private final String key;

	BooleanAttribute(String key) {
		this.key = key;
	}

	public UserProfileUpdate withValue(boolean value) {
		return new UserProfileUpdate(key, value);
	}
}
