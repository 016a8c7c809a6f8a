package com.norlano.billing.verify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product data of one sku, as the store's billing service describes it.
 */
public class LicenseEntry {
	final String sku;
	private final String price;

	LicenseEntry(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.getString("productId");
		price = o.optString("price", null);
	}

	/**
	 * The product's price text.
	 */
	public String getValue() {
		return price;
	}
}
