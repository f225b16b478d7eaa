// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls.
package com.yandex.metrica.ecommerce;

public final class ECommerceCartItem {

	public final ECommerceProduct product;

	public final ECommercePrice revenue;

	public final double quantity;

	public ECommerceReferrer referrer;

	public ECommerceCartItem(ECommerceProduct product, ECommercePrice revenue, double quantity) {
		this.product = product;
		this.revenue = revenue;
		this.quantity = quantity;
	}

	public ECommerceCartItem setReferrer(ECommerceReferrer referrer) {
		this.referrer = referrer;
		return this;
	}

	@Override
	public String toString() {
		return product + " x" + quantity;
	}
}
