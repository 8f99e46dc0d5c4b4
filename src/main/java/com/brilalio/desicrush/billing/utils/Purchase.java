/*
 * Holds the SKU, order id and developer payload of one owned item; IabHelper.queryInventory fills
 * them from the first three entries of each store purchase row.
 */
package com.brilalio.desicrush.billing.utils;

/**
 * An item the store has sold to the user.
 */
public class Purchase {

	String mSku;
	String mOrderId;
	String mDeveloperPayload;

	public Purchase(String sku, String orderId, String developerPayload) {
		mSku = sku;
		mOrderId = orderId;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
