/*
 * Talks to the store's billing service for in-app items. setCheckListener connects and stores the
 * service, which every later call reads, and destroy drops it again. checkLicense reads the owned
 * purchases, and on request the product data, on a worker thread and answers on the main thread.
 * launchPurchaseFlow opens the purchase screen and onActivityResult finishes it. begin and end
 * keep at most one operation running, and isSigned filters purchases from both paths against the
 * public key.
 */
package com.norlano.billing.verify;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StoreBillingService;
import com.norlano.verify.error.ApiException;
import com.norlano.verify.error.ServiceException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's client of the store's billing service. Purchases count only when their signature
 * verifies against the public key. One operation runs at a time.
 */
public class LicenseChecker {
	/**
	 * The first two codes pass the service's own values through. The two negative codes below come
	 * only from this class's own failures, and RESULT_SERVICE_UNAVAILABLE is used when no service
	 * is connected.
	 */
	public static final int RESULT_OK = StoreBillingService.RESULT_OK;
	public static final int RESULT_USER_CANCELED = StoreBillingService.RESULT_USER_CANCELED;
	public static final int RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int RESULT_BAD_RESPONSE = -1002;
	public static final int RESULT_VERIFICATION_FAILED = -1003;
	static final String TYPE = "inapp";

	private final Context context;
	private final String publicKey;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until setCheckListener connects and again after destroy. While null, query and
	 * launchPurchaseFlow fail with RESULT_SERVICE_UNAVAILABLE.
	 */
	private StoreBillingService service;
	private boolean caching;
	/**
	 * The bundle of the last details query that reached the store. Only its entries are reused,
	 * because tokens are read anew on every check.
	 */
	private LicenseBundle cachedBundle;
	private String runningOperation;
	private int purchaseRequestCode = -1;
	private LicenseTokenListener tokenListener;

	public LicenseChecker(Context context, String publicKey) {
		this.context = context;
		this.publicKey = publicKey;
	}

	/**
	 * With caching, the product data of the last check is kept and reused.
	 */
	public void setCaching(boolean caching) {
		this.caching = caching;
	}

	/**
	 * Connects to the store's billing service and tells the listener whether billing is there.
	 */
	public void setCheckListener(LicenseCheckListener listener) {
		service = StoreBillingService.connect(context);
		// Only an exact RESULT_OK counts as supported; any other code is reported as unavailable,
		// with the code appended to the message.
		int response = service.isBillingSupported(3, context.getPackageName(), TYPE);
		listener.onCheck(new LicenseResult(response, response == RESULT_OK ? "Billing supported" : "Billing unavailable"));
	}

