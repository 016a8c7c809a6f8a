package com.norlano.billing.verify;

/**
 * Gets the outcome of a purchase flow; the token is null unless the purchase succeeded.
 */
public interface LicenseTokenListener {
	void onToken(LicenseResult result, LicenseToken token);
}
