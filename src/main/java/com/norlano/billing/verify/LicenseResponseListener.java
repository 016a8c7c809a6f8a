package com.norlano.billing.verify;

/**
 * Gets the owned purchases and product data that a license check found.
 */
public interface LicenseResponseListener {
	void onResponse(LicenseResult result, LicenseBundle bundle);
}
