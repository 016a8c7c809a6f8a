/* Stand-in for Google Mobile Ads (not the real SDK): the listener of an ad's events. */
package com.google.android.gms.ads;

public abstract class AdListener {
	/** The ad was closed. */
	public void onAdClosed() {}

	/** The ad could not be loaded. */
	public void onAdFailedToLoad(int errorCode) {}
}
