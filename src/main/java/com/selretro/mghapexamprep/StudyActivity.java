/*
 * Runs one quiz over the questions of the topics saved under <tag>selectedTopics, limited to free
 * questions unless the subject's SKU is purchased. Each answer is recorded with its topic and the
 * quiz start time, and the next question then replaces the layout. After the last question a score
 * toast is shown and the activity finishes. questions and topicIds are parallel lists indexed by
 * current.
 */
package com.selretro.mghapexamprep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class StudyActivity extends Activity implements View.OnClickListener {
	private final ArrayList<JSONObject> questions = new ArrayList<JSONObject>();
	private final ArrayList<Integer> topicIds = new ArrayList<Integer>();
	/**
	 * Set once per activity instance, so all answers of this quiz share one quiz key in the
	 * answers table.
	 */
	private final long quizStart = System.currentTimeMillis();
	private int current = 0;
	private int right = 0;

	public static void startStudyActivity(Activity activity){
		activity.startActivity(new Intent(activity, StudyActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		String tag = Data.readVar("curLibItem");
		boolean purchased = DbClient.isPurchased(this, Application.getSkuBase() + tag);
		ArrayList<Integer> selectedTopics = Data.readIntList(tag + "selectedTopics");
		for(Topic topic : Materials.getInstance(tag).getCategories()){
			if(selectedTopics.contains(topic.getId())){
				for(JSONObject question : topic.getQuestions(purchased)){
					questions.add(question);
					topicIds.add(topic.getId());
				}
			}
		}
		showQuestion();
	}

	private void showQuestion(){
		// With no selected topics the list is empty, so the first call already shows "Score: 0 of
		// 0 right" and finishes.
		if(current == questions.size()){
			Toast.makeText(this, "Score: " + right + " of " + questions.size() + " right", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);
		TextView text = new TextView(this);
		text.setText(questions.get(current).optString("text"));
		layout.addView(text);
		JSONArray choices = questions.get(current).optJSONArray("choices");
		for(int i = 0; i < choices.length(); i++){
			Button button = new Button(this);
			button.setText(choices.optString(i));
			// The tag holds the choice index, which onClick compares with the question's answer
			// index.
			button.setTag(i);
			button.setOnClickListener(this);
			layout.addView(button);
		}
	}

	public void onClick(View clickedView){
		JSONObject question = questions.get(current);
		int answer = question.optInt("answer");
		// Both sides are boxed Integers, so equals compares values: tag 0 with answer 0 counts as
		// right.
		boolean correct = clickedView.getTag().equals(answer);
		Toast.makeText(this, correct ? "Right!" : "Wrong. The answer is: " + question.optJSONArray("choices").optString(answer),
				Toast.LENGTH_SHORT).show();
		Application.getStudyDB().recordAnswer(question.optInt("id"), topicIds.get(current), correct, quizStart);
		if(correct){
			right++;
		}
		// Advanced only after recording, because current still has to index the answered question
		// above.
		current++;
		showQuestion();
	}
}
