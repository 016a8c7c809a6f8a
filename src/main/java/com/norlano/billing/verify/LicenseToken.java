package com.norlano.billing.verify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned purchase, read from the purchase data that the store signed.
 */
public class LicenseToken {
	private final String sku;
	private final String payload;
	private final String purchaseToken;

	LicenseToken(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.getString("productId");
		payload = o.optString("developerPayload");
		purchaseToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	/**
	 * The payload the purchase flow was started with, which carries the app's own signature.
	 */
	public String getSignature() {
		return payload;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
