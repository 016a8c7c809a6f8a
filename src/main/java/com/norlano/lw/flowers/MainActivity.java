/*
 * The home screen. onCreate decides from the license manager whether ads are removed, requests the
 * banner and interstitial, wires each button, icon and slot to a listener class that calls back
 * the methods here, and fills the three slots from iconOrder. onResume starts a 100 ms refresh
 * timer and onPause cancels it. A pending interstitial is shown when the screen returns in
 * onRestart. setLiveWallpaper records that the preview was opened, which stops the first-start
 * dialog, and its result scrolls the screen.
 */
package com.norlano.lw.flowers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlano.billing.LicenseManager;
import com.norlano.lw.flowers.lw.FlowersWallpaperService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;

import java.util.Timer;

/**
 * The home screen: sets the live wallpaper, opens the settings, shares the app and shows the
 * other live wallpapers, three of them in slots that rotate.
 */
public class MainActivity extends Activity
{
	/**
	 * Package names passed to Settings.shareApp to aim a share at one app. PreferenceDirectShare
	 * uses the same constants.
	 */
	static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	static final String WHATSAPP_PACKAGE = "com.whatsapp";
	/**
	 * onActivityResult compares against this code to decide whether to scroll after the preview.
	 */
	static final int REQUEST_SET_WALLPAPER = 30;

	/**
	 * Counts the wallpaper confirmations of this process.
	 */
	static int launchCount;
	
	/**
	 * Which of the two featured wallpapers a featured click opens; both featured views advance it.
	 */
	static int featuredIndex;
	static final String[] lwPackageNames = { "com.norlano.lw.valentines.gle.lite", "com.norlano.lw.newyears.lite" };

	final Object lock = new Object();
	/**
	 * The same array object as MoreActivity.WALLPAPER_PACKAGES, not a copy. Its eight entries pair
	 * by index with featuredIcons and featuredTitles, so all three arrays must keep the same order
	 * and length.
	 */
	final String[] featuredPackages = MoreActivity.WALLPAPER_PACKAGES;
	final int[] featuredIcons = { R.drawable.lw_icon_hearts, R.drawable.lw_icon_fireworks, R.drawable.lw_icon_christmas,
			R.drawable.lw_icon_weather, R.drawable.lw_icon_santami, R.drawable.lw_icon_bewitched, R.drawable.lw_icon_hwworld,
			R.drawable.lw_icon_hwlights };
	final int[] featuredTitles = { R.string.lw_hearts, R.string.lw_fireworks, R.string.lw_christmas, R.string.lw_weather,
			R.string.lw_santami, R.string.lw_bewitched, R.string.lw_hwworld, R.string.lw_hwlights };
	/**
	 * The featured entry each slot shows, and the seconds until each slot changes.
	 */
	final int[] iconOrder = { 0, 1, 2 };
	final float[] slotWaitTimes = { 2f, 3f, 4f };
	ImageView[] lwIcons;
	TextView[] lwTitles;

	Dialog currentDialog;
	InterstitialAd interstitialAd;
	/**
	 * True from onCreate until onRestart shows the interstitial, so each activity instance shows
	 * it at most once.
	 */
	boolean pendingInterstitial;
	boolean adsRemoved;
	SharedPreferences prefs;
	PlusOneButton plusOneButton;
	Timer refreshTimer;

	/**
	 * Builds the unit id from an index; this screen asks only for index 0.
	 */
	static String getBannerAdUnitId(int index)
	{
		return "banner-placeholder-" + index;
	}

