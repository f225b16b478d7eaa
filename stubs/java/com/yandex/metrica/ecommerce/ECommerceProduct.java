// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls.
package com.yandex.metrica.ecommerce;

import java.util.List;

public final class ECommerceProduct {

	public final String sku;

	public String name;

	public List<String> promocodes;

	public List<String> categoriesPath;

	public ECommercePrice actualPrice;

	public ECommercePrice originalPrice;

	public ECommerceProduct(String sku) {
		this.sku = sku;
	}

	public ECommerceProduct setName(String name) {
		this.name = name;
		return this;
	}

	public ECommerceProduct setPromocodes(List<String> promocodes) {
		this.promocodes = promocodes;
		return this;
	}

	public ECommerceProduct setCategoriesPath(List<String> categoriesPath) {
		this.categoriesPath = categoriesPath;
		return this;
	}

	public ECommerceProduct setActualPrice(ECommercePrice price) {
		this.actualPrice = price;
		return this;
	}

	public ECommerceProduct setOriginalPrice(ECommercePrice price) {
		this.originalPrice = price;
		return this;
	}

	@Override
	public String toString() {
		return sku + " " + name + " " + actualPrice;
	}
}
