package com.norlano.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;

import com.android.vending.billing.StoreBillingService;
import com.norlano.billing.verify.SecretCipher;
import com.norlano.lw.flowers.R;
import com.norlano.lw.flowers.Settings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.norlano.lw.flowers", 0);

	@After
	public void emptyTheStore() {
		StoreBillingService.clearPurchases();
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	private static void tap(Settings settings, String key) {
		Preference preference = settings.findPreference(key);
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), preference);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Settings startSettings() throws Exception {
		final Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// The start-up check answers through LicenseResponseHandler, which refreshes the buy entries.
		await(() -> settings.findPreference("key_unlock_remove_ads").getSummary() != null);
		return settings;
	}

	@Test
	public void startUpCheckShowsStoredPricesAndLeavesEverythingLocked() throws Exception {
		prefs.edit().putString("remove_ads", "1.99").commit();
		StoreBillingService.addPurchase("{\"productId\":\"unlock_all\",\"purchaseToken\":\"token-of-the-test\"}", "bm90IGEgc2lnbmF0dXJl");
		Settings settings = startSettings();
		assertEquals("1.99", settings.findPreference("key_unlock_remove_ads").getSummary().toString());
		LicenseManager manager = new LicenseManager(settings, prefs, Settings.UNLOCK_KEYS, Settings.ENCODED_KEYS, true);
		for (String sku : Settings.UNLOCK_KEYS)
			assertFalse(sku, manager.isSkuVerified(sku));
	}

	@Test
	public void buyTapEndsUnpaid() throws Exception {
		final Settings settings = startSettings();
		tap(settings, "key_unlock_unlock_all");
		// ReportTask runs on the serial executor: once this runs after it, the launch is over.
		FutureTask<Void> after = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getString("payload", "").isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(new LicenseManager(settings, prefs, Settings.UNLOCK_KEYS, Settings.ENCODED_KEYS, true).isSkuVerified("unlock_all"));
	}

	@Test
	public void fifthFailedLaunchShowsThePurchaseError() throws Exception {
		Settings settings = startSettings();
		LicenseManager manager = new LicenseManager(settings, prefs, Settings.UNLOCK_KEYS, Settings.ENCODED_KEYS, settings.getPackageName());
		manager.checkRetryLimit(4);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		manager.checkRetryLimit(5);
		assertEquals("Purchase error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private static AlertDialog enterPromoCode(Settings settings, String code) {
		for (int i = 0; i < 5; i++)
			tap(settings, "followusgle");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.licensecode)).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void promoCodesThatFailEndInTheNegativeToast() throws Exception {
		Settings settings = startSettings();
		final String negative = settings.getString(R.string.promocode_verification_negative);
		assertFalse(enterPromoCode(settings, "  ").isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());

		enterPromoCode(settings, "WWSWWWWWWWW");
		await(() -> negative.equals(ShadowToast.getTextOfLatestToast()));

		// A code too long for the checksum's weights is refused, not a crash.
		ShadowToast.reset();
		enterPromoCode(settings, "WWSWWWWWWWWWWWW");
		await(() -> negative.equals(ShadowToast.getTextOfLatestToast()));

		ShadowToast.reset();
		enterPromoCode(settings, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		await(() -> negative.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new LicenseManager(settings, prefs, Settings.UNLOCK_KEYS, Settings.ENCODED_KEYS, true).isSkuVerified("unlock_all"));
	}

	@Test
	public void badChecksumIsRefused() {
		PromoCodeTask task = new PromoCodeTask(null, RuntimeEnvironment.getApplication());
		assertFalse(task.isValidCode("WWSWWWWWWWW"));
		assertFalse(task.isValidCode("7WWWWWWWWWW"));
	}

	@Test
	public void secretCipherIsDeterministicAndBoundToItsKey() throws Exception {
		SecretCipher cipher = new SecretCipher("twenty bytes of salt".getBytes(), "com.norlano.lw.flowers", "device");
		String sealed = cipher.encrypt("unlock_all_1", "key one");
		assertEquals(sealed, cipher.encrypt("unlock_all_1", "key one"));
		assertEquals("unlock_all_1", cipher.decrypt(sealed, "key one"));
		try {
			cipher.decrypt(sealed, "key two");
			fail("decrypted with the wrong key");
		} catch (Exception expected) {
		}
	}

	@Test
	public void fetchJsonReadsGoodJsonAndMarksBadJson() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().equals("/good") ? "{\"result\":\"abc\"}" : "not json").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("abc", JsonFetcher.fetchJson(base + "/good").getString("result"));
			assertEquals(-1, JsonFetcher.fetchJson(base + "/bad").getInt("result"));
		} finally {
			server.stop(0);
		}
	}
}
