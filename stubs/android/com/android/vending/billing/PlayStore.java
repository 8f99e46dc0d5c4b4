// Stands in for Google Play's in-app billing service, which can't be had here. It starts with
// nothing bought and answers "unpaid" to every purchase; only a test's own call to setPaid lets one
// purchase of that item go through.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayStore {

	// Response codes, numbered as Play's billing service numbers them
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	// sku -> order id the person has paid for, used up by the next purchase of that sku
	private static final Map<String, String> paid = new LinkedHashMap<String, String>();
	// sku -> {orderId, developerPayload} of the items the person owns
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	private PlayStore() {
	}

	/** Test only: the person pays for the next purchase of sku, which gets this order id. */
	public static synchronized void setPaid(String sku, String orderId) {
		paid.put(sku, orderId);
	}

	/** Test only: back to an empty store, nothing paid and nothing owned. */
	public static synchronized void reset() {
		paid.clear();
		owned.clear();
	}

	/** Buys sku: RESULT_OK once it is paid for, RESULT_USER_CANCELED while unpaid. */
	public static synchronized int buy(String sku, String developerPayload) {
		if (owned.containsKey(sku))
			return RESULT_ITEM_ALREADY_OWNED;
		String orderId = paid.remove(sku);
		if (orderId == null)
			return RESULT_USER_CANCELED;
		owned.put(sku, new String[] { orderId, developerPayload });
		return RESULT_OK;
	}

	/** The owned items, each as {sku, orderId, developerPayload}. */
	public static synchronized List<String[]> getPurchases() {
		List<String[]> purchases = new ArrayList<String[]>();
		for (Map.Entry<String, String[]> e : owned.entrySet())
			purchases.add(new String[] { e.getKey(), e.getValue()[0], e.getValue()[1] });
		return purchases;
	}

	/** Uses up an owned item so that it can be bought again. */
	public static synchronized int consume(String sku) {
		return owned.remove(sku) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
