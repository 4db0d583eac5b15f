/*
 * Tests the in-app purchase helpers against BillingClient's listProduct and grantPurchase, which
 * set up the product catalogue and the owned purchases. Each test waits for CanMakePayments(true),
 * so billing is ready before any call. Errors are read from the latest alert dialog.
 */
package com.pelreza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
	@Before
	public void launch() {
		Engine.clear();
		Robolectric.buildActivity(GL2JNIActivity.class).setup();
		Engine.await("CanMakePayments(true)");
	}

	private static String alert() {
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void productListReportsOwnedPurchasesAndEachProduct() {
		BillingClient.listProduct("gold", "Gold", "$0.99", "A bag of gold");
		BillingClient.listProduct("silver", "Silver", "0,99 €", "A bag of silver");
		BillingClient.grantPurchase("silver", "order-silver");
		Engine.await("PurchaseIAPEvent(silver, order-silver)");
		// Cleared so that the awaits below see only the calls that GetIAPList causes.
		Engine.clear();

		// Ids are split on semicolons, matched in any case and reported in the listed case; lead
		// is not listed and yields nothing.
		GL2JNIActivity.GetIAPList("Gold;silver;lead");
		// isIAPDollars comes before each product: true for the dollar price, false for the euro
		// one.
		Engine.assertInOrder("isIAPDollars(true)", "UpdateProductInfo(gold, Gold, $0.99, A bag of gold)",
				"isIAPDollars(false)", "UpdateProductInfo(silver, Silver, 0,99 €, A bag of silver)");
		Engine.await("PurchaseIAPEvent(silver, order-silver)");
		assertFalse(Engine.calls().toString().contains("lead"));
	}

	@Test
	public void unpaidFlowsAlertAndAGrantedPurchaseIsReportedConsumedAndNotRestored() {
		BillingClient.listProduct("gem", "Gem", "$1.99", "A gem");
		GL2JNIActivity.GetIAPList("gem");
		Engine.await("UpdateProductInfo(gem, Gem, $1.99, A gem)");

		// ruby was never listed, so its flow fails as unavailable; gem is listed but no purchase
		// is granted, so its flow ends as cancelled.
		GL2JNIActivity.PurchaseIAPItem("ruby");
		assertEquals("Error: Error purchasing ruby (Error code " + BillingClient.BillingResponseCode.ITEM_UNAVAILABLE + ")", alert());
		GL2JNIActivity.PurchaseIAPItem("gem");
		assertEquals("Error: Error purchasing gem (Error code " + BillingClient.BillingResponseCode.USER_CANCELED + ")", alert());

		BillingClient.grantPurchase("gem", "order-gem");
		Engine.await("PurchaseIAPEvent(gem, order-gem)");
		GL2JNIActivity.RestorePurchases();
		shadowOf(Looper.getMainLooper()).idle();
		// The grant and the restore each report the owned gem once.
		assertEquals(2, java.util.Collections.frequency(Engine.calls(), "PurchaseIAPEvent(gem, order-gem)"));

		// Consumed by an id in a different case; after that, a restore reports nothing of it.
		GL2JNIActivity.ConsumeIAPItem("GEM");
		shadowOf(Looper.getMainLooper()).idle();
		Engine.clear();
		GL2JNIActivity.RestorePurchases();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Engine.calls().toString().contains("gem"));
	}
}