	/**
	 * Queries the owned purchases and, with details, the product data of the skus, in the
	 * background; the listener is answered on the main thread.
	 */
	public void checkLicense(final boolean details, final List<String> skus, final LicenseResponseListener listener) throws ServiceException {
		begin("checkLicense");
		new Thread(new Runnable() {
			@Override
			public void run() {
				LicenseBundle bundle = new LicenseBundle();
				LicenseResult result;
				try {
					query(bundle, details, skus);
					result = new LicenseResult(RESULT_OK, "License check done");
				} catch (ApiException e) {
					result = e.getError();
				}
				// end runs before the answer is posted, so onResponse can start the next operation
				// without hitting the busy check in begin.
				end();
				final LicenseResult answer = result;
				final LicenseBundle found = bundle;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResponse(answer, found);
					}
				});
			}
		}).start();
	}

	void query(LicenseBundle bundle, boolean details, List<String> skus) throws ApiException {
		StoreBillingService store = service;
		if (store == null)
			throw new ApiException(RESULT_SERVICE_UNAVAILABLE, "Billing service disconnected");
		Bundle owned = store.getPurchases(3, context.getPackageName(), TYPE);
		checkResponse(owned);
		ArrayList<String> data = owned.getStringArrayList(StoreBillingService.PURCHASE_DATA_LIST);
		ArrayList<String> signatures = owned.getStringArrayList(StoreBillingService.SIGNATURE_LIST);
		// Missing lists, lists of unequal length or unparsable JSON all throw inside this try and
		// come out as RESULT_BAD_RESPONSE.
		try {
			for (int i = 0; i < data.size(); i++) {
				if (isSigned(data.get(i), signatures.get(i))) {
					LicenseToken token = new LicenseToken(data.get(i));
					bundle.tokens.put(token.getSku(), token);
				}
			}
			// With caching on and a cached bundle, the store is not asked for details and the skus
			// argument is ignored, so entries of the earlier query are returned.
			if (details && caching && cachedBundle != null) {
				bundle.entries.putAll(cachedBundle.entries);
			} else if (details) {
				Bundle request = new Bundle();
				request.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
				Bundle products = store.getSkuDetails(3, context.getPackageName(), TYPE, request);
				checkResponse(products);
				for (String json : products.getStringArrayList(StoreBillingService.DETAILS_LIST)) {
					LicenseEntry entry = new LicenseEntry(json);
					bundle.entries.put(entry.sku, entry);
				}
				// Saved whether or not caching is on, so caching turned on later reuses this
				// result.
				cachedBundle = bundle;
			}
		} catch (Exception e) {
			throw new ApiException(RESULT_BAD_RESPONSE, "Bad response from the billing service", e);
		}
	}

	private static void checkResponse(Bundle b) throws ApiException {
		int code = b.getInt(StoreBillingService.RESPONSE_CODE);
		if (code != RESULT_OK)
			throw new ApiException(code, "Billing service refused");
	}

	/**
	 * Asks the store for the sku and starts its purchase screen for a result; a refusal is told
	 * to the listener at once.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, LicenseTokenListener listener, String payload) throws ServiceException {
		// On success the operation stays running until onActivityResult sees the matching request
		// code. On either failure path, end is called here.
		begin("launchPurchaseFlow");
		try {
			if (service == null)
				throw new ApiException(RESULT_SERVICE_UNAVAILABLE, "Billing service disconnected");
			Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, TYPE, payload);
			checkResponse(buy);
			PendingIntent intent = buy.getParcelable("BUY_INTENT");
			purchaseRequestCode = requestCode;
			tokenListener = listener;
			activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (ApiException e) {
			end();
			listener.onToken(e.getError(), null);
		} catch (Exception e) {
			end();
			listener.onToken(new LicenseResult(RESULT_BAD_RESPONSE, "Purchase screen could not start"), null);
		}
	}

	/**
	 * Handles the result of the purchase screen; false for any other request code.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// A foreign request code, or no purchase awaited, returns false and changes no state.
		if (requestCode != purchaseRequestCode || tokenListener == null)
			return false;
		LicenseTokenListener listener = tokenListener;
		// The listener and code are cleared and the operation is ended before the callback, so
		// onToken may start a new purchase.
		tokenListener = null;
		purchaseRequestCode = -1;
		end();
		if (data == null) {
			listener.onToken(new LicenseResult(RESULT_BAD_RESPONSE, "No purchase data"), null);
			return true;
		}
		// A missing code defaults to RESULT_OK, so resultCode alone decides. For example,
		// RESULT_CANCELED with no code gives RESULT_USER_CANCELED, while a code of 7 gives 7
		// whatever resultCode is.
		int code = data.getIntExtra(StoreBillingService.RESPONSE_CODE, RESULT_OK);
		String json = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode != Activity.RESULT_OK || code != RESULT_OK) {
			listener.onToken(new LicenseResult(code != RESULT_OK ? code : RESULT_USER_CANCELED, "Purchase not completed"), null);
		} else if (!isSigned(json, signature)) {
			listener.onToken(new LicenseResult(RESULT_VERIFICATION_FAILED, "Purchase signature does not verify"), null);
		} else {
			try {
				listener.onToken(new LicenseResult(RESULT_OK, "Purchase done"), new LicenseToken(json));
			} catch (Exception e) {
				listener.onToken(new LicenseResult(RESULT_BAD_RESPONSE, "Bad purchase data"), null);
			}
		}
		return true;
	}

	/**
	 * Whether the store signed the purchase data with the key that belongs to the public key.
	 */
	boolean isSigned(String data, String signature) {
		try {
			// The key is decoded on every call. A malformed key, an undecodable signature or any
			// other exception gives false, not an error.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(data.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	public void destroy() {
		service = null;
		tokenListener = null;
	}

	/**
	 * Both methods hold the instance lock, so the worker thread and UI-thread callers see the same
	 * marker. A second begin while one operation runs throws instead of waiting.
	 */
	private synchronized void begin(String operation) throws ServiceException {
		if (runningOperation != null)
			throw new ServiceException("Cannot start " + operation + " while " + runningOperation + " runs");
		runningOperation = operation;
	}

	private synchronized void end() {
		runningOperation = null;
	}
}
