// Stand-in for Google Analytics v2 (not served): an ecommerce transaction and its items (amounts
// in micros); nothing reports them, so they keep nothing.
package com.google.analytics.tracking.android;

public class Transaction {
	public void addItem(Item item) {
	}

	public static class Builder {
		public Builder(String orderId, long totalCostInMicros) {
		}

		public Builder setAffiliation(String affiliation) {
			return this;
		}

		public Builder setTotalTaxInMicros(long totalTaxInMicros) {
			return this;
		}

		public Builder setShippingCostInMicros(long shippingCostInMicros) {
			return this;
		}

		public Transaction build() {
			return new Transaction();
		}
	}

	public static class Item {
		public static class Builder {
			public Builder(String sku, String name, long priceInMicros, long quantity) {
			}

			public Builder setProductCategory(String category) {
				return this;
			}

			public Item build() {
				return new Item();
			}
		}
	}
}
