/*
 * Handles the bundle from the full license check, one SKU at a time. A token with a valid
 * signature is stored locally. A missing or failing token falls back to local state and then to
 * server verification. Any entry value is copied into preferences, and the activity's onUnlock is
 * called after the loop for every result without an error.
 */
package com.norlano.billing;

import android.content.SharedPreferences;

import com.norlano.billing.verify.LicenseBundle;
import com.norlano.billing.verify.LicenseEntry;
import com.norlano.billing.verify.LicenseResponseListener;
import com.norlano.billing.verify.LicenseResult;
import com.norlano.billing.verify.LicenseToken;

class LicenseResponseHandler implements LicenseResponseListener {

	final LicenseManager manager;
	
	
	LicenseResponseHandler(LicenseManager licenseManager) {
		manager = licenseManager;
	}

	@Override
	public void onResponse(LicenseResult result, LicenseBundle bundle) {

		if(!result.hasError()) {
			
			for(int i=0; i < manager.skus.length; i++) {
				LicenseEntry e = bundle.getEntry(manager.skus[i]);
				
				if(bundle.hasToken(manager.skus[i])) {
					LicenseToken t = bundle.getToken(manager.skus[i]);
					
					String ptoken = "";
					try {
						ptoken = t.getPurchaseToken();
					} catch (Exception ex) {}
					
					// A failed signature leads to a server check only when no local entry already
					// verifies the SKU.
					if(!manager.verifySignature(t)) {
						if(!manager.isSkuVerified(manager.skus[i]))
							manager.verifyOnServer(manager.skus[i], ptoken);
					} else {
						// A verified token is written only when no unlock entry exists yet, so an
						// existing entry and its saved token are kept.
						if(manager.prefs.getString(manager.cipher.encrypt(manager.deviceSalt + manager.skus[i], manager.idSalt), "").equals("")) {
				        	SharedPreferences.Editor editor = manager.prefs.edit();
							editor.putString(manager.cipher.encrypt(manager.deviceSalt + manager.skus[i], manager.idSalt), manager.cipher.encrypt(manager.skus[i] + "_1", manager.idSalt));
							editor.putString("token_" + manager.skus[i], ptoken);
							editor.commit();
						}
					}
				} else {
					
					// With no token, verifyOnServer is given null and falls back to the token
					// saved under token_<sku>.
					if(!manager.isSkuVerified(manager.skus[i]))
						manager.verifyOnServer(manager.skus[i], null);
				}
				
				if(e != null) {
					String l = e.getValue();
					// The entry value is stored under the bare SKU key, and only when it has
					// changed, so unchanged values cause no commit.
					if(l != null && !l.equals(manager.prefs.getString(manager.skus[i], ""))) {
			        	SharedPreferences.Editor editor = manager.prefs.edit();
						editor.putString(manager.skus[i], l);
						editor.commit();
					}
				}
			}
			
			((UnlockListener) manager.activity).onUnlock();
			
		}
		
	}
	
}
