/* Stand-in for Google Mobile Ads (not the real SDK): the builder of an ad request. */
package com.google.android.gms.ads;

public class d_2 {
	public b_2 a() {
		return new AdRequest();
	}
}
