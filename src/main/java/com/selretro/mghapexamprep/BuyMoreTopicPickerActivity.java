/*
 * Lets the user tick several topics of the current subject, saves their ids, then opens the study
 * screen, which reads the same list back. One checkbox is built per topic of the materials named
 * by curLibItem, holding the topic id as its view tag. A Study button follows the checkboxes.
 */
package com.selretro.mghapexamprep;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class BuyMoreTopicPickerActivity extends Activity implements View.OnClickListener {
	private final ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
	private String tag;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		tag = Data.readVar("curLibItem");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for(Topic topic : Materials.getInstance(tag).getCategories()){
			CheckBox checkBox = new CheckBox(this);
			checkBox.setText(topic.getName());
			// The tag holds the topic id as an Integer, which onClick casts back when it collects
			// the checked boxes.
			checkBox.setTag(topic.getId());
			checkBoxes.add(checkBox);
			layout.addView(checkBox);
		}
		Button study = new Button(this);
		study.setText("Study");
		study.setOnClickListener(this);
		layout.addView(study);
		setContentView(layout);
	}

	public void onClick(View clickedView){
		ArrayList<Integer> selectedTopics = new ArrayList<Integer>();
		for(CheckBox checkBox : checkBoxes){
			if(checkBox.isChecked()){
				selectedTopics.add((Integer) checkBox.getTag());
			}
		}
		if(selectedTopics.isEmpty()){
			Toast.makeText(this, "Please select a topic", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			// The key joins the subject tag and the suffix, so "bio" gives "bioselectedTopics",
			// the key StudyActivity reads.
			Data.saveIntList(tag + "selectedTopics", selectedTopics);
		} catch (IOException e) {
			Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		StudyActivity.startStudyActivity(this);
	}
}
