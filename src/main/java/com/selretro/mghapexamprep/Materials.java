/*
 * Each getInstance call reads materials.json afresh from the subject directory; the getters then
 * read fields of that JSON, and files beside it are reached through dir.
 */
package com.selretro.mghapexamprep;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** A downloaded subject: materials.json, title.png and the pages in the app's files dir under <tag>/. */
public class Materials {
	private File dir;
	private JSONObject json;

	public static Materials getInstance(String tag){
		Materials materials = new Materials();
		materials.dir = new File(Application.instance.getFilesDir(), tag);
		try{
			// A missing or unparsable file becomes a RuntimeException naming the tag, so callers
			// never get a partly built instance.
			materials.json = new JSONObject(new String(Files.readAllBytes(new File(materials.dir, "materials.json").toPath())));
		}catch(Exception e){
			throw new RuntimeException("Unable to read the materials of " + tag, e);
		}
		return materials;
	}

	/**
	 * Only the tag is used, so "bio" gives "bioStudy.db".
	 */
	public static String getDbFilename(Context context, String tag){
		return tag + "Study.db";
	}

	public ArrayList<String> getMoreOptions(){
		ArrayList<String> options = new ArrayList<String>();
		JSONArray array = json.optJSONArray("moreOptions");
		// A missing moreOptions array yields an empty list.
		for(int i = 0; array != null && i < array.length(); i++){
			options.add(array.optString(i));
		}
		return options;
	}

	public ArrayList<Topic> getCategories(){
		ArrayList<Topic> topics = new ArrayList<Topic>();
		JSONArray array = json.optJSONArray("categories");
		for(int i = 0; i < array.length(); i++){
			topics.add(new Topic(array.optJSONObject(i)));
		}
		return topics;
	}

	public Bitmap getTitleBitmap(){
		return BitmapFactory.decodeFile(new File(dir, "title.png").getPath());
	}

	public int getColor1(){
		// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
		// a string it cannot parse.
		return Color.parseColor(json.optString("color1"));
	}

	public void showMaterialInfoPage(Activity activity, String page){
		WebView webView = new WebView(activity);
		webView.loadUrl("file://" + new File(dir, page));
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(webView);
		dialog.show();
	}
}
