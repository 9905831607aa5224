/*
 * Turns one channel JSON object into a Channel, reading it in independent try blocks so that a
 * missing or mistyped key loses only the fields of its own block while later blocks still run. The
 * featured video and each entry of the videos array are built with Video's constructor, which
 * catches every Exception it meets, so bad inner video data does not abort the channel. All
 * setters are private, so a Channel's fields are fixed once constructed; callers can still change
 * the returned videos list.
 */
package org.zenmetro.live.data.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel extends DataModel implements Serializable, NameModel {

	//
    // Properties   -------------------------------------------------
	private static final long serialVersionUID = -5527517308489381001L;
	
	//
	// Values -------------------------------------------------------
	private int channelID;
	private String name;
	private String channelLogoIcon;
	private String channelLogoSma;
	private String channelLogoLrg;
	private String description;
	private String caption;
	private boolean userIsSubscribed;
	private Video featuredVideo;
	private ArrayList<Video> videos;
	private String websiteURL;
	private String shareTitle;
	private String shareURL;
	
	
	//
    // Initialization   ---------------------------------------------
	public Channel(JSONObject channelObject) {
		
		//
        // Core Data  ---------------------------------------------------
		try {
			// A throw at any key skips the rest of this block, leaving those fields at 0, null or
			// false. For example, a missing "caption" leaves caption null and userIsSubscribed
			// false even when user_is_subscribed is present. String values of the text "null"
			// become Java null here.
			this.setChannelID(channelObject.getInt("channel_id"));
			this.setName(convertNullStringToNull(channelObject.getString("name")));
			this.setChannelLogoIcon(convertNullStringToNull(channelObject.getString("channel_logo_icon")));
			this.setChannelLogoSma(convertNullStringToNull(channelObject.getString("channel_logo_sma")));
			this.setChannelLogoLrg(convertNullStringToNull(channelObject.getString("channel_logo_lrg")));
			this.setCaption(convertNullStringToNull(channelObject.getString("caption")));
			this.setUserIsSubscribed(channelObject.getBoolean("user_is_subscribed"));
		} catch (Exception e) {
			//  Continue on.
		}
		
		//
		// Featured Video  ----------------------------------------------
		try {
			// Attempt to read data into channel object.
			this.setFeaturedVideo(null);
			// getJSONObject throws when the key is absent or not an object, so featuredVideo keeps
			// the null set just above.
			JSONObject videoObject = channelObject.getJSONObject("featured_video");
			if (videoObject != null) {
				this.setFeaturedVideo(new Video(videoObject));
			}
		} catch (Exception e) {
			//	Featured video null (could not be parsed). Continue loading.
		}
		
		//
		// Videos  ------------------------------------------------------
		try {
			// Attempt to read data into channel object.
			ArrayList<Video> videos = new ArrayList<Video>();
			// The list is stored only after every element parses. A missing videos key or a
			// non-object element goes to the catch, which stores an empty list and drops any
			// videos already built; for example, [validVideo, 5] gives an empty list.
			JSONArray videoObjects = channelObject.getJSONArray("videos");
			if (videoObjects != null) {
				
				int len = videoObjects.length();
				
				for (int i=0; i < len; i++) {
					Video nextVideo = new Video(videoObjects.getJSONObject(i));
					videos.add(nextVideo);
				}
				
				this.setVideos(videos);
			}
			
		} catch (Exception e) {
			//	Set empty list.
			this.setVideos(new ArrayList<Video>());
		}
		
		//
		// Extended Info  -----------------------------------------------
		try {
			// Description and website are read in separate blocks so that losing one does not lose
			// the other, and unlike the core strings they are stored without the "null" text
			// check.
			this.setDescription(channelObject.getString("description"));
		} catch (Exception e) {
			//  Continue on.
		}
		
		try {
			this.setWebsiteURL(channelObject.getString("website"));
		} catch (Exception e) {
			//  Continue on.
		}
		
		
		//
		// Sharing Info  ------------------------------------------------
		
		try {
			// Both sharing values sit in one block, so if share_title cannot be read, share_url is
			// skipped and stays null.
			this.setShareTitle(channelObject.getString("share_title"));
			this.setShareURL(channelObject.getString("share_url"));
		} catch (Exception e) {
			//  Continue on.
		}		
	}
		
	
	//
    // Accessors    -------------------------------------------------
	public int getChannelID() {
		return channelID;
	}
	private void setChannelID(int channelID) {
		this.channelID = channelID;
	}

	@Override
	public String getName() {
		return name;
	}
	private void setName(String name) {
		this.name = name;
	}

	public String getChannelLogoIcon() {
		return channelLogoIcon;
	}
	private void setChannelLogoIcon(String channelLogoIcon) {
		this.channelLogoIcon = channelLogoIcon;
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

	public String getCaption() {
		return caption;
	}
	private void setCaption(String caption) {
		this.caption = caption;
	}

	public boolean userIsSubscribed() {
		return userIsSubscribed;
	}
	private void setUserIsSubscribed(boolean userIsSubscribed) {
		this.userIsSubscribed = userIsSubscribed;
	}

	private void setFeaturedVideo(Video featuredVideo) {
		this.featuredVideo = featuredVideo;
	}
	public Video getFeaturedVideo() {
		return featuredVideo;
	}

	public ArrayList<Video> getVideos() {
		return videos;
	}
	private void setVideos(ArrayList<Video> videos) {
		this.videos = videos;
	}

	public String getDescription() {
		return description;
	}
	private void setDescription(String description) {
		this.description = description;
	}

	public String getWebsiteURL() {
		return websiteURL;
	}
	private void setWebsiteURL(String websiteURL) {
		this.websiteURL = websiteURL;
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

	/**
	 * Reads the same field as userIsSubscribed().
	 */
	public boolean isUserIsSubscribed() {
		return userIsSubscribed;
	}
	
}
