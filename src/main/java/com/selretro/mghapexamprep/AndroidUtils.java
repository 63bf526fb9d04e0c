/*
 * Wraps an ARGB color int in a solid ColorDrawable for use as a button background.
 */
package com.selretro.mghapexamprep;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class AndroidUtils {
	public static Drawable makeButtonBackground(int color){
		return new ColorDrawable(color);
	}
}
