package com.norlano.lw.flowers;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;

public class AdStatusListener extends a_2 
{
	final MainActivity activity;
    
    public AdStatusListener(MainActivity ma)
    {
		this.activity = ma;
	}
	
	// Requests a new interstitial ad
    @Override
    public void a() 
    {
    	try
		{
    	    b_2 adRequest = new d_2().a();
    	    activity.interstitialAd.a(adRequest);
		}
		catch(Exception e)
		{
			//catch silently
		}
    	
	    // Set even when the request threw, so the flag does not prove a load started.
	    activity.pendingInterstitial = true;
    }
    
    // Requests a new interstitial ad
    @Override
    public void b()
    {
    	try
		{
    	    b_2 adRequest = new d_2().a();
    	    activity.interstitialAd.a(adRequest);
		}
		catch(Exception e)
		{
			//catch silently
		}
    	
	    activity.pendingInterstitial = true;
    }
}
