package com.brilalio.desicrush.billing.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU.
 */
public class Inventory {

	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	/** Returns the purchase of the given SKU, or null if it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	/**
	 * Keyed by SKU, so a second purchase of the same SKU replaces the first.
	 */
	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
