/*
 * Part of the stand-in for Google Play's billing library, which can't be had here; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
	public static final class PurchaseState {
		public static final int PURCHASED = 1;
	}

	private final String sku, orderId, purchaseToken;

	Purchase(String sku, String orderId, String purchaseToken) {
		this.sku = sku;
		this.orderId = orderId;
		this.purchaseToken = purchaseToken;
	}

	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public ArrayList<String> getSkus() {
		return new ArrayList<>(Collections.singletonList(sku));
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
