package com.norlano.lw.flowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.norlano.lw.flowers.lw.FlowersWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private final MainActivity home = controller.get();

	private Intent click(int id) {
		home.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(home).getNextStartedActivity();
	}

	private static String store(String pkg) {
		return "market://details?id=" + pkg;
	}

	private static void install(String action, String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		Intent intent = new Intent(action);
		if (action.equals(Intent.ACTION_SEND))
			intent.setType("text/plain").setPackage(pkg);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void slotsRotateWithoutShowingAPackageTwiceAndOpenWhatTheyShow() {
		Set<Integer> shown = new HashSet<Integer>();
		for (int tick = 0; tick < 300; tick++) {
			new RefreshTimerTask(home).run();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(3, new HashSet<Integer>(java.util.Arrays.asList(home.iconOrder[0], home.iconOrder[1], home.iconOrder[2])).size());
			for (int slot : home.iconOrder)
				shown.add(slot);
		}
		assertTrue(shown.size() > 3);
		int shownFirst = home.iconOrder[0];
		assertEquals(home.getString(home.featuredTitles[shownFirst]), home.lwTitles[0].getText().toString());
		assertEquals(store(home.featuredPackages[shownFirst]), click(R.id.slot1).getDataString());
		assertEquals(store(home.featuredPackages[home.iconOrder[1]]), click(R.id.slot2).getDataString());
		assertEquals(store(home.featuredPackages[home.iconOrder[2]]), click(R.id.slot3).getDataString());
	}

	@Test
	public void featuredViewsAlternateBetweenBothFeaturedWallpapers() {
		String first = click(R.id.imageViewFeatured).getDataString();
		String second = click(R.id.buttonFeatured).getDataString();
		assertNotEquals(first, second);
		assertTrue(first.equals(store(MainActivity.lwPackageNames[0])) || first.equals(store(MainActivity.lwPackageNames[1])));
		assertEquals(first, click(R.id.imageViewFeatured).getDataString());
	}

	@Test
	public void featuredPictureCrossfadesToTheOtherWallpaperAfterItsPause() {
		CrossfadeDrawable featured = (CrossfadeDrawable) ((ImageView) home.findViewById(R.id.imageViewFeatured)).getDrawable();
		Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		featured.draw(canvas);
		SystemClock.sleep(3000);
		featured.draw(canvas);
		assertEquals(0, featured.currentIndex);
		SystemClock.sleep(1000);
		featured.draw(canvas);
		assertEquals(1, featured.currentIndex);
	}

	@Test
	public void wallpaperButtonsOpenThePreviewOfThisService() {
		click(R.id.buttonSetWallpaper);
		AlertDialog noPreview = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.no_live_wallpaper), shadowOf(noPreview).getMessage().toString());
		noPreview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(noPreview.isShowing());

		install(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, "com.android.wallpaper.livepicker");
		Intent preview = click(R.id.buttonSetWallpaper);
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
		assertEquals(new ComponentName(home, FlowersWallpaperService.class),
				preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertTrue(home.prefs.getBoolean("pref_previewislaunched", false));

		// The first-start dialog offers the same.
		home.currentDialog.findViewById(R.id.buttonConfirm).performClick();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(home).getNextStartedActivity().getAction());
		assertFalse(home.currentDialog.isShowing());

		// Back from the preview, the screen scrolls to the featured wallpapers.
		shadowOf(home).receiveResult(preview, android.app.Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(home.findViewById(R.id.linearLayoutFeatured).getTop(), home.findViewById(R.id.scrollView1).getScrollY());
	}

	@Test
	public void settingsCropAndFlowerButtonsOpenSettings() {
		assertEquals(Settings.class.getName(), click(R.id.buttonSettings).getComponent().getClassName());
		for (int id : new int[] { R.id.buttonBackground, R.id.imageViewBackground })
			assertTrue(click(id).getBooleanExtra("startCrop", false));
		for (int id : new int[] { R.id.buttonFlowers, R.id.imageViewFlowers })
			assertTrue(click(id).getBooleanExtra("startFlowers", false));
	}

	@Test
	public void shareGoesToTheAppOrThroughTheChooser() {
		Intent chooser = click(R.id.imageViewFacebook);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.norlano.lw.flowers"));
		assertEquals(Intent.ACTION_CHOOSER, click(R.id.imageViewShare).getAction());

		install(Intent.ACTION_SEND, MainActivity.WHATSAPP_PACKAGE);
		Intent direct = click(R.id.imageViewWhatsapp);
		assertEquals(MainActivity.WHATSAPP_PACKAGE, direct.getPackage());
		assertTrue(direct.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.norlano.lw.flowers"));
	}

	@Test
	public void developerSitePlusOneAndMoreScreen() {
		assertEquals("http://www.app-vendor.example/apps", click(R.id.buttonDeveloper).getDataString());
		home.findViewById(R.id.plus_one_button).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult plusOne = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("https://play.google.com/store/apps/details?id=com.norlano.lw.flowers", plusOne.intent.getDataString());
		assertEquals(0, plusOne.requestCode);

		Intent more = click(R.id.buttonMore);
		MoreActivity moreScreen = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
		int[] links = { R.id.moreLink0, R.id.moreLink1, R.id.moreLink2, R.id.moreLink3, R.id.moreLink4, R.id.moreLink5, R.id.moreLink6, R.id.moreLink7 };
		Set<String> opened = new HashSet<String>();
		for (int i = 0; i < links.length; i++) {
			moreScreen.findViewById(links[i]).performClick();
			String page = shadowOf(moreScreen).getNextStartedActivity().getDataString();
			assertEquals(store(MoreActivity.WALLPAPER_PACKAGES[i]), page);
			opened.add(page);
		}
		assertEquals(8, opened.size());
	}

	@Test
	public void interstitialShowsOnReturnAndReloadsThroughItsListener() {
		assertTrue(home.pendingInterstitial);
		controller.pause().stop().restart().start().resume();
		// Shown and closed at once; AdStatusListener asked for the next one.
		assertTrue(home.interstitialAd.isLoaded());
		assertTrue(home.pendingInterstitial);
	}
}
