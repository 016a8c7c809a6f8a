/*
 * Checks a promo code off the UI thread behind a modal progress dialog, then shows a centered
 * toast with the outcome. Codes longer than 20 characters go straight to the owner's sku matcher.
 * Shorter codes must first pass the local checksum in isValidCode. They are then sent to the
 * server one sku at a time, and each answer is compared with an md5 digest built from device id,
 * timestamp, sku and package. Every sku the server confirms is stored through writeDoneSkus, and
 * the task returns 0 if anything unlocked or -1 otherwise.
 */
package com.norlano.billing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.norlano.res.Strings;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

class PromoCodeTask extends AsyncTask<String, Integer, Integer> {

	final LicenseManager owner;
	private ProgressDialog progressDialog;
	private Context context;
	private final int maxAttempts = 30;

	public PromoCodeTask(LicenseManager o, Context con) {
		owner = o;
		context = con;
	}

	@Override
	protected Integer doInBackground(String... params) {
		JSONObject json = null;

		// Stays -1 unless a branch below unlocks something; any exception, such as one from a
		// malformed code, leaves it at -1.
		int status = -1;
		String promoCode = params[0];
		
		try {
		if( promoCode.length() > 20 ) {
			if( owner.matchAndStoreSku(promoCode, owner.packageName))
				status = 0;
			Thread.sleep(3000);
		} else if( isValidCode( promoCode ) ) {

		// android unique deviceId
		String deviceIdC = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		boolean allVisited = false;
		int skuIndex = 0;
		// number of skus the code still unlocks, as announced by the server
		int remaining = 0;
		// the first turn probes without a sku, or with the only or the unlock_all sku
		boolean turn1 = true;
		String result;
		
		while( true ) {
			String sku;
			String token;
			if( turn1 ) {
				// Probes with an empty sku unless there is exactly one sku or the first one is
				// unlock_all; for example skus {"a","b"} send an empty probe, while
				// {"unlock_all","x"} send unlock_all first.
				if( owner.skus.length != 1 && !owner.skus[0].equals("unlock_all") ) {
					token = "";
					sku = "";
				} else {
					sku = owner.skus[0];
					token = getEncodedToken( sku );
				}
			} else {
				sku = owner.skus[skuIndex];
				token = getEncodedToken( sku );
				// Marks allVisited once the last sku has been sent, so the loop ends after that
				// answer whatever it says.
				skuIndex++;
				if( skuIndex >= owner.skus.length )
					allVisited = true;
			}

			Calendar c = Calendar.getInstance();
			// The timestamp goes into both the URL and the expected digest, so each answer only
			// matches the request it belongs to.
			long timestamp = c.getTimeInMillis(); 				// timestamp in milliseconds
					
			String url = "https://www.vendor.example/android/oauth2callback/v2/verifypromocode.php?promocode="
					+ promoCode 
					+ "&sku=" + sku
					+ "&deviceid=" + owner.deviceSalt
					+ "&deviceidC=" + deviceIdC
					+ "&token=" + token 
					+ "&package=" + owner.packageName 
					+ "&timestamp=" + timestamp;
	
			boolean stop;
			try {
				json = JsonFetcher.fetchJson(url);
				result = json.getString( "result" );
				if( sku.equals("") ) {
					// the server answers with the number of skus the code unlocks
					for( int i = 2 ; i < owner.skus.length + 1 ; i++ ) {
						if( LicenseManager.md5Hex(deviceIdC.substring(0, 5) + "SALT_PLACEHOLDER" + timestamp + sku + owner.packageName.substring(7, owner.packageName.length()) + String.valueOf(-i)).equals(result)) {
							remaining = i;
							break;
						}
					}
					stop = allVisited;
				} else if( LicenseManager.md5Hex(deviceIdC.substring(0, 5) + "SALT_PLACEHOLDER" + timestamp + sku + owner.packageName.substring(7, owner.packageName.length()) + "0").equals(result)) {
					status = 0;
					writeDoneSkus( sku );
					remaining--;
					// Example: remaining 2 drops to 0 after two confirmations and the loop stops;
					// with no count announced, remaining goes from 0 to -1 and the first
					// confirmation stops it.
					stop = turn1 || remaining <= 0 || allVisited;
				} else if( turn1 && owner.skus.length == 1 ) {
					// A rejected single sku leaves nothing else to try.
					stop = true;
				} else {
					stop = allVisited;
				}
			} catch (Exception e) {
					// A failed fetch or a missing result field only skips this sku instead of
					// ending the search.
					stop = allVisited;
			}
			if( stop )
				break;
			turn1 = false;
		}
		}
		} catch(Exception e) { }
		return status;
	}

