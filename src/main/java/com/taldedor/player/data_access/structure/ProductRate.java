/*
 * Plain holder pairing a product id with a float rating.
 */
package com.taldedor.player.data_access.structure;

public class ProductRate {
	private long id;
	private float rate;

	public long getId() {
		return id;
	}

	public float getRate() {
		return rate;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}
}
