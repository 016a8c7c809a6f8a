/*
 * Stand-in for the store's in-app billing service (not the real store). Billing is supported, it
 * sells nothing: it holds no purchases and no product data, and every buy request answers unpaid.
 * Only a test's own call to addPurchase gives it a purchase.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public class StoreBillingService {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String DETAILS_LIST = "DETAILS_LIST";
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;

	private static final ArrayList<String> purchases = new ArrayList<String>();
	private static final ArrayList<String> signatures = new ArrayList<String>();

	public static StoreBillingService connect(Context context) {
		return new StoreBillingService();
	}

	/** For tests only: the store now holds this purchase with this signature. */
	public static synchronized void addPurchase(String purchaseJson, String signature) {
		purchases.add(purchaseJson);
		signatures.add(signature);
	}

	/** For tests only: the store holds no purchases again. */
	public static synchronized void clearPurchases() {
		purchases.clear();
		signatures.clear();
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		Bundle b = new Bundle();
		b.putInt(RESPONSE_CODE, RESULT_OK);
		b.putStringArrayList(DETAILS_LIST, new ArrayList<String>());
		return b;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
		Bundle b = new Bundle();
		b.putInt(RESPONSE_CODE, RESULT_OK);
		b.putStringArrayList(PURCHASE_DATA_LIST, new ArrayList<String>(purchases));
		b.putStringArrayList(SIGNATURE_LIST, new ArrayList<String>(signatures));
		return b;
	}

	/** A buy request: nothing is charged, the answer is always unpaid. */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
		Bundle b = new Bundle();
		b.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
		return b;
	}
}
