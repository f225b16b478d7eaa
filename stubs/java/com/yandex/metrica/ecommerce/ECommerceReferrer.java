// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls.
package com.yandex.metrica.ecommerce;

public final class ECommerceReferrer {

	public String identifier;

	public ECommerceScreen screen;

	public ECommerceReferrer setIdentifier(String identifier) {
		this.identifier = identifier;
		return this;
	}

	public ECommerceReferrer setScreen(ECommerceScreen screen) {
		this.screen = screen;
		return this;
	}
}
