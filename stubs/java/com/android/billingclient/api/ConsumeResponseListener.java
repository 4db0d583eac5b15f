/*
 * Part of the stand-in for Google Play's billing library, which can't be had here; see BillingClient.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
