/*
 * Builds a text report for the current subject from the answers table of the shared study
 * database. The query is chosen by the choice string passed as an intent extra. Every query yields
 * rows of label, answers right and answers given, and each row becomes one line with a percentage.
 */
package com.selretro.mghapexamprep;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;

public class ProgressReportActivity extends Activity {
	public static void start(Activity activity, String choice){
		activity.startActivity(new Intent(activity, ProgressReportActivity.class).putExtra("choice", choice));
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		String choice = getIntent().getStringExtra("choice");
		setTitle(choice);
		String tag = Data.readVar("curLibItem");
		HashMap<Integer, String> topicNames = new HashMap<Integer, String>();
		for(Topic topic : Materials.getInstance(tag).getCategories()){
			topicNames.put(topic.getId(), topic.getName());
		}
		// Each row: what it counts, the answers right, and the answers given.
		String sql = "SELECT 'Answers right', SUM(correct), COUNT(*) FROM answers";
		// Any other choice keeps the overall totals query.
		if(choice.equals("Strength by Category")){
			sql = "SELECT topic, SUM(correct), COUNT(*) FROM answers GROUP BY topic";
		}else if(choice.equals("Quiz History")){
			sql = "SELECT datetime(quiz / 1000, 'unixepoch', 'localtime'), SUM(correct), COUNT(*) FROM answers GROUP BY quiz ORDER BY quiz DESC";
		}
		StringBuilder report = new StringBuilder();
		try(Cursor c = Application.getStudyDB().query(sql)){
			// On an empty table the ungrouped query still returns one row, with COUNT 0 and SUM
			// null, so the count check ends the loop and the empty message is shown.
			while(c.moveToNext() && c.getInt(2) > 0){
				String label = choice.equals("Strength by Category") ? topicNames.get(c.getInt(0)) : c.getString(0);
				// The percentage uses integer division, so 1 of 2 gives 50 and 2 of 3 gives 66.
				report.append(label + ": " + c.getInt(1) + " of " + c.getInt(2) + " (" + c.getInt(1) * 100 / c.getInt(2) + "%)\n");
			}
		}
		if(report.length() == 0){
			report.append("No test results recorded.");
		}else if(choice.equals("Statistics")){
			boolean purchased = DbClient.isPurchased(this, Application.getSkuBase() + tag);
			report.append("Questions available: " + Data.getTotalQuestionsAvailable(this, purchased));
		}
		TextView text = new TextView(this);
		text.setText(report);
		setContentView(text);
	}
}
