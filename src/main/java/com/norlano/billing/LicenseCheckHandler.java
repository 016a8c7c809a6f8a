/*
 * Listener that starts a second license check over every SKU the manager knows, once the first
 * check reports success. The answer goes to the manager's response callback, and any exception
 * while starting the check is ignored.
 */
package com.norlano.billing;

import com.norlano.billing.verify.LicenseCheckListener;
import com.norlano.billing.verify.LicenseResult;

import java.util.ArrayList;
import java.util.List;

class LicenseCheckHandler implements LicenseCheckListener {

	final LicenseManager manager;
	
	LicenseCheckHandler(LicenseManager licenseManager) {
		this.manager = licenseManager;
	}

	@Override
	public void onCheck(LicenseResult result) {
		if(!result.isSuccess())
			return;
		
		List<String> skuIds = new ArrayList<String>();
		for(int i=0; i < manager.skus.length; i++) {
			skuIds.add(manager.skus[i]);
		}
		
		try {
			manager.licenseChecker.checkLicense(true, skuIds, manager.checkCallback);

		} catch (Exception e) {
		}
		
	}

}
