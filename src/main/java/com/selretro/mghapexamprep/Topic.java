/*
 * Wraps one category object and reads its id and name with opt getters, which give 0 and "" when a
 * field is absent. getQuestions filters the category's questions array by purchase.
 */
package com.selretro.mghapexamprep;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A category of materials.json; each question holds id, text, choices, answer and free. */
public class Topic {
	private final JSONObject json;

	Topic(JSONObject json){
		this.json = json;
	}

	public int getId(){
		return json.optInt("id");
	}

	public String getName(){
		return json.optString("name");
	}

	public ArrayList<JSONObject> getQuestions(boolean purchased){
		ArrayList<JSONObject> questions = new ArrayList<JSONObject>();
		JSONArray array = json.optJSONArray("questions");
		for(int i = 0; i < array.length(); i++){
			// A question without a free field counts as paid, since optBoolean defaults to false.
			if(purchased || array.optJSONObject(i).optBoolean("free")){
				questions.add(array.optJSONObject(i));
			}
		}
		return questions;
	}
}
