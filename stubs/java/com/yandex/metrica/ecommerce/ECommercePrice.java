// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls.
package com.yandex.metrica.ecommerce;

public final class ECommercePrice {

	public final ECommerceAmount fiat;

	public ECommercePrice(ECommerceAmount fiat) {
		this.fiat = fiat;
	}

	@Override
	public String toString() {
		return String.valueOf(fiat);
	}
}
