/*
 * Base for the JSON-backed models, giving them a helper that maps the text "null" to Java null.
 */
package org.zenmetro.live.data.object;

public class DataModel {

	//
    // Base Object ---------------------------------------
	
	//
    // Methods   -------------------------------------------------
	protected String convertNullStringToNull(String string) {
		if (string.equals("null")) {
			string = null;
		}
		return string;
	}
	
}
