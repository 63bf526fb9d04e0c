/*
 * Callbacks for the purchase helper: onIapChange after purchases are recorded, and complain with a
 * message on failure.
 */
package com.selretro.mghapexamprep;

public abstract class IAPObserverClass {
	public abstract void onIapChange();

	public abstract void complain(String message);
}
