/*
 * Turns one video JSON object into a Video, reading core fields, the favourite flag, video URL,
 * tag ids, related videos, notes and sharing details in separate try blocks, so a failure in one
 * group leaves only that group at its defaults. The constructor catches every Exception it meets,
 * so bad data gives a partly filled object rather than an exception. Related videos are built by
 * this same constructor, so nesting follows the JSON as deep as it goes, and Channel relies on it
 * for its featured video and video list.
 */
package org.zenmetro.live.data.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Video extends DataModel implements Serializable {

	//
    // Constants    -------------------------------------------------
	public static final int TYPE_SESSION = 1;
	public static final int TYPE_VIDEO = 2;

	//
    // Properties   -------------------------------------------------
	private static final long serialVersionUID = 1476125730948014704L;
	
	//
	// Values -------------------------------------------------------
	private int videoID;
	private String name;
	private String thumbnailUrl;
	private String thumbnailLargeUrl;
	private int videoTypeID;
	private int channelID;
	private String channelLogoSma;
	private String channelLogoLrg;
	private String channelName;
	private boolean userCanView;
	/**
	 * Stays false when in_favourites is missing or not a boolean, because its own try block leaves
	 * the field untouched.
	 */
	private boolean inFavourites = false;
	private String videoURL;
	private int[] tagIDs;
	private ArrayList<Video> relatedVideos;
	private String description;
	private String shareTitle;
	private String shareURL;
	
	
	//
    // Initialization   ---------------------------------------------
	public Video(JSONObject videoObject) {
		
		//
        // Core Data  ---------------------------------------------------
		try {
			// One throw here skips every later line of the block. For example, a missing
			// "video_type_id" leaves channelID 0, the channel strings null and userCanView false.
			// Strings equal to the text "null" are stored as Java null.
			this.setVideoID(videoObject.getInt("video_id"));
			this.setName(convertNullStringToNull(videoObject.getString("name")));
			this.setThumbnailURL(convertNullStringToNull(videoObject.getString("thumb")));
			this.setThumbnailLargeURL(convertNullStringToNull(videoObject.getString("thumb_lrg")));
			this.setVideoTypeID(videoObject.getInt("video_type_id"));
			this.setChannelID(videoObject.getInt("channel_id"));
			this.setChannelLogoSma(convertNullStringToNull(videoObject.getString("channel_logo")));
			this.setChannelLogoLrg(convertNullStringToNull(videoObject.getString("channel_logo_lrg")));
			this.setChannelName(convertNullStringToNull(videoObject.getString("channel_name")));
			this.setUserCanView(videoObject.getBoolean("user_can_view"));
		} catch (Exception e) {
			//  Continue on.
		}
		
		//
		// Favourites Info  ---------------------------------------------
		try {
			boolean isFavourite = videoObject.getBoolean("in_favourites");
			this.setInFavourites(isFavourite);
		} catch (Exception e) {
			//  Continue on.
		}
		
		//
		// Extended Video Info  -----------------------------------------
		try {
			this.setVideoURL(convertNullStringToNull(videoObject.getString("video_url")));
		} catch (Exception e) {
			//  Continue on.
		}
		try {
			// The ids go into a local array that is stored only after every element reads as an
			// int, so tagIDs is either the full list or stays null. For example, [4, 9] gives {4,
			// 9}, while [4, "x"] leaves tagIDs null.
			JSONArray tagArray = videoObject.getJSONArray("tag_ids");
			int[] tagIDs = new int[tagArray.length()];
			for (int i=0; i < tagArray.length(); i++) {
				int tagID = tagArray.getInt(i);
				tagIDs[i] = tagID;
			}
			this.setTagIDs(tagIDs);
		} catch (Exception e) {
			//  Continue on.
		}
		
		//
		// Related Videos  ----------------------------------------------
		try {
			// Attempt to read data into video object.
			ArrayList<Video> relatedVideos = new ArrayList<Video>();
			// A missing related_videos key or a non-object element reaches the catch, which stores
			// an empty list and drops any related videos already built.
			JSONArray videoObjects = videoObject.getJSONArray("related_videos");
			if (videoObjects != null) {
				
				int len = videoObjects.length();
				
				for (int i=0; i < len; i++) {
					Video nextVideo = new Video(videoObjects.getJSONObject(i));
					relatedVideos.add(nextVideo);
				}
				
				this.setRelatedVideos(relatedVideos);
			}
			
		} catch (Exception e) {
			//	Set empty list.
			this.setRelatedVideos(new ArrayList<Video>());
		}
		
		
		//
		// Extended Info  -----------------------------------------------
		try {
			// The description comes from the notes key.
			this.setDescription(convertNullStringToNull(videoObject.getString("notes")));
		} catch (Exception e) {
			//  Continue on.
		}
		
		//
		// Sharing Details  ---------------------------------------------
		try {
			// If share_title cannot be read, share_url is skipped too and both stay null.
			this.setShareTitle(convertNullStringToNull(videoObject.getString("share_title")));
			this.setShareURL(convertNullStringToNull(videoObject.getString("share_url")));
		} catch (Exception e) {
			//  Continue on.
		}
	}
	
	
	//
    // Accessors    -------------------------------------------------
	public int getVideoID() {
		return videoID;
	}
	private void setVideoID(int videoID) {
		this.videoID = videoID;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}

	public void setThumbnailURL(String thumbURL) {
		this.thumbnailUrl = thumbURL;
	}
	public String getThumbnailURL() {
		return thumbnailUrl;
	}

	public void setThumbnailLargeURL(String thumbURL) {
		this.thumbnailLargeUrl = thumbURL;
	}
	public String getThumbnailLargeURL() {
		return thumbnailLargeUrl;
	}

	public int getVideoTypeID() {
		return videoTypeID;
	}
	public void setVideoTypeID(int videoTypeID) {
		this.videoTypeID = videoTypeID;
	}

	public int getChannelId() {
		return channelID;
	}
	private void setChannelID(int channelID) {
		this.channelID = channelID;
	}

	public String getChannelLogoSma() {
		return channelLogoSma;
	}
	private void setChannelLogoSma(String channelLogoSma) {
		this.channelLogoSma = channelLogoSma;
	}

	public String getChannelLogoLrg() {
		return channelLogoLrg;
	}
	private void setChannelLogoLrg(String channelLogoLrg) {
		this.channelLogoLrg = channelLogoLrg;
	}

	public String getChannelName() {
		return channelName;
	}
	private void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public boolean userCanView() {
		return userCanView;
	}
	private void setUserCanView(boolean userCanView) {
		this.userCanView = userCanView;
	}

	public boolean isInFavourites() {
		return inFavourites;
	}
	/**
	 * Public, unlike most setters here, so the favourite flag can change after parsing.
	 */
	public void setInFavourites(boolean inFavourites) {
		this.inFavourites = inFavourites;
	}

	public String getVideoURL() {
		return videoURL;
	}
	private void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}

	/**
	 * Returns the stored array itself, or null when tag_ids could not be read.
	 */
	public int[] getTagIDs() {
		return tagIDs;
	}
	private void setTagIDs(int[] tagIDs) {
		this.tagIDs = tagIDs;
	}

	public ArrayList<Video> getRelatedVideos() {
		return relatedVideos;
	}
	private void setRelatedVideos(ArrayList<Video> relatedVideos) {
		this.relatedVideos = relatedVideos;
	}

	public String getDescription() {
		return description;
	}
	private void setDescription(String description) {
		this.description = description;
	}

	public String getShareTitle() {
		return shareTitle;
	}
	private void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareURL() {
		return shareURL;
	}
	private void setShareURL(String shareURL) {
		this.shareURL = shareURL;
	}
	
}
