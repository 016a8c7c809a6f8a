/* Stand-in for Google Mobile Ads (not the real SDK): the long names of the ad request b_2 and its builder d_2. */
package com.google.android.gms.ads;

public class AdRequest extends b_2 {
	public static class Builder extends d_2 {
		public AdRequest build() {
			return (AdRequest) a();
		}
	}
}
