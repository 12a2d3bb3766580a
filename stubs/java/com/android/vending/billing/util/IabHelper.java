// Stand-in for the in-app billing helper (billing service client): no store is reached. Setup succeeds, the
// inventory holds no purchase and a purchase flow ends unpaid. Only a test's own call puts a purchase in OWNED.
package com.android.vending.billing.util;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/** purchases the store holds for this user (empty unless a test adds one) */
	public static final Inventory OWNED = new Inventory();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// the billing service answers once it is bound, after the caller has its helper
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void dispose() {
	}

	/**
	 * Always false here, whereas the library's helper returns true for its own purchase request
	 * code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Reports cancellation at once with no store screen, whereas the library starts the purchase
	 * intent.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * Calls the listener synchronously, whereas the library queries on a background thread.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		inv.m_Purchases.putAll(OWNED.m_Purchases);
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) inv.m_SkuDetails.put(sku, new SkuDetails(sku));
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean owned = OWNED.m_Purchases.remove(purchase.getSku()) != null;
		listener.onConsumeFinished(purchase, owned ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
				: new IabResult(8, "Item not owned"));
	}
}
