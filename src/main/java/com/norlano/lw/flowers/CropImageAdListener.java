package com.norlano.lw.flowers;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;

public class CropImageAdListener extends a_2 {
	final CropImage image;
	
	public CropImageAdListener(CropImage i){
		image = i;
	}
	
    @Override
    public void a() {
        // Both overrides build a fresh request and start loading interstitialAd again.
        b_2 adRequest = new d_2().a();
        image.interstitialAd.a(adRequest); // Begin loading your interstitial.
    }

    @Override
    public void b() {
        // Create ad request.
        b_2 adRequest = new d_2().a();

        // Begin loading your interstitial.
        image.interstitialAd.a(adRequest);
    }
}
