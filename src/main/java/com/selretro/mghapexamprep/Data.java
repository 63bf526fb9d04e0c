/*
 * Stores small values in the app's private SharedPreferences file named APP_ID, and derives
 * question counts for the current subject. Every save commits synchronously and turns a failed
 * commit into an IOException. Integer lists are kept as comma-joined strings. The counts walk the
 * topics of the subject named by curLibItem.
 */
package com.selretro.mghapexamprep;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class Data {
	public static final String APP_ID = "mghapexamprep";

	private static SharedPreferences prefs(){
		return Application.instance.getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
	}

	private static void save(SharedPreferences.Editor editor) throws IOException {
		if(!editor.commit()){
			throw new IOException("Unable to save data");
		}
	}

	/**
	 * Returns null when the name has never been saved.
	 */
	public static String readVar(String name){
		return prefs().getString(name, null);
	}

	public static void saveVar(String name, String value) throws IOException {
		save(prefs().edit().putString(name, value));
	}

	public static boolean readBoolean(String name, boolean defaultValue){
		return prefs().getBoolean(name, defaultValue);
	}

	public static void saveBoolean(String name, boolean value) throws IOException {
		save(prefs().edit().putBoolean(name, value));
	}

	public static int readInt(String name, int defaultValue){
		return prefs().getInt(name, defaultValue);
	}

	public static void saveInt(String name, int value) throws IOException {
		save(prefs().edit().putInt(name, value));
	}

	/**
	 * For example, [1, 2] is stored as "1,2" and an empty list as "".
	 */
	public static void saveIntList(String name, ArrayList<Integer> values) throws IOException {
		saveVar(name, TextUtils.join(",", values));
	}

	/**
	 * A missing name reads as "", which TextUtils.split turns into an empty array, so the result
	 * is an empty list.
	 */
	public static ArrayList<Integer> readIntList(String name){
		ArrayList<Integer> values = new ArrayList<Integer>();
		for(String s : TextUtils.split(prefs().getString(name, ""), ",")){
			values.add(Integer.valueOf(s));
		}
		return values;
	}

	public static void deleteAllTestRecords() throws IOException {
		Application.getStudyDB().deleteAllAnswers();
	}

	public static int getTotalQuestionsAnswered(Context context, boolean purchased){
		return countQuestions(purchased, Application.getStudyDB().getAnsweredQuestions());
	}

	public static int getTotalQuestionsAvailable(Context context, boolean purchased){
		return countQuestions(purchased, null);
	}

	/**
	 * With among null, every question visible under purchased is counted. Otherwise only those
	 * whose id is in among are counted, so answers to questions hidden when not purchased are left
	 * out.
	 */
	private static int countQuestions(boolean purchased, Set<Integer> among){
		int count = 0;
		for(Topic topic : Materials.getInstance(readVar("curLibItem")).getCategories()){
			for(JSONObject question : topic.getQuestions(purchased)){
				if(among == null || among.contains(question.optInt("id"))){
					count++;
				}
			}
		}
		return count;
	}
}
