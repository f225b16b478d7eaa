// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls; events are logged, not sent.
package com.yandex.metrica;

import java.util.Currency;

/**
 * Revenue record fixed at build time: Builder takes price and currency first, then the optional
 * product ID, quantity, receipt and payload by chained calls, and toString joins all but the
 * receipt into one line.
 */
public final class Revenue {

	public final double price;

	public final Currency currency;

	public final String productID;

	public final Integer quantity;

	public final Receipt receipt;

	public final String payload;

	private Revenue(Builder b) {
		price = b.price;
		currency = b.currency;
		productID = b.productID;
		quantity = b.quantity;
		receipt = b.receipt;
		payload = b.payload;
	}

	public static Builder newBuilder(double price, Currency currency) {
		return new Builder(price, currency);
	}

	@Override
	public String toString() {
		return productID + " x" + quantity + " " + price + " " + currency + " " + payload;
	}

	public static final class Builder {

		private final double price;

		private final Currency currency;

		private String productID;

		private Integer quantity;

		private Receipt receipt;

		private String payload;

		Builder(double price, Currency currency) {
			this.price = price;
			this.currency = currency;
		}

		public Builder withProductID(String id) {
			productID = id;
			return this;
		}

		public Builder withQuantity(Integer count) {
			quantity = count;
			return this;
		}

		public Builder withReceipt(Receipt r) {
			receipt = r;
			return this;
		}

		public Builder withPayload(String p) {
			payload = p;
			return this;
		}

		public Revenue build() {
			return new Revenue(this);
		}
	}

	public static final class Receipt {

		public final String data;

		public final String signature;

		private Receipt(String data, String signature) {
			this.data = data;
			this.signature = signature;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {

			private String data;

			private String signature;

			public Builder withData(String d) {
				data = d;
				return this;
			}

			public Builder withSignature(String s) {
				signature = s;
				return this;
			}

			public Receipt build() {
				return new Receipt(data, signature);
			}
		}
	}
}
