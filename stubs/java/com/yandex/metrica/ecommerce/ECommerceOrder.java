// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls.
package com.yandex.metrica.ecommerce;

import java.util.List;

public final class ECommerceOrder {

	public final String identifier;

	public final List<ECommerceCartItem> cartItems;

	public ECommerceOrder(String identifier, List<ECommerceCartItem> cartItems) {
		this.identifier = identifier;
		this.cartItems = cartItems;
	}

	@Override
	public String toString() {
		return identifier + " " + cartItems;
	}
}
