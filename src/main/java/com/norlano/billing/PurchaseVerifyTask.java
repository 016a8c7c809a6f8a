/*
 * Asks the server whether a purchase token is valid for a sku and records the verdict. Callers
 * must set packageName, sku, deviceId and token before execute, because doInBackground reads these
 * fields and ignores its parameters. The answer counts (0) only when it equals md5 of the first 5
 * device id characters, the first 10 token characters and "0". Otherwise the result is 1, which
 * also covers network, parse or too-short input failures.
 */
package com.norlano.billing;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.json.JSONObject;

class PurchaseVerifyTask extends
		AsyncTask<String, Integer, Integer> {

	final LicenseManager owner;
	String packageName;
	String sku;
	String deviceId;
	String token;

	public PurchaseVerifyTask(LicenseManager o) {
		owner = o;
	}

	@Override
	protected Integer doInBackground(String... params) {
		JSONObject json = null;
		String url;

		url = "https://www.vendor.example/android/oauth2callback/v2/checkpurchase.php?" 
				+ "sku=" + sku 
				+ "&deviceid=" + deviceId 
				+ "&token=" + token 
				+ "&package=" + packageName;

		boolean failed=false;
		try {
			json = JsonFetcher.fetchJson(url);
			String remoteResult = json.getString( "result" );
			
			String key = LicenseManager.md5Hex(deviceId.substring(0, 5) + token.substring(0,10) + "0");
			failed = !key.equals(remoteResult);
		} catch (Exception e) {
			failed = true;
		}
		
		return failed?1:0;
	}

	protected void onPostExecute(Integer result) {
		owner.saveSkuState(result, sku );
		
		try {
		// count how often the server check was requested for this sku
		int count = owner.prefs.getInt( "verifyOnNorlanoServerRequestForSKU_" + sku, 0 );
		SharedPreferences.Editor editor = owner.prefs.edit();
    	editor.putInt("verifyOnNorlanoServerRequestForSKU_" + sku, count+1);
    	editor.commit();
		} catch(Exception e) {
		}
    }
}
