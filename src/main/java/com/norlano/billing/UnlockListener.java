/*
 * Callbacks for the activity held by the owner; PromoCodeTask calls onUnlock after a code
 * succeeds.
 */
package com.norlano.billing;

public interface UnlockListener {
	public void onUnlockSku(String sku);
	public void onUnlock();
	public void onFailure();
}
