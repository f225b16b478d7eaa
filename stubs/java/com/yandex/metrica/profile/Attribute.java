// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls.
package com.yandex.metrica.profile;

public final class Attribute {

	private Attribute() {
	}

	public static StringAttribute name() {
		return new StringAttribute("name");
	}

	public static GenderAttribute gender() {
		return new GenderAttribute();
	}

	public static StringAttribute customString(String key) {
		return new StringAttribute(key);
	}

	public static BooleanAttribute notificationsEnabled() {
		return new BooleanAttribute("notifications_enabled");
	}
}
