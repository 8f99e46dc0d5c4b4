package com.brilalio.desicrush.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.PlayStore;

/**
 * Talks to the store's billing service: setup, the inventory of owned items, purchases and
 * consumption. The store answers each request at once, so each listener is called before the
 * method that made the request returns, and no purchase result comes back through
 * onActivityResult.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = PlayStore.RESULT_OK;

	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";

	/**
	 * Every operation except startSetup throws IllegalStateException until startSetup has run.
	 * Nothing sets this back to false.
	 */
	boolean mSetupDone = false;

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
		// The store signs no purchase data, so there is nothing for the key to verify.
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// Setup always succeeds. The flag is set and OK is reported before this method returns.
		mSetupDone = true;
		if (listener != null)
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		// A fresh Inventory is built from the store on every call. Nothing is cached between
		// calls.
		Inventory inv = queryInventory();
		logDebug("Inventory holds " + inv.mPurchaseMap.size() + " purchase(s).");
		if (listener != null)
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		// Consumption is keyed by SKU alone, so the order id and payload of purchase play no part.
		int response = PlayStore.consume(purchase.getSku());
		IabResult result;
		if (response == BILLING_RESPONSE_RESULT_OK)
			result = new IabResult(response, "Successful consume of sku " + purchase.getSku());
		else
			result = new IabResult(response, "Error consuming sku " + purchase.getSku());
		logDebug(result.toString());
		if (listener != null)
			listener.onConsumeFinished(purchase, result);
	}

	/**
	 * Asks the store to sell sku and reports its answer to the listener: a Purchase when the item
	 * is paid for, a failure otherwise.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		logDebug("Buying item " + sku);
		int response = PlayStore.buy(sku, extraData);
		IabResult result;
		// Stays null for every response except RESULT_OK.
		Purchase purchase = null;
		switch (response) {
		case PlayStore.RESULT_OK:
			// The Purchase is read back from the store's list of purchases. It is still null if
			// sku is missing from that list after RESULT_OK.
			purchase = queryInventory().getPurchase(sku);
			result = new IabResult(response, "Success");
			break;
		case PlayStore.RESULT_USER_CANCELED:
			result = new IabResult(response, "User cancelled: " + sku + " is not paid for");
			break;
		// Already owned counts as a failure and gives no Purchase. The caller has to query the
		// inventory to find the owned item.
		case PlayStore.RESULT_ITEM_ALREADY_OWNED:
			result = new IabResult(response, "Item already owned: " + sku);
			break;
		default:
			result = new IabResult(response, "Unable to buy item " + sku);
			break;
		}
		logDebug(result.toString());
		if (listener != null)
			listener.onIabPurchaseFinished(result, purchase);
	}

	/**
	 * Returns whether the result belonged to a purchase flow. The store answers inside
	 * launchPurchaseFlow, so none does.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Each entry is read as sku, order id, developer payload, in that order. A later entry with
	 * the same sku replaces an earlier one.
	 */
	Inventory queryInventory() {
		Inventory inv = new Inventory();
		for (String[] p : PlayStore.getPurchases())
			inv.addPurchase(new Purchase(p[0], p[1], p[2]));
		return inv;
	}

	void checkSetupDone(String operation) {
		if (!mSetupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	void logDebug(String msg) {
		if (mDebugLog)
			Log.d(mDebugTag, msg);
	}
}
