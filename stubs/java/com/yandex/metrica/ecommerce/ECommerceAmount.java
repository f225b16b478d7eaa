// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls.
package com.yandex.metrica.ecommerce;

public final class ECommerceAmount {

	public final double amount;

	public final String unit;

	public ECommerceAmount(double amount, String unit) {
		this.amount = amount;
		this.unit = unit;
	}

	@Override
	public String toString() {
		return amount + " " + unit;
	}
}
