/*
 * Keeps per-SKU unlock state in shared preferences and links it to license checks, server
 * verification and promo codes. The constructors build device-bound salts from the ANDROID_ID and
 * fixed slices of the supplied salt strings, and create a SecretCipher from them. An unlock is
 * stored under a key made by encrypting the device salt plus the SKU, with the encrypted SKU plus
 * "_1" as its value. The handler classes in this package use the manager's package-visible fields
 * directly. Async tasks handle server verification, payload reports and promo codes, and release
 * destroys the license checker.
 */
package com.norlano.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlano.R;
import com.norlano.billing.verify.LicenseChecker;
import com.norlano.billing.verify.LicenseResponseListener;
import com.norlano.billing.verify.LicenseToken;
import com.norlano.billing.verify.LicenseTokenListener;
import com.norlano.billing.verify.SecretCipher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class LicenseManager {

	Context context;
	Activity activity;
	
	SharedPreferences prefs;
	
	/**
	 * Key cycled by xorDecode; it must not be empty whenever xorDecode gets a non-empty array.
	 */
	private byte[] xorKey = {};
	
	String[] skus;
	
	SecretCipher cipher;
	String deviceSalt;
	final String idSalt;
	String packageName;
	
	private final String secretKey; 
	private byte[] aesKey;
	
	private String saltA;
	String saltB;
	private String saltC;
	private String saltD;
	private String saltE;
	private String saltF;
	private String saltG;

    LicenseChecker licenseChecker;
    LicenseResponseListener checkCallback = new LicenseResponseHandler(this);
	LicenseTokenListener responseCallback = new LicenseTokenHandler(this);
	
	/**
	 * Needs at least seven salts; saltB and saltE must be at least 100 characters long and saltC
	 * and saltF at least 90, because of the substring calls below and in later methods.
	 */
	public LicenseManager(Activity ctx, SharedPreferences sh, String[] skuIds, String[] salts, String mangledPackageName) {
		activity = ctx;
		context = (Context)ctx;
		prefs = sh;
		skus = skuIds;
		
		packageName = mangledPackageName;
		
		// The key is emptied in this tree; only a full key takes the patch.
		if(xorKey.length > 2)
			xorKey[2] = 0x4C;
		
		secretKey = new String(xorDecode(new byte[] {}));
		
		saltA = salts[0];
		saltB = salts[1];
		saltC = salts[2];
		saltD = salts[3];
		saltE = salts[4];
		saltF = salts[5];
		saltG = salts[6];
		
		// The AES key is the 20 characters of saltE from index 80 to 99.
		aesKey = saltE.substring(80, 100).getBytes();

		// deviceSalt is the ANDROID_ID followed by ten characters each from saltC and saltF.
		// idSalt uses only five characters of saltF, so the two salts differ even on the same
		// device.
		deviceSalt =  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + saltC.substring(80, 90) + saltF.substring(80, 90); 
		idSalt = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + saltF.substring(80, 85);
		
		cipher = new SecretCipher(aesKey, context.getPackageName(), deviceSalt);
		
		// The license checker is keyed with all seven decrypted salt parts joined together, and it
		// reports back through LicenseCheckHandler.
		String secretK = buildSecret();
		licenseChecker = new LicenseChecker(context, secretK);
        licenseChecker.setCaching(false);
        licenseChecker.setCheckListener(new LicenseCheckHandler(this));
	}
	
	/**
	 * Takes the package name from the context, stores no activity and creates no license checker.
	 * Methods that reach the activity or the checker need the Activity constructor.
	 */
	public LicenseManager(Context ctx, SharedPreferences sh, String[] skuIds, String[] salts, boolean mangledPackageName) {
		context = ctx;
		packageName = ctx.getPackageName();
		prefs = sh;
		skus = skuIds;
		
		// The key is emptied in this tree; only a full key takes the patch.
		if(xorKey.length > 2)
			xorKey[2] = 0x4C;
		
		secretKey = new String(xorDecode(new byte[] {}));
		
		saltA = salts[0];
		saltB = salts[1];
		saltC = salts[2];
		saltD = salts[3];
		saltE = salts[4];
		saltF = salts[5];
		saltG = salts[6];
		
		aesKey = saltE.substring(80, 100).getBytes();
		
		deviceSalt =  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + saltC.substring(80, 90) + saltF.substring(80, 90); 
		idSalt = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + saltF.substring(80, 85);
		
		cipher = new SecretCipher(aesKey, context.getPackageName(), deviceSalt);
		
		buildSecret();
	}
	
	/**
	 * Shows the promo-code dialog: OK passes the entered code to mgr through
	 * PromoCodeClickListener and Cancel closes the dialog. The returned view is the inflated
	 * layout, so callers can get to its fields.
	 */
	public static View showPromoDialog(final Activity act, final LicenseManager mgr) {
		
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		
		builder.setTitle( act.getResources().getString(R.string.promocode_title) )
			   .setCancelable(true)
			   .setIcon(R.drawable.ic_launcher);
		
		LayoutInflater inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View promoView = inflater.inflate(R.layout.pref_promocode, (ViewGroup)act.findViewById(R.id.layout_root));
   		
   		builder.setPositiveButton(act.getResources().getString(android.R.string.ok),
   				new PromoCodeClickListener(promoView, mgr))
   			   .setNegativeButton(act.getResources().getString(android.R.string.cancel),
   					   new CancelClickListener())
   			   .setView(promoView);
    			 	
		dialog = builder.create();
		
		dialog.show();
		
		return promoView;
	}

	/**
	 * XORs the array in place, cycling through xorKey, and returns the same array. With a 3-byte
	 * key, index 4 is XORed with xorKey[1].
	 */
	private byte[] xorDecode(byte b[]) {
		for(int cnt=0; cnt < b.length; cnt++) {
			b[cnt] = (byte)(b[cnt] ^ xorKey[cnt % xorKey.length]);
		}
		return b;
	}

	/**
	 * Decrypts saltA through saltG in that order and joins the results. If a step fails, the parts
	 * decrypted before it are returned and the rest is dropped.
	 */
	private String buildSecret() {
		String dec = "";
		
		try {
			SecretCipher s = createCipher();
			dec = s.decrypt(saltA, secretKey);
			dec += s.decrypt(saltB, secretKey);
			dec += s.decrypt(saltC, secretKey);
			dec += s.decrypt(saltD, secretKey);
			dec += s.decrypt(saltE, secretKey);
			dec += s.decrypt(saltF, secretKey);
			dec += s.decrypt(saltG, secretKey);
					
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return dec;
	}

	/**
	 * Reports failure to the activity once five or more retries are reached.
	 */
	void checkRetryLimit(int retry) {
		if(retry >= 5) {
			((UnlockListener) this.activity).onFailure();
		}
	}
	
	/**
	 * Only state 0 writes an unlock entry, under the device salt plus token. Any other state
	 * commits nothing new but still calls onUnlock.
	 */
	public void saveSkuState(int state, String token) {
    	SharedPreferences.Editor editor = prefs.edit();
    	if(state == 0) {
	    	editor.putString(cipher.encrypt(deviceSalt + token, idSalt), cipher.encrypt(token + "_1", idSalt));
    	}
    	
		editor.commit();
		try {
			((UnlockListener) this.activity).onUnlock();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Builds the cipher used by buildSecret. The seed bytes are XOR-decoded in place to form its
	 * second argument; indices 4 and 34 are left at zero.
	 */
	SecretCipher createCipher() {
		byte[] seeds = new byte[38];

		seeds[0] = 0x7A;
		seeds[1] = (byte) (0x88 - 0x100);
		seeds[2] = 0x21;
		seeds[3] = 0x25;
		seeds[5] = 0x68;
		seeds[6] = (byte) (0x95 - 0x100);
		seeds[7] = 0x29;
		seeds[8] = 0x6A;
		seeds[9] = 0x05;
		seeds[10] = 0x7D;
		seeds[11] = (byte) (0xc9 - 0x100);
		seeds[12] = 0x2d;
		seeds[13] = 0x7a;
		seeds[14] = 0x13;
		seeds[15] = 0x7c;
		seeds[16] = (byte) (0x86 - 0x100);
		seeds[17] = 0x28;
		seeds[18] = 0x6f;
		seeds[19] = 0x11;
		seeds[20] = 0x6c;
		seeds[21] = (byte) (0x85 - 0x100);
		seeds[22] = 0x20;
		seeds[23] = 0x62;
		seeds[24] = 0x02;
		seeds[25] = 0x72;
		seeds[26] = (byte) (0x82 - 0x100);
		seeds[27] = 0x35;
		seeds[28] = 0x64;
		seeds[29] = 0x03;
		seeds[30] = 0x7F;
		seeds[31] = (byte) (0x92 - 0x100);
		seeds[32] = 0x3F;
		seeds[33] = 0x68;
		seeds[35] = 0x6D;
		seeds[36] = (byte) (0x88 - 0x100);
		seeds[37] = 0x3E;
		
		String k = new String(xorDecode(new byte[] {}));
		
		SecretCipher s = new SecretCipher(k.substring(0, 20).getBytes(), 
				new String(xorDecode(seeds)),
				new String(xorDecode(new byte[] {})));
		
		return s;
	}

	/**
	 * Delegates to the license checker, so it needs the Activity constructor.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return licenseChecker.onActivityResult(requestCode, resultCode, data);
	}
	
   // The signature is a payload followed by a hash over payload, salt part and SKU
   boolean verifySignature(LicenseToken token) {
   	boolean result = true;
   	String s1 = token.getSignature();
   	// A 68-character signature splits at 36 in both checks. A 70-character one fails the first
   	// check, because 34 characters are compared with a 32-character hex digest, and is then split
   	// at 38 by the second.
   	if(!s1.substring(36).equals(md5Hex(s1.substring(0, 36) + saltB.substring(80, 100) + token.getSku()))) {
   		try {
   			if(!s1.substring(s1.length() - 32).equals(md5Hex(s1.substring(0, s1.length() - 32) + saltB.substring(80, 100) + token.getSku()))) {
   				result = false;
   			}
	   	} catch(Exception e) {
	   		result = false;
	    }
   	}
   	
   	return result;
   }

	/**
	 * The decrypted value must be the SKU followed by exactly "_1". For SKU "pro", "pro_1" passes
	 * and "pro_10" fails. A missing or failing entry falls back to the "_gen" entry.
	 */
	public boolean isSkuVerified(String sku){
		boolean verified = false;
		String data = prefs.getString(cipher.encrypt(deviceSalt + sku, idSalt), "");
		
		if(data.equals("")) {
			return isSkuGenerated(sku);
		} else {
			try {
				data = cipher.decrypt(data, idSalt);
				if(data.indexOf(sku) == 0) {
					verified = data.substring(sku.length()).equals("_1");
				}
			} catch (Exception e) {
				verified = false;
			}
			
			if(!verified)
				verified = isSkuGenerated(sku);
		}
		
		return verified;
	}
	
	/**
	 * Compares salt with a hash over fixed salt slices, the device salt, hash and each SKU. Every
	 * matching SKU is stored both as a plain unlock entry and as a "_gen" entry, and the loop does
	 * not stop at the first match.
	 */
	public boolean matchAndStoreSku(String salt, String hash) {
		boolean foundMatch = false;
		
		for(int l=0; l < skus.length; l++) {
			String h = md5Hex(saltD.substring(0,10) + deviceSalt + hash + saltC.substring(0,10) + saltF.substring(0,10) + skus[l]);
			
			if( salt.equals(h) ) {
				String sku = skus[l];
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(cipher.encrypt(deviceSalt + sku, idSalt), cipher.encrypt(sku + "_1", idSalt));
				editor.putString(cipher.encrypt(deviceSalt + sku + "_gen", idSalt), cipher.encrypt(sku + "_1", idSalt));
				editor.commit();
				
				foundMatch = true;
			}
		}
		
		return foundMatch;
	}
	
	public void release() {
		// Stop the license check
        if (licenseChecker != null)
            licenseChecker.destroy();

        // Setting the field to null lets later calls see that the checker is gone.
        licenseChecker = null;
	}
	
	public void verifyOnServer(String sku, String ptoken){
		// Stops once the stored per-SKU request counter is above 3. This method only reads the
		// counter and never increases it.
		if(prefs.getInt("verifyOnNorlanoServerRequestForSKU_" + sku, 0) > 3) {
			return;
		}

		String[] getFromLicense = {sku};
		
		PurchaseVerifyTask sqlTask = new PurchaseVerifyTask(this);
		
		sqlTask.sku = sku;
		sqlTask.deviceId = deviceSalt;
		sqlTask.packageName = packageName;
		
			try {
				if(ptoken == null) {
					ptoken = prefs.getString("token_" + sku, "");
					sqlTask.token = URLEncoder.encode(ptoken, "UTF-8");
				} else {
					sqlTask.token = URLEncoder.encode(ptoken, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				sqlTask.token = "";
			}
		
		// A URL-encoded token of 9 characters or fewer, including the empty default, skips the
		// server call. saveSkuState with state 1 then writes nothing and only fires onUnlock.
		if(sqlTask.token.length() > 9) {
			sqlTask.execute(getFromLicense);
		} else {
			saveSkuState(1, sku);
		}
		
	}

	/**
	 * Hex-encodes the digest of the text's bytes in the platform charset as two lowercase digits
	 * per byte, keeping leading zeros, so byte 0x0A becomes "0a". Returns null if anything throws.
	 */
	static String md5Hex(String text) {
		try {
			MessageDigest msgDigest = MessageDigest.getInstance("");
			msgDigest.reset();
			msgDigest.update(text.getBytes());
			byte[] digest = msgDigest.digest();

			StringBuilder md5Hex = new StringBuilder(digest.length << 1);
			for (int i = 0; i < digest.length; i++) {
				md5Hex.append(Character.forDigit((digest[i] & 0xf0) >> 4, 16));
				md5Hex.append(Character.forDigit(digest[i] & 0xf, 16));
			}
			return md5Hex.toString();
		} catch (Exception e) {}
		return null;
	}

	
	/**
	 * Applies the same "_1" check as isSkuVerified, but only to the entry that matchAndStoreSku
	 * writes under the "_gen" suffix.
	 */
	public boolean isSkuGenerated(String sku){
		boolean verified = false;
		String data = prefs.getString(cipher.encrypt(deviceSalt + sku + "_gen", idSalt), "");
		
		if(!data.equals("")) {
			try {
				data = cipher.decrypt(data, idSalt);
				if(data.indexOf(sku) == 0) {
					verified = data.substring(sku.length()).equals("_1");
				}
			} catch (Exception e) {
				verified = false;
			}
		}
		
		return verified;
	}
	
	public void storePayload(String payloads) {
        try {
			String normDeviceId = normalizeKey(deviceSalt);
			
			/* store payload */
			String token = md5Hex(normDeviceId + saltB.substring(80, 100) + payloads);
			// The stored value is the 36-character normalized id followed by the hex hash.
			token = normDeviceId + token;
			
        	SharedPreferences.Editor editor = prefs.edit();
    		editor.putString("payload", token);
    		editor.commit();
        } catch(Exception e) {}	
        
        /* report payload */
		String[] getFromLicense = {payloads};
		// The report runs even when storing the payload failed, and it sends the raw payload, not
		// the hash.
		ReportTask reportTask = new ReportTask(this);
		reportTask.execute(getFromLicense);
		
        
	}
	
	// Cuts or pads the id to 36 characters
	static String normalizeKey(String normDeviceId) {
		// For "abc", the padding adds the pattern from index 3 on, giving
		// "abc345678901234567890123456789123456", which is 36 characters.
		if(normDeviceId.length() >= 36) {
			normDeviceId = normDeviceId.substring(0, 36);
		} else {
			String s = "012345678901234567890123456789123456";
			normDeviceId += s.substring(normDeviceId.length());
		}
		
		return normDeviceId;
	}

    public void submitLicenseCode(String code) {
    	String[] getFromLicense = {code};
    	
        // Runs the code check asynchronously through PromoCodeTask.
        new PromoCodeTask(this, context).execute(getFromLicense);
    }

	
}
