/*
 * Keeps the library catalog and the set of purchased SKUs in library.db. Each public call opens
 * the database through a new helper and closes it before returning, so no connection is held
 * between calls. Rows are added with INSERT OR IGNORE, so the first name saved for a tag stays.
 */
package com.selretro.mghapexamprep;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DbClient extends SQLiteOpenHelper {
	private DbClient(Context context){
		super(context, "library.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("CREATE TABLE items (tag TEXT PRIMARY KEY, name TEXT, downloaded INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE purchases (sku TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	}

	private static SQLiteDatabase open(Context context){
		return new DbClient(context).getWritableDatabase();
	}

	private static void execute(Context context, String sql, Object... args){
		try(SQLiteDatabase db = open(context)){
			db.execSQL(sql, args);
		}
	}

	/**
	 * The where text is appended right after the table name, so it must start with a space. A
	 * downloaded value of 1 maps to true.
	 */
	private static List<LibraryItem> query(Context context, String where, String... args){
		List<LibraryItem> items = new ArrayList<LibraryItem>();
		try(SQLiteDatabase db = open(context); Cursor c = db.rawQuery("SELECT tag, name, downloaded FROM items" + where, args)){
			while(c.moveToNext()){
				items.add(new LibraryItem(c.getString(0), c.getString(1), c.getInt(2) == 1));
			}
		}
		return items;
	}

	public static List<LibraryItem> fetchAllLibraryItems(Context context){
		// The implicit rowid grows with each insert, so items come back in the order they were
		// first saved.
		return query(context, " ORDER BY rowid");
	}

	/** An item that the catalog lacks (a single-subject build's) is not downloaded yet. */
	public static LibraryItem fetchLibraryItem(Context context, String tag){
		List<LibraryItem> items = query(context, " WHERE tag = ?", tag);
		return items.isEmpty() ? new LibraryItem(tag, tag, false) : items.get(0);
	}

	public static void saveLibraryItem(Context context, String tag, String name){
		execute(context, "INSERT OR IGNORE INTO items (tag, name) VALUES (?, ?)", tag, name);
	}

	/**
	 * The insert first creates a row named after the tag when the catalog lacks one, so the update
	 * always finds a row to mark.
	 */
	public static void setDownloaded(Context context, String tag){
		saveLibraryItem(context, tag, tag);
		execute(context, "UPDATE items SET downloaded = 1 WHERE tag = ?", tag);
	}

	public static boolean isPurchased(Context context, String sku){
		// True when at least one row matches, since moveToFirst fails on an empty cursor.
		try(SQLiteDatabase db = open(context); Cursor c = db.rawQuery("SELECT sku FROM purchases WHERE sku = ?", new String[]{sku})){
			return c.moveToFirst();
		}
	}

	public static void setPurchased(Context context, String sku){
		execute(context, "INSERT OR IGNORE INTO purchases (sku) VALUES (?)", sku);
	}
}
