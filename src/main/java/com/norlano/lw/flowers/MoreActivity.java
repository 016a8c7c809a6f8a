/*
 * Lists the other live wallpapers. Each of the eight link views gets its own listener holding the
 * package array, and opening a store page goes through openMarketPage to
 * Settings.openStoreListing.
 */
package com.norlano.lw.flowers;

import android.app.Activity;
import android.os.Bundle;

/**
 * Store links to the other live wallpapers.
 */
public class MoreActivity extends Activity
{
	/**
	 * MainActivity.featuredPackages refers to this same array and pairs it by index with its icons
	 * and titles, so reordering here changes what the home screen slots open.
	 */
	static final String[] WALLPAPER_PACKAGES = {
		"com.norlano.lw.valentines.gle.lite",
		"com.norlano.lw.newyears.lite",
		"com.norlano.lw.clockdown.lite.gle",
		"com.norlano.lw.clockdown.gle",
		"com.norlano.lw.santami.hd.gle",
		"com.norlano.lw.halloweenfly.gle",
		"com.norlano.livewallpaper.halloweenworlds",
		"com.norlano.livewallpaper.halloweenworldii"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		// The layout must contain moreLink0 to moreLink7; findViewById returns null for a missing
		// id, and this call then throws.
		findViewById(R.id.moreLink0).setOnClickListener(new MoreLinkClickListener(this, WALLPAPER_PACKAGES));
		findViewById(R.id.moreLink1).setOnClickListener(new MoreLinkSecondClickListener(this, WALLPAPER_PACKAGES));
		findViewById(R.id.moreLink2).setOnClickListener(new MoreLinkThirdClickListener(this, WALLPAPER_PACKAGES));
		findViewById(R.id.moreLink3).setOnClickListener(new MoreLinkListener3(this, WALLPAPER_PACKAGES));
		findViewById(R.id.moreLink4).setOnClickListener(new MoreLinkListener4(this, WALLPAPER_PACKAGES));
		findViewById(R.id.moreLink5).setOnClickListener(new MoreLinkListener5(this, WALLPAPER_PACKAGES));
		findViewById(R.id.moreLink6).setOnClickListener(new MoreLinkListener6(this, WALLPAPER_PACKAGES));
		findViewById(R.id.moreLink7).setOnClickListener(new MoreLinkListener7(this, WALLPAPER_PACKAGES));
	}

	void openMarketPage(String packageName)
	{
		Settings.openStoreListing(this, packageName);
	}
}
