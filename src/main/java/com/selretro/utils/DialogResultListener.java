/*
 * Receives the position of the item picked in an ItemPickerDialog.
 */
package com.selretro.utils;

public interface DialogResultListener {
	void onDialogItemSelected(int choiceId);
}
