/* Stand-in for Google Mobile Ads (not the real SDK): the long name of the ad size e_2. */
package com.google.android.gms.ads;

public class AdSize extends e_2 {
}