	@Override
	protected void onPostExecute( Integer result ) {
		showResult( result );
	}

	protected void showResult( Integer result ) {
		try {
			if( progressDialog != null )
				progressDialog.cancel();
		} catch( Exception e ) {
		}
		
		// 0 means at least one sku was confirmed.
		if( result.intValue() == 0 ) {
			Toast toast = Toast.makeText(context, context.getResources().getString(Strings.promocode_verification_ok), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// owner.activity must implement UnlockListener, or the cast throws.
			if( owner.activity != null )
				((UnlockListener)owner.activity).onUnlock();
		} else {
			Toast toast = Toast.makeText(context, context.getResources().getString(Strings.promocode_verification_negative), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Writes two encrypted entries, keyed by deviceSalt+sku and deviceSalt+sku+"_gen", both
	 * holding sku+"_1"; commit runs synchronously on the worker thread.
	 */
	void writeDoneSkus( String sku ) {
    	SharedPreferences.Editor editor = owner.prefs.edit();
		editor.putString( owner.cipher.encrypt(owner.deviceSalt + sku, owner.idSalt), 
							owner.cipher.encrypt(sku + "_1", owner.idSalt));
		editor.putString( owner.cipher.encrypt(owner.deviceSalt + sku + "_gen", owner.idSalt), 
						   	owner.cipher.encrypt(sku + "_1", owner.idSalt));
    	editor.commit();
	}

	/**
	 * Returns the stored token_<sku> purchase token URL-encoded, or "" when none is stored.
	 */
	String getEncodedToken(String sku) {
		String token = "";
		try {
			token = URLEncoder.encode(owner.prefs.getString(
					"token_" + sku, ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return token;
	}

	/**
	 * The third character is the check character; every other character is mapped to its index in
	 * the alphabet string, raised to potence[i] and multiplied by weight[i], and the sum modulo 30
	 * must equal the check character's index; the arrays hold 10 entries, so an 11-character code
	 * fits, and a longer one throws into the outer catch.
	 */
	boolean isValidCode( String code ) {
		int[] weight = { 2, 9, 4, 2, 6, 2, 3, 8, 5, 1 };
		int[] potence = { 2, 1, 1, 3, 2, 2, 3, 1, 2, 1 };
		String cc = code.substring(2,3);
		String values = code.substring( 0,2 ) + code.substring( 3,code.length() );
		int[] v = new int[values.length()];
		int cci = "W7S8X9DFYHJ5NZLT2MBCR4GPQ1V63K".indexOf( cc );
		int sum = 0;
		for( int i = 0 ; i < v.length ; i++ ) {
			v[i] = "W7S8X9DFYHJ5NZLT2MBCR4GPQ1V63K".indexOf( values.substring(i,i+1) );
			// Example: index 2 with potence 3 and weight 2 adds 16; the compound assignment
			// narrows the double back to int.
			sum += (Math.pow(v[i], potence[i]) * weight[i]);
			
		}
		sum = sum%"W7S8X9DFYHJ5NZLT2MBCR4GPQ1V63K".length();
		if( sum == cci ) return true; else return false;
	}

	@Override
	protected void onPreExecute() {
		// The dialog cannot be cancelled, so the user waits until showResult closes it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(context.getResources().getString(Strings.promocode_verifiying));
		progressDialog.setMessage(context.getResources().getString(Strings.promocode_wait));
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

}
