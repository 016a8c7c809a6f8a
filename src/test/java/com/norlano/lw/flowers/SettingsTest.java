/*
 * Exercises the Settings preference screen and the OneActivity rating screen: stored defaults on
 * first run, slider dialogs, link and share intents, the rotating "more" entry, the startCrop and
 * startFlowers extras, and when the rating screen opens. Each test builds an activity, acts on it
 * through tap or by clicking views directly, then checks the shared preferences and the activities
 * it started. The prefs field opens the same file the app writes, so tests can check stored values
 * and preset them. Settings.iconRotation, Settings.launchCount and WallpaperManagerShadow.current
 * are static, so the tests read or set them around the activity's start.
 */
package com.norlano.lw.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Mode 0 is private mode. Reads here see every value the activity has committed, and writes
	 * here are what the activity reads on its next start or dialog.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.norlano.lw.flowers", 0);

	/**
	 * Runs the tasks queued on the main looper, so posted work such as adapter updates or click
	 * handlers has finished before the test looks at the result.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a preference the way a user would: it finds the preference's row in the screen's root
	 * adapter and clicks that list position. Category headers are rows too, so the position comes
	 * from the adapter and not from the key. If the preference is not in the adapter, nothing is
	 * clicked. The result is the next started intent, which the shadow removes from its queue, or
	 * null.
	 */
	private static Intent tap(Settings settings, String key) {
		// Idles first, so the adapter reflects any earlier change such as an entry swapped in
		// onResume.
		idle();
		Preference preference = settings.findPreference(key);
		ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Compares by identity, since the adapter hands back the Preference objects
			// themselves.
			if (items.getItem(i) == preference)
				settings.getListView().performItemClick(null, i, 0);
		}
		// Idles again, so anything the click posted has run before the started intent is read.
		idle();
		return shadowOf(settings).getNextStartedActivity();
	}

	/**
	 * Unwraps a chooser. The action check makes a plain intent fail here with a clear message
	 * rather than return a null extra.
	 */
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void firstRunStoresDefaultsAndKeepsThePurchaseOffers() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// Each fallback (0 or "") differs from the expected default, so each assertion proves that
		// the default was actually written on first start.
		assertEquals(40, prefs.getInt("pref_key_sunrays_amount", 0));
		assertEquals(50, prefs.getInt("pref_key_dust_amount", 0));
		assertEquals(130, prefs.getInt("pref_key_flowers_size", 0));
		assertEquals("60", prefs.getString("pref_key_graphicsperformance", ""));
		// Nothing is bought: the banner shows, the purchase entries stay, no rating screen opens.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.mainLayout).getVisibility());
		assertNotNull(settings.findPreference("pref_cat_unlock"));
		assertNotNull(settings.findPreference("key_unlock_flower_pack_3"));
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	/**
	 * The loop runs twice: first with Cancel, then with OK. The dialog must open again showing 130
	 * both times, so Cancel must not have changed the stored value.
	 */
	@Test
	public void sliderShowsTheStoredValueAndStoresANewOneOnlyOnOk() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		for (int ok = 0; ok < 2; ok++) {
			tap(settings, "pref_key_flowers_size");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			SeekBar bar = dialog.findViewById(R.id.seek_bar);
			// Progress is the value minus 50, so the stored 130 shows as progress 80.
			assertEquals(130 - 50, bar.getProgress());
			assertEquals("130", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
			bar.setProgress(100);
			// Progress 100 plus the offset 50 gives 150 on the label at once, before any button is
			// pressed.
			assertEquals("150", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
			dialog.getButton(ok == 0 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			if (ok == 0)
				assertEquals(130, prefs.getInt("pref_key_flowers_size", 0));
			else
				prefs.edit().putInt("pref_key_flowers_size", 130).commit();
		}
		// Sunrays formats its label with a percent sign, so the default 40 reads "40%".
		tap(settings, "pref_key_sunrays_amount");
		TextView percent = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.current_value);
		assertEquals("40%", percent.getText().toString());
	}

	@Test
	public void sliderOkStoresTheValueInItsTitle() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		tap(settings, "pref_key_dust_amount");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(75);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(75, prefs.getInt("pref_key_dust_amount", 0));
		// OK also rewrites the preference title to carry the new value.
		assertEquals("Dust: 75", settings.findPreference("pref_key_dust_amount").getTitle().toString());
	}

	@Test
	public void trueColourChangeShowsItsDialog() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// Tapping the checkbox row flips it and commits the change, and the change listener then
		// opens the dialog.
		tap(settings, "pref_true_color");
		assertTrue(prefs.getBoolean("pref_true_color", false));
		assertEquals("True color changed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void linkEntriesStartTheirIntents() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// Most entries start a view intent straight away, and tap returns that intent for
		// comparing its data string.
		assertEquals("market://details?id=com.norlano.lw.clockdown.gle", tap(settings, "key_weather").getDataString());
		assertEquals("market://details?id=com.norlano.livewallpaper.halloweenworldii", tap(settings, "key_bhl").getDataString());
		assertEquals("http://www.app-vendor.example/apps", tap(settings, "visitus").getDataString());
		assertEquals("market://details?id=com.norlano.lw.flowers", tap(settings, "key_giv5").getDataString());
		// Support and share wrap their intents in a chooser, so chosen unwraps them first. The
		// mail intent carries the support address as the first element of EXTRA_EMAIL.
		Intent mail = chosen(tap(settings, "key_support"));
		assertEquals("support@app-vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(chosen(tap(settings, "key_share")).getStringExtra(Intent.EXTRA_TEXT).contains("id=com.norlano.lw.flowers"));

		// The follow row has its own image buttons. getView inflates that row, and clicking those
		// views runs their listeners directly without going through the list.
		View follow = settings.findPreference("followusgle").getView(null, settings.getListView());
		follow.findViewById(R.id.imageViewGoogle).performClick();
		// Only the prefix is fixed here, so the rest of that address is not checked.
		assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("https://plus.google.com/"));
		follow.findViewById(R.id.imageViewFacebook).performClick();
		assertEquals("https://www.facebook.com/sampledeveloper", shadowOf(settings).getNextStartedActivity().getDataString());
		follow.findViewById(R.id.imageViewTwitter).performClick();
		assertEquals("twitter://user?screen_name=sample_developer", shadowOf(settings).getNextStartedActivity().getDataString());

		View share = settings.findPreference("key_share").getView(null, settings.getListView());
		// All three share icons must start a chooser with the same share text naming this package.
		for (int id : new int[] { R.id.imageViewShareNow, R.id.imageViewShareSecond, R.id.imageViewShareThird }) {
			share.findViewById(id).performClick();
			assertTrue(chosen(shadowOf(settings).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT).contains("id=com.norlano.lw.flowers"));
		}
	}

	@Test
	public void moreEntryShowsOneOfThreeAndRotatesOnResume() {
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();
		PreferenceCategory more = (PreferenceCategory) settings.findPreference("pref_cat_morelws");
		// iconRotation has already been advanced during setup, so the entry shown is at (before -
		// 1) % 3; for example, before = 1 shows index 0. The formula needs before to be at least
		// 1.
		int before = Settings.iconRotation;
		Preference shown = settings.iconPreferences[(before - 1) % 3];
		assertEquals(shown, more.getPreference(0));
		// The count is the rotating entry plus 6 others. It is still 7 after resume, so onResume
		// swaps the entry rather than adding one.
		assertEquals(6 + 1, more.getPreferenceCount());
		controller.pause().resume();
		// After resume the next icon, at index before % 3, is shown; for example, before = 1 moves
		// to index 1.
		assertEquals(settings.iconPreferences[before % 3], more.getPreference(0));
		assertEquals(7, more.getPreferenceCount());
		assertTrue(tap(settings, more.getPreference(0).getKey()).getDataString().startsWith("market://details?id=com.norlano.lw."));
	}

	@Test
	public void startCropAndStartFlowersOpenThatScreenAndScrollOnReturn() {
		// The startCrop extra makes Settings start CropImage for a result with request code 10 as
		// soon as it is set up.
		Settings crop = Robolectric.buildActivity(Settings.class, new Intent().putExtra("startCrop", true)).setup().get();
		IntentForResult started = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(10, started.requestCode);
		shadowOf(crop).receiveResult(started.intent, Activity.RESULT_OK, null);
		// Once the result arrives, scrollTarget is 0 again and the list has been moved to position
		// 7.
		assertEquals(0, crop.scrollTarget);
		assertEquals(7, crop.getListView().getSelectedItemPosition());

		Settings flowers = Robolectric.buildActivity(Settings.class, new Intent().putExtra("startFlowers", true)).setup().get();
		started = shadowOf(flowers).getNextStartedActivityForResult();
		assertEquals(FlowersListActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(10, started.requestCode);
	}

	@Test
	public void ratingScreenOpensOnTheFourthResumeWhileThisWallpaperIsSet() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// WallpaperInfo is built from the app's own wallpaper service entry with its meta data, so
		// the shadow can report this app's wallpaper as the one that is set.
		ResolveInfo service = app.getPackageManager().resolveService(
				new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
		WallpaperManagerShadow.current = new WallpaperInfo(app, service);
		// The rating screen also needs the preview flag set, so it is preset here.
		prefs.edit().putBoolean("pref_previewislaunched", true).commit();
		// Setup adds one to the counter, so 3 becomes 4, and the fourth launch is the one that
		// opens OneActivity.
		Settings.launchCount = 3;
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals(OneActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, Settings.launchCount);
		// Clears the shadow, so later tests see no live wallpaper set.
		WallpaperManagerShadow.reset();
	}

	@Test
	public void ratingScreenRatesClosesAndCountsPlusOne() {
		OneActivity rate = Robolectric.buildActivity(OneActivity.class).setup().get();
		// Rate stores nosomore and opens this app's store page for a result. Any returned result,
		// even a cancel, closes the screen.
		rate.findViewById(R.id.rate).performClick();
		assertTrue(prefs.getBoolean("nosomore", false));
		IntentForResult market = shadowOf(rate).getNextStartedActivityForResult();
		assertEquals("market://details?id=com.norlano.lw.flowers", market.intent.getDataString());
		shadowOf(rate).receiveResult(market.intent, Activity.RESULT_CANCELED, null);
		assertTrue(rate.isFinishing());

		OneActivity plus = Robolectric.buildActivity(OneActivity.class).setup().get();
		plus.findViewById(R.id.plus_one_button).performClick();
		IntentForResult plusOne = shadowOf(plus).getNextStartedActivityForResult();
		// The +1 flow uses request code 131. RESULT_OK stores plusone but keeps the screen open
		// until Maybe is pressed.
		assertEquals(131, plusOne.requestCode);
		shadowOf(plus).receiveResult(plusOne.intent, Activity.RESULT_OK, null);
		assertTrue(prefs.getBoolean("plusone", false));
		assertFalse(plus.isFinishing());
		plus.findViewById(R.id.linearLayoutMaybe).performClick();
		assertTrue(plus.isFinishing());

		// The flag is removed first, so the Never check proves that this button sets it on its
		// own.
		prefs.edit().remove("nosomore").commit();
		OneActivity never = Robolectric.buildActivity(OneActivity.class).setup().get();
		never.findViewById(R.id.linearLayoutNever).performClick();
		assertTrue(prefs.getBoolean("nosomore", false));
		assertTrue(never.isFinishing());
	}
}
