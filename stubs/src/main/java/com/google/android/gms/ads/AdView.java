/* Stand-in for Google Mobile Ads (not the real SDK): a banner view that stays empty and serves nothing. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {}

	public void setAdSize(AdSize size) {}

	/** Loads an ad: nothing to load here. */
	public void loadAd(AdRequest request) {}

	public void destroy() {}

	public void pause() {}

	public void resume() {}
}
