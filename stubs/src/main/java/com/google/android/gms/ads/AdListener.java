/* Stand-in for Google Mobile Ads (not the real SDK): the long name of the ad listener a_2. */
package com.google.android.gms.ads;

public abstract class AdListener extends a_2 {
}
