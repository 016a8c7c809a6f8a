/*
 * Keeps a CropImage's interstitial ad loading: when the ad is closed or fails to load, a fresh
 * request is built and loaded into the image's interstitialAd.
 */
package com.norlano.lw.flowers;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class CropImageAdListener extends AdListener {
	final CropImage image;
	
	public CropImageAdListener(CropImage i){
		image = i;
	}
	
    @Override
    public void onAdClosed() {
        AdRequest adRequest = new AdRequest.Builder().build();
        image.interstitialAd.loadAd(adRequest); // Begin loading your interstitial.
    }

    /**
     * errorCode is ignored, so every failure starts another load at once.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        image.interstitialAd.loadAd(adRequest);
    }
}
