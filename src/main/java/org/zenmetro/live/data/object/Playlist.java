/*
 * Holds one playlist read from a JSON object: its id, name and thumbnail URL, fixed at
 * construction because the setters are private.
 */
package org.zenmetro.live.data.object;

import java.io.Serializable;

import org.json.JSONObject;

public class Playlist extends DataModel implements Serializable {

	//
    // Properties   -------------------------------------------------
	private static final long serialVersionUID = 2466815401832255123L;
	
	//
	// Values -------------------------------------------------------
	private int playlistID;
	private String name;
	private String thumbnailURL;
	
	
	//
    // Initialization   ---------------------------------------------
	public Playlist(JSONObject playlistObject) {
		// All three reads share one try block, so a failure at one key leaves that field and every
		// later one at 0 or null. Strings are kept as given, with no "null" text check.
		try {
			this.setPlaylistID(playlistObject.getInt("playlist_id"));
			this.setName(playlistObject.getString("name"));
			this.setThumbnailURL(playlistObject.getString("thumb"));
		} catch (Exception e) {
			//  Continue on.
		}
	}
	
	//
    // Accessors    -------------------------------------------------
	public int getPlaylistID() {
		return playlistID;
	}
	private void setPlaylistID(int playlistID) {
		this.playlistID = playlistID;
	}

	public String getName() {
		return name;
	}
	private void setName(String name) {
		this.name = name;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}
	private void setThumbnailURL(String thumbURL) {
		this.thumbnailURL = thumbURL;
	}
}
