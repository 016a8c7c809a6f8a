package com.norlano.billing.verify;

/**
 * Told whether the store's billing service could be reached.
 */
public interface LicenseCheckListener {
	void onCheck(LicenseResult result);
}
