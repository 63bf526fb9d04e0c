/*
 * Shows a list of strings in a dialog and, after dismissing itself, reports the tapped position to
 * the listener.
 */
package com.selretro.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ItemPickerDialog extends Dialog {
	private final ArrayAdapter<String> adapter;

	public ItemPickerDialog(Context context, String title, ArrayList<String> choices, final DialogResultListener listener){
		super(context);
		if(title == null){
			// Android requires window features to be requested before setContentView, which comes
			// last in this constructor.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}else{
			setTitle(title);
		}
		// Copying the list keeps clear and addAll in setChoices from changing the caller's list.
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>(choices));
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// The position is an index into the choices currently shown.
				dismiss();
				listener.onDialogItemSelected(position);
			}
		});
		setContentView(list);
	}

	public void setChoices(ArrayList<String> choices){
		adapter.clear();
		adapter.addAll(choices);
	}
}
