// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls.
package com.yandex.metrica.profile;

public final class UserProfileUpdate {

	final String key;

	final Object value;

	UserProfileUpdate(String key, Object value) {
		this.key = key;
		this.value = value;
	}
}
