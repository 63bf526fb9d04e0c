/*
 * Purchase hooks an activity calls during its lifecycle, plus purchase requests and inventory
 * refresh; onCreateDialog may return null.
 */
package com.selretro.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public interface IAPActivityHelperInterface {
	void onCreate(Activity activity);

	void onStart(Activity activity);

	void startPurchaseRequest(Activity activity, String sku);

	void refreshInventory(Context context);

	Dialog onCreateDialog(Activity activity, int id);
}
