package com.norlano.res;

import com.norlano.R;

/**
 * Ids of the strings that the billing code shows.
 */
public final class Strings {
	public static final int promocode_verification_ok = R.string.promocode_verification_ok;
	public static final int promocode_verification_negative = R.string.promocode_verification_negative;
	public static final int promocode_verifiying = R.string.promocode_verifiying;
	public static final int promocode_wait = R.string.promocode_wait;
}
