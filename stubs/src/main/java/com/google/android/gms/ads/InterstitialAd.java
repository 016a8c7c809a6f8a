/*
 * Stand-in for Google Mobile Ads (not the real SDK): an interstitial that shows nothing. Once asked
 * to load it reports loaded, and showing it tells its listener that it closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private a_2 listener;
	private boolean loaded;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(a_2 adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		a(request);
	}

	/** Loads an ad. */
	public void a(b_2 request) {
		loaded = true;
	}

	/** Whether an ad is loaded. */
	public boolean a() {
		return loaded;
	}

	/** Shows the loaded ad, which closes at once. */
	public void b() {
		if (!loaded)
			return;
		loaded = false;
		if (listener != null)
			listener.a();
	}
}
