/*
 * Reads the showSplash boolean resource through Application.setting, so Application.instance must
 * already be set.
 */
package com.selretro.mghapexamprep;

public class AppData {
	public static boolean getShowSplash(){
		return Application.setting(R.bool.showSplash);
	}
}
