/*
 * Stand-in for the app store's billing service, built into the app in its place. Every purchase is
 * unpaid: a sku is owned only once a test's own call to markOwned says so.
 */
package com.selretro.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class Store {
	private static SharedPreferences owned(Context context){
		return context.getSharedPreferences("store", Context.MODE_PRIVATE);
	}

	/** True only for a sku owned already. */
	public static boolean purchase(Context context, String sku){
		return owned(context).contains(sku);
	}

	public static Set<String> getOwnedSkus(Context context){
		return owned(context).getAll().keySet();
	}

	/** For tests only. */
	public static void markOwned(Context context, String sku){
		owned(context).edit().putBoolean(sku, true).commit();
	}
}
