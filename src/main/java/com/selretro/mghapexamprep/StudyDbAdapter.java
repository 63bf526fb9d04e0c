/*
 * Keeps one answers row per answer given, in a SQLite file whose name the caller passes, and
 * offers the raw query that the reports use.
 */
package com.selretro.mghapexamprep;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public class StudyDbAdapter extends SQLiteOpenHelper {
	public StudyDbAdapter(Context context, String filename){
		super(context, filename, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("CREATE TABLE answers (question INTEGER, topic INTEGER, correct INTEGER, quiz INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	}

	/** quiz is the time the quiz started, which groups its answers. */
	public void recordAnswer(int question, int topic, boolean correct, long quiz){
		// correct is stored as 1 or 0, so the reports can sum it.
		getWritableDatabase().execSQL("INSERT INTO answers VALUES (?, ?, ?, ?)", new Object[]{question, topic, correct ? 1 : 0, quiz});
	}

	public void deleteAllAnswers(){
		getWritableDatabase().execSQL("DELETE FROM answers");
	}

	/**
	 * DISTINCT makes a question answered several times count once.
	 */
	public Set<Integer> getAnsweredQuestions(){
		Set<Integer> questions = new HashSet<Integer>();
		try(Cursor c = query("SELECT DISTINCT question FROM answers")){
			while(c.moveToNext()){
				questions.add(c.getInt(0));
			}
		}
		return questions;
	}

	/**
	 * The caller must close the returned cursor; sql runs without bound arguments.
	 */
	public Cursor query(String sql){
		return getReadableDatabase().rawQuery(sql, null);
	}
}
