/*
 * Part of the stand-in for Google Play's billing library, which can't be had here; see BillingClient.
 */
package com.android.billingclient.api;

public class QueryPurchasesParams {
	public static Builder newBuilder() {
		return new Builder();
	}

	/** The stand-in has only in-app products: the type is not kept. */
	public static class Builder {
		public Builder setProductType(String productType) {
			return this;
		}

		public QueryPurchasesParams build() {
			return new QueryPurchasesParams();
		}
	}
}
