/*
 * Starts the purchase flow for the sku in params[0] from a worker thread, retrying up to five
 * times with one-second pauses. It passes a payload built from the normalized device salt and an
 * md5 over that key, a slice of saltB and the sku. The number of failed attempts goes to
 * owner.checkRetryLimit.
 */
package com.norlano.billing;

import android.os.AsyncTask;

class ReportTask extends AsyncTask<String, Integer, Integer> {

	final LicenseManager owner;
	
	public ReportTask( LicenseManager o ) {
		owner = o;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		String key = LicenseManager.normalizeKey(owner.deviceSalt);
		String key2 = key + LicenseManager.md5Hex( key + owner.saltB.substring(80, 100) + params[0]);
		
		int attempts = 0;
		boolean isFailed=true;
		do {
			try {
				owner.licenseChecker.launchPurchaseFlow( owner.activity, params[0], 1001, owner.responseCallback, key2);
				isFailed=false;
			} catch (Exception e) {
				attempts++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				isFailed = true;
			}
			
		} while( isFailed && attempts <5 );
    	
		return Integer.valueOf(attempts);
    }

    protected void onPostExecute(Integer attempts) {
    	owner.checkRetryLimit( attempts );
    }
}
