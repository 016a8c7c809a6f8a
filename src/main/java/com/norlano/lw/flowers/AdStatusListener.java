/*
 * Keeps an interstitial ad reloading. After the ad is closed, or after it fails to load, a fresh
 * request is built and loaded into the activity's interstitialAd, and the activity's
 * pendingInterstitial flag is set. Load errors are swallowed, so the flag is set even when the
 * reload throws.
 */
package com.norlano.lw.flowers;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class AdStatusListener extends AdListener 
{
	final MainActivity activity;
    
    public AdStatusListener(MainActivity ma)
    {
		this.activity = ma;
	}
	
	// Requests a new interstitial ad
    @Override
    public void onAdClosed() 
    {
    	try
		{
    	    AdRequest adRequest = new AdRequest.Builder().build();
    	    activity.interstitialAd.loadAd(adRequest);
		}
		catch(Exception e)
		{
			//catch silently
		}
    	
	    activity.pendingInterstitial = true;
    }
    
    // Requests a new interstitial ad
    @Override
    public void onAdFailedToLoad(int errorCode)
    {
    	try
		{
    	    AdRequest adRequest = new AdRequest.Builder().build();
    	    activity.interstitialAd.loadAd(adRequest);
		}
		catch(Exception e)
		{
			//catch silently
		}
    	
	    activity.pendingInterstitial = true;
    }
}
