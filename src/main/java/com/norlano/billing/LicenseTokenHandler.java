/*
 * Handles one purchase token. When its signature fails, only the purchase token is saved under
 * token_<sku> and nothing is unlocked. Otherwise it writes the encrypted unlock entry and the
 * token, and tells the activity that this SKU is unlocked.
 */
package com.norlano.billing;

import android.content.SharedPreferences;

import com.norlano.billing.verify.LicenseResult;
import com.norlano.billing.verify.LicenseToken;
import com.norlano.billing.verify.LicenseTokenListener;

class LicenseTokenHandler implements LicenseTokenListener {

	final LicenseManager manager;
	
	LicenseTokenHandler(LicenseManager licenseManager) {
		manager = licenseManager;
	}
	
	@Override
	public void onToken(LicenseResult result, LicenseToken token) {
		if(!result.hasError()) {
			
			String ptoken = "";
			
			if(!manager.verifySignature(token)) {
				try {
					ptoken = token.getPurchaseToken();
					
			    	SharedPreferences.Editor editor = manager.prefs.edit();
					editor.putString("token_" + token.getSku(), ptoken);
					editor.commit();
					
				} catch (Exception ex) {}
				return;
			}

			
			if(token.getSku().equals(manager.skus[0])) {
				
			}
			
			try {
				// If getPurchaseToken throws, an empty token is stored but the SKU is still
				// unlocked.
				ptoken = token.getPurchaseToken();
			} catch (Exception e) {}
			
	    	SharedPreferences.Editor editor = manager.prefs.edit();
			editor.putString(manager.cipher.encrypt(manager.deviceSalt + token.getSku(), manager.idSalt), manager.cipher.encrypt(token.getSku() + "_1", manager.idSalt));
			editor.putString("token_" + token.getSku(), ptoken);
			editor.commit();
			
			((UnlockListener) manager.activity).onUnlockSku(token.getSku());
		}
	}

}
