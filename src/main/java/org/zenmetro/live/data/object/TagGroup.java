/*
 * Holds a named group of tags read from a JSON object, building one Tag for each element of its
 * "tags" array in array order.
 */
package org.zenmetro.live.data.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagGroup extends DataModel {

	//
	// Values -------------------------------------------------------
	private String name;
	private ArrayList<Tag> tags;
	
	//
    // Initialization   ---------------------------------------------
	public TagGroup(JSONObject groupObject) {
		
		//
        // Core Data  ---------------------------------------------------
		try {
			// One try block covers every step, so a missing name or tags key, or a non-object
			// element, leaves tags null rather than partly filled. The list is stored only after
			// every element is built, and a missing name also leaves tags unread.
			this.setName(groupObject.getString("name"));
			
			JSONArray tagArray = groupObject.getJSONArray("tags");
			
			ArrayList<Tag> tags = new ArrayList<Tag>();
			
			int totalTags = tagArray.length();
			
			for (int i=0; i < totalTags; i++) {
				JSONObject tagObject = tagArray.getJSONObject(i);
				Tag tag = new Tag(tagObject);
				tags.add(tag);
			}
			
			this.setTags(tags);
			
		} catch (Exception e) {
			//  Continue on.
		}
		
	}
	
	//
    // Accessors    -------------------------------------------------
	public String getName() {
		return name;
	}
	private void setName(String name) {
		this.name = name;
	}

	public ArrayList<Tag> getTags() {
		return tags;
	}
	private void setTags(ArrayList<Tag> tags) {
		this.tags = tags;
	}
	
}
