/*
 * Stand-in for Google Play's billing library (com.android.billingclient), which can't be had here,
 * with only the members that the app calls. No store is asked and nothing is paid: no purchase is
 * owned and no purchase flow completes. Only a test's own call changes that: listProduct lists a
 * product, whose details then come; grantPurchase owns a purchase and hands it to the app's
 * PurchasesUpdatedListener as the store would. A consumed purchase is no longer owned. Answers
 * come on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
	}

	private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
	private static final List<Purchase> owned = new ArrayList<>();
	private static PurchasesUpdatedListener purchasesListener;

	private BillingClient(PurchasesUpdatedListener listener) {
		purchasesListener = listener;
	}

	/** A test's call: the store lists this product. */
	public static void listProduct(String sku, String title, String price, String description) {
		products.put(sku, new SkuDetails(sku, title, price, description));
	}

	/** A test's call: the user has paid for sku; the purchase is owned and reaches the app. */
	public static void grantPurchase(String sku, String orderId) {
		final Purchase purchase = new Purchase(sku, orderId, UUID.randomUUID().toString());
		owned.add(purchase);
		answer(new Runnable() {
			public void run() {
				purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
			}
		});
	}

	private static void answer(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(final BillingClientStateListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
			}
		});
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
		final List<Purchase> purchases = new ArrayList<>(owned);
		answer(new Runnable() {
			public void run() {
				listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
			}
		});
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
		final List<SkuDetails> details = new ArrayList<>();
		for (String sku : params.skus) {
			if (products.containsKey(sku))
				details.add(products.get(sku));
		}
		answer(new Runnable() {
			public void run() {
				listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
			}
		});
	}

	/** Nothing is paid here: a listed product's flow ends as cancelled. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (params.skuDetails == null || !products.containsKey(params.skuDetails.getSku()))
			return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
		return new BillingResult(BillingResponseCode.USER_CANCELED);
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
		boolean consumed = false;
		for (Purchase purchase : owned) {
			if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
				consumed = owned.remove(purchase);
				break;
			}
		}
		final int code = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		answer(new Runnable() {
			public void run() {
				listener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
			}
		});
	}
}
