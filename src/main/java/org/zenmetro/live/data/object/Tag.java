/*
 * Holds one tag read from a JSON object, taking its name from the "value" key; TagGroup builds one
 * for each element of its tags array.
 */
package org.zenmetro.live.data.object;

import org.json.JSONObject;

public class Tag extends DataModel implements NameModel {

	//
	// Values -------------------------------------------------------
	private int tagID;
	private String name;
	
	//
    // Initialization   ---------------------------------------------
	public Tag(JSONObject tagObject) {
		// If tag_id cannot be read, the name is skipped too, leaving 0 and null.
		try {
			this.setTagID(tagObject.getInt("tag_id"));
			this.setName(tagObject.getString("value"));
		} catch (Exception e) {
			//  Continue on.
		}
	}
		
	
	//
    // Accessors    -------------------------------------------------
	public int getTagID() {
		return tagID;
	}
	private void setTagID(int tagID) {
		this.tagID = tagID;
	}

	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getName() {
		return name;
	}
	
}
