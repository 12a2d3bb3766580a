/*
 * Creates, starts and disposes the in-app billing helper for an activity, and checks whether any
 * account of the store's type is on the device. Setup results go straight to the caller's
 * listener.
 */
package main;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.android.vending.billing.util.IabHelper;

/**
 * In-app billing helpers.
 */
public class BillingUtil
{
	/** true if a store account is on the device */
	public static boolean isHaveGoogleAccount(Context c)
	{
		return AccountManager.get(c).getAccountsByType("com.google").length > 0;
	}

	/** creates the billing helper and starts its setup; l gets the setup result */
	public static IabHelper createHelper(Activity a, IabHelper.OnIabSetupFinishedListener l)
	{
		// この版はストアの公開鍵を持たない
		IabHelper helper = new IabHelper(a, "");
		helper.startSetup(l);
		return helper;
	}

	public static void dispose(IabHelper helper)
	{
		// A null helper is skipped, so teardown code can call this even when createHelper never
		// ran.
		if (helper != null) helper.dispose();
	}
}
