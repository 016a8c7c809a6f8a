package com.norlano.billing.verify;

import java.util.HashMap;
import java.util.Map;

/**
 * What a license check found, by sku: the product data and the verified purchases.
 */
public class LicenseBundle {
	final Map<String, LicenseEntry> entries = new HashMap<String, LicenseEntry>();
	final Map<String, LicenseToken> tokens = new HashMap<String, LicenseToken>();

	public LicenseEntry getEntry(String sku) {
		return entries.get(sku);
	}

	public boolean hasToken(String sku) {
		return tokens.containsKey(sku);
	}

	public LicenseToken getToken(String sku) {
		return tokens.get(sku);
	}
}