	static String getInterstitialAdUnitId(int index)
	{
		return "interstitial-placeholder-" + index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		prefs = getSharedPreferences("com.norlano.lw.flowers", MODE_PRIVATE);

		// Ads count as removed when the manager reports any one of the unlock keys as verified.
		// The loop goes on after a hit, which changes nothing.
		LicenseManager unlockManager = new LicenseManager(this, prefs, Settings.UNLOCK_KEYS, Settings.ENCODED_KEYS, true);
		for (int i = 0; i < Settings.UNLOCK_KEYS.length; i++)
			if (unlockManager.isSkuVerified(Settings.UNLOCK_KEYS[i]))
				adsRemoved = true;

		// The banner is requested even when ads are removed. adsRemoved only decides the
		// visibility of its container, which is set after the view is added.
		AdView adView = new AdView(this);
		adView.setAdUnitId(getBannerAdUnitId(0));
		adView.setAdSize(AdSize.SMART_BANNER);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.mainLayout);
		adLayout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		adLayout.setVisibility(adsRemoved ? View.GONE : View.VISIBLE);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getInterstitialAdUnitId(0));
		interstitialAd.setAdListener(new AdStatusListener(this));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		pendingInterstitial = true;

		findViewById(R.id.buttonSetWallpaper).setOnClickListener(new SetWallpaperClickListener(this));
		findViewById(R.id.buttonSettings).setOnClickListener(new SettingsClickListener(this));
		findViewById(R.id.buttonFlowers).setOnClickListener(new OpenFlowersSettingsClickListener(this));
		findViewById(R.id.imageViewFlowers).setOnClickListener(new OpenFlowersSettingsAltClickListener(this));
		findViewById(R.id.buttonBackground).setOnClickListener(new OpenCropSettingsClickListener(this));
		findViewById(R.id.imageViewBackground).setOnClickListener(new OpenCropSettingsAltClickListener(this));
		findViewById(R.id.imageViewFacebook).setOnClickListener(new ShareFacebookClickListener(this));
		findViewById(R.id.imageViewWhatsapp).setOnClickListener(new ShareWhatsappClickListener(this));
		findViewById(R.id.imageViewShare).setOnClickListener(new ShareClickListener(this));
		// The featured picture crossfades between the two featured wallpapers.
		CrossfadeDrawable featured = new CrossfadeDrawable(new Drawable[] { getResources().getDrawable(R.drawable.featured),
				getResources().getDrawable(R.drawable.featured_fireworks) });
		((ImageView) findViewById(R.id.imageViewFeatured)).setImageDrawable(featured);
		featured.start(1000, 3000);
		findViewById(R.id.imageViewFeatured).setOnClickListener(new OpenStoreClickListener(this));
		findViewById(R.id.buttonFeatured).setOnClickListener(new OpenStoreAltClickListener(this));
		findViewById(R.id.slot1).setOnClickListener(new FirstSlotClickListener(this));
		findViewById(R.id.slot2).setOnClickListener(new SecondSlotClickListener(this));
		findViewById(R.id.slot3).setOnClickListener(new ThirdSlotClickListener(this));
		findViewById(R.id.buttonDeveloper).setOnClickListener(new DeveloperSiteClickListener(this));
		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

		lwIcons = new ImageView[] { (ImageView) findViewById(R.id.slotIcon1), (ImageView) findViewById(R.id.slotIcon2),
				(ImageView) findViewById(R.id.slotIcon3) };
		lwTitles = new TextView[] { (TextView) findViewById(R.id.slotTitle1), (TextView) findViewById(R.id.slotTitle2),
				(TextView) findViewById(R.id.slotTitle3) };
		// At start, slot i shows the icon and title of entry iconOrder[i], so the three slots show
		// entries 0, 1 and 2.
		for (int i = 0; i < lwIcons.length; i++)
		{
			lwIcons[i].setImageResource(featuredIcons[iconOrder[i]]);
			lwTitles[i].setText(featuredTitles[iconOrder[i]]);
		}

		// Until the wallpaper preview has been opened once, the screen offers to open it.
		if (savedInstanceState == null && !prefs.getBoolean("pref_previewislaunched", false))
		{
			currentDialog = new Dialog(this);
			currentDialog.setContentView(R.layout.dialog_set_wallpaper);
			currentDialog.findViewById(R.id.buttonConfirm).setOnClickListener(new ConfirmDialogClickListener(this));
			currentDialog.findViewById(R.id.buttonCancel).setOnClickListener(new CancelDialogClickListener(this));
			currentDialog.show();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		plusOneButton.initialize("https://play.google.com/store/apps/details?id=com.norlano.lw.flowers", new PlusIntentCallback(this));
		// A cancelled Timer cannot be scheduled again, so each resume creates a new one, paired
		// with the cancel in onPause. The task first runs after 100 ms and then every 100 ms.
		refreshTimer = new Timer();
		refreshTimer.schedule(new RefreshTimerTask(this), 100, 100);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		refreshTimer.cancel();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Back from another screen: the interstitial that waits is shown.
		if (pendingInterstitial && !adsRemoved && interstitialAd.isLoaded())
		{
			// Cleared before show, so a later return does not show the ad again. If the ad has not
			// loaded yet, the flag stays set and a later restart tries again.
			pendingInterstitial = false;
			interstitialAd.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the wallpaper preview, the screen shows the other wallpapers.
		if (requestCode == REQUEST_SET_WALLPAPER)
			findViewById(R.id.scrollView1).post(new ScrollToFeaturedRunnable(this));
	}

	/**
	 * Opens the system preview of this app's wallpaper, or the live wallpaper chooser where there
	 * is no preview.
	 */
	void setLiveWallpaper()
	{
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, FlowersWallpaperService.class));
		// Falls back from the preview of this component to the general chooser. Only when neither
		// resolves does it show the message and stop.
		if (intent.resolveActivity(getPackageManager()) == null)
			intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		if (intent.resolveActivity(getPackageManager()) == null)
		{
			new AlertDialog.Builder(this).setMessage(R.string.no_live_wallpaper)
					.setPositiveButton(android.R.string.ok, new DialogCancelListener(this)).show();
			return;
		}
		// Committed synchronously, and only once some intent resolved, so the first-start dialog
		// disappears only after a preview or chooser was actually started.
		prefs.edit().putBoolean("pref_previewislaunched", true).commit();
		startActivityForResult(intent, REQUEST_SET_WALLPAPER);
	}

	void shareViaFacebook()
	{
		Settings.shareApp(this, FACEBOOK_PACKAGE);
	}

	void shareViaWhatsapp()
	{
		Settings.shareApp(this, WHATSAPP_PACKAGE);
	}

	void shareGeneric()
	{
		// null passes no target package to Settings.shareApp.
		Settings.shareApp(this, null);
	}

	void openMarketPage(String packageName)
	{
		Settings.openStoreListing(this, packageName);
	}

	void openDeveloperSite()
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example/apps")));
	}

	/**
	 * Called from the refresh timer's thread; the slots change on the UI thread.
	 */
	void runUiRefresh()
	{
		runOnUiThread(new SlotRotatorTask(this));
	}

	/**
	 * The View argument is unused.
	 */
	public void openMoreScreen(View view)
	{
		startActivity(new Intent(this, MoreActivity.class));
	}
}
