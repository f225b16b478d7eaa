// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls.
package com.yandex.metrica.profile;

public final class GenderAttribute {

	public enum Gender { MALE, FEMALE, OTHER }

	GenderAttribute() {
	}

	public UserProfileUpdate withValue(Gender value) {
		return new UserProfileUpdate("gender", value);
	}
}
