/*
 * An immutable catalog row holding the tag, the display name and whether its files are downloaded;
 * toString gives the name that list adapters show.
 */
package com.selretro.mghapexamprep;

public class LibraryItem {
	private final String tag;
	private final String name;
	private final boolean downloaded;

	LibraryItem(String tag, String name, boolean downloaded){
		this.tag = tag;
		this.name = name;
		this.downloaded = downloaded;
	}

	public String getTag(){
		return tag;
	}

	public boolean isDownloaded(){
		return downloaded;
	}

	@Override
	public String toString(){
		return name;
	}
}
