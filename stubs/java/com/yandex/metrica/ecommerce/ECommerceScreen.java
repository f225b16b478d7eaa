// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls.
package com.yandex.metrica.ecommerce;

import java.util.Map;

public final class ECommerceScreen {

	public String name;

	public Map<String, String> payload;

	public ECommerceScreen setName(String name) {
		this.name = name;
		return this;
	}

	public ECommerceScreen setPayload(Map<String, String> payload) {
		this.payload = payload;
		return this;
	}

	@Override
	public String toString() {
		return name + " " + payload;
	}
}
