/*
 * Lists the catalog rows from DbClient by name. A tap queues that subject's download and closes
 * the list. The static refresh fetches library.json on its own thread and saves each tag and name.
 * It then sets libLoaded and broadcasts LIBRARY_LOADED, and on any failure it only logs.
 */
package com.selretro.mghapexamprep;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class LibraryActivity extends ListActivity {
	/**
	 * Static, so once any instance is created it stays true for the rest of the process.
	 */
	private static boolean created = false;
	private List<LibraryItem> items;

	public static boolean hasBeenCreated(){
		return created;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		created = true;
		items = DbClient.fetchAllLibraryItems(this);
		// ArrayAdapter shows each item's toString, which is its name.
		setListAdapter(new ArrayAdapter<LibraryItem>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id){
		DownloadIntentService.requestPremiumDownload(this, items.get(position).getTag(), false);
		finish();
	}

	public static void refreshLibraryItemsAsynchronously(final Context context){
		new Thread(){
			@Override
			public void run(){
				try(InputStream in = new URL(Application.getServerUrl() + "library.json").openStream()){
					JSONArray catalog = new JSONArray(new String(in.readAllBytes()));
					for(int i = 0; i < catalog.length(); i++){
						JSONObject item = catalog.getJSONObject(i);
						// INSERT OR IGNORE keeps existing rows, so a refresh neither renames items
						// nor clears their downloaded flag.
						DbClient.saveLibraryItem(context, item.getString("tag"), item.getString("name"));
					}
					Data.saveBoolean("libLoaded", true);
					context.sendBroadcast(new Intent("com.selretro.mghapexamprep.LIBRARY_LOADED"));
				}catch(Exception e){
					Log.e(Data.APP_ID, "Unable to load library: " + e);
				}
			}
		}.start();
	}
}
