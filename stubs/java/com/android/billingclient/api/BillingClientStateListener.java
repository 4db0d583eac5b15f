/*
 * Part of the stand-in for Google Play's billing library, which can't be had here; see BillingClient.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
