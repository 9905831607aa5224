package org.zenmetro.live.networking;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.zenmetro.live.App;
import org.zenmetro.live.data.object.Channel;
import org.zenmetro.live.data.object.Tag;

/**
 * Static helper for every API call. All requests share one lazily created client, so the session
 * cookies from login are sent with later requests.
 */
public class APINetworking {

	/* Networking Constants */
	private static final String BASE_URL = System.getProperty("zenmetro.api.base_url", "https://www.sportsvideo.example/");
	
	//Relative URLs
	private static final String FORGOT_PASSWORD_ENDPOINT 	      	  = "forgotten-password?platform=android";
	/**
	 * Endpoints without the "m/" prefix are web pages that callers open directly, not API calls.
	 */
	private static final String CREATE_ACCOUNT_ENDPOINT       	 	  = "account/create?platform=android";
	/**
	 * Login goes through post(), which does not log its parameters, because the username and
	 * password are sent in the body.
	 */
	private static final String LOGIN_ENDPOINT				          = "m/account/login";
	private static final String ACCOUNT_OVERVIEW_ENDPOINT 	          = "m/account/overview";
	private static final String LOGGED_IN_CHECK_ENDPOINT              = "m/account/logged-in-check";    
	private static final String TAGS_AVAILABLE_ENDPOINT   		      = "m/tags/available";
	private static final String VIDEOS_FILTER_ENDPOINT				  = "m/videos/filter";
	private static final String PLAYLIST_VIDEOS_FILTER_ENDPOINT 	  = "m/playlist/filter";
	private static final String VIDEO_DETAILS_ENDPOINT    			  = "m/videos/detail";
	private static final String FAVOURITE_TOGGLE_ENDPOINT 			  = "m/favourite/add";
	private static final String CHANNEL_LIST_ENDPOINT                 = "m/channels/list";
	private static final String CHANNEL_DETAILS_ENDPOINT              = "m/channels/detail";
	/**
	 * The blog page carries its own platform value in the query string, which differs from
	 * PLATFORM_PARAM_VALUE.
	 */
	private static final String BLOG_ENDPOINT              			  = "training-blog?platform=androidapp";
	
	/*Url Params*/
	private static final String PLATFORM_PARAM_KEY     = "platform";
	/**
	 * Every request built from getDefaultParams() carries this pair, so the server can tell which
	 * platform is calling.
	 */
	private static final String PLATFORM_PARAM_VALUE   = "android";
	
	/*Timeout Constant*/
	private static final int TIMEOUT 				   = 20000;
	
	/*Error type constant for not logged in*/
	public static final int ERROR_NOT_LOGGED_IN = 100;
	
	// Client object
	private static AsyncHttpClient client = null;
	
	/**
	 * This is null until the first get() or post() runs initClient(). getCookieStore() returns
	 * null before that.
	 */
	private static PersistentCookieStore cookieStore = null;
	
	/*
	 * Initialization method, called before making any requests
	 */
	private static void initClient(){
		// Creates the client and cookie store only once. Calling this again would replace the
		// stored session and drop its cookies.
		if(client == null){
			client = new AsyncHttpClient();
			// The store is built on the application context, not an activity, so it can outlive
			// any single screen.
			cookieStore = new PersistentCookieStore(App.getApp());
			client.setCookieStore(cookieStore);
			// Timeout is in milliseconds, so 20000 is 20 seconds.
			client.setTimeout(TIMEOUT);
		}
	}
	
	/*
	 * API Get
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Must run before the client is used, because the client stays null until this call.
		initClient();
		// The query string is logged for GET requests only. POST bodies are not logged.
		Log.e("API URL GET", getAbsoluteUrl(url) + "?" + params.toString());
	    client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	/*
	 * API Post (parameters are not logged, they may contain credentials)
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Same rule as get(): the client must exist before it is used.
		initClient();
		Log.e("API URL POST", getAbsoluteUrl(url));
	    client.post(getAbsoluteUrl(url), params, responseHandler);
	}
	
	/*
	 * Get url from base url
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
	    // Relative URLs must not start with "/", because BASE_URL already ends with one.
	    return BASE_URL + relativeUrl;
	}
	
	/*
	 * Get plain create account url
	 */
	public static String getURLForCreateAccount(){
		// These web-page URLs are plain strings and never go through the client, so they carry no
		// cookies.
		return BASE_URL + CREATE_ACCOUNT_ENDPOINT;
	}
	
	/*
	 * Get plain forgot my password url
	 */
	public static String getURLForForgottenPassword(){
		return BASE_URL + FORGOT_PASSWORD_ENDPOINT;
	}
	
	/*
	 * Get plain blog URL
	 */
	public static String getURLForBlog(){
		return BASE_URL + BLOG_ENDPOINT;
	}
	
	/*
	 * Get plain website url
	 */
	public static String getURLForWebsite(){
		return BASE_URL;
	}
	
	/*
	 * Logs the user in using their username & password
	 */
	public static void requestForLoginWithUsername(String username, String password, AsyncHttpResponseHandler responseHandler){
		// Default params add the platform pair before the credentials are put in.
		RequestParams params = getDefaultParams();
		params.put("username", username);
		params.put("password", password);
		post(LOGIN_ENDPOINT, params, responseHandler);
	}
	
	/*
	 * Requests account overview details
	 */
	public static void requestForAccountOverview(AsyncHttpResponseHandler responseHandler){
		RequestParams params = getDefaultParams();
		get(ACCOUNT_OVERVIEW_ENDPOINT, params, responseHandler);
	}
	
	/*
	 * Requests whether the user is logged in or not
	 */
	public static void requestForLoggedInCheck(AsyncHttpResponseHandler responseHandler){
		RequestParams params = getDefaultParams();
		get(LOGGED_IN_CHECK_ENDPOINT, params, responseHandler);
	}
	
	/*
	 * Requests for list of tags available
	 */
	public static void requestForAvailableTags(AsyncHttpResponseHandler responseHandler){
		RequestParams params = getDefaultParams();
		get(TAGS_AVAILABLE_ENDPOINT, params, responseHandler);
	}
	
	/*
	 * Requests for list of available videos
	 */
	public static void requestForVideos(AsyncHttpResponseHandler responseHandler){
		RequestParams params = getDefaultParams();
		// getDefaultParams() already put this key, so this puts the same key and value a second
		// time.
		params.put(PLATFORM_PARAM_KEY, PLATFORM_PARAM_VALUE);
		get(VIDEOS_FILTER_ENDPOINT, params, responseHandler);
	}
	
	/*
	 * Requests for list of available videos AFTER filtering by Tags
	 */
	public static void requestForVideosFilteredByTags(List<Tag> tags, List<Channel> channels, AsyncHttpResponseHandler responseHandler){
		
		// A null tag or channel list is treated as an empty list rather than an error.
		ArrayList<String> tagIDs = new ArrayList<String>();
		if(tags != null)
			for(int t = 0; t < tags.size(); t++)
				tagIDs.add("" + tags.get(t).getTagID());
		
		ArrayList<String> channelIDs = new ArrayList<String>();
		if(channels != null)
			for(int t = 0; t < channels.size(); t++)
				channelIDs.add("" + channels.get(t).getChannelID());
		
		RequestParams params = getDefaultParams();
		params.put(PLATFORM_PARAM_KEY, PLATFORM_PARAM_VALUE);
		// The lists are put as lists, so the client encodes them as repeated array-style
		// parameters. An empty list still adds the key.
		params.put("tag_ids", tagIDs);
		params.put("channel_ids", channelIDs);
		get(VIDEOS_FILTER_ENDPOINT, params, responseHandler);
	}
	
	/*
	 * Requests for list of videos belonging to a single Playlist
	 */
	public static void requestForVideosInPlaylist(int playlistID, AsyncHttpResponseHandler responseHandler){
		RequestParams params = getDefaultParams();
		params.put(PLATFORM_PARAM_KEY, PLATFORM_PARAM_VALUE);
		// The ID is converted to a string before it is put.
		params.put("playlist_id", "" + playlistID);
		get(PLAYLIST_VIDEOS_FILTER_ENDPOINT, params, responseHandler);
	}
	
	/*
	 * Requests detailed information about a single video
	 */
	public static void requestForVideoDetails(int videoID, AsyncHttpResponseHandler responseHandler){
		RequestParams params = getDefaultParams();
		params.put("id", "" + videoID);
		get(VIDEO_DETAILS_ENDPOINT, params, responseHandler);
	}
	
	/*
	 * Toggles a video between being added to a user's 'Favourite Videos' or not
	 */
	public static void requestForFavouriteToggle(int videoID, AsyncHttpResponseHandler responseHandler){
		RequestParams params = getDefaultParams();
		params.put("video_id", "" + videoID);
		// A POST to the "add" endpoint. The server decides whether this call adds or removes the
		// favourite.
		post(FAVOURITE_TOGGLE_ENDPOINT, params, responseHandler);
	}
	
	/*
	 * Requests for a list of the available Channels for the user's account
	 */
	public static void requestForChannelList(AsyncHttpResponseHandler responseHandler){
		RequestParams params = getDefaultParams();
		get(CHANNEL_LIST_ENDPOINT, params, responseHandler);
	}
	
	/*
	 * Requests detailed information about a single Channel
	 */
	public static void requestForChannelDetails(int channelID, AsyncHttpResponseHandler responseHandler){
		RequestParams params = getDefaultParams();
		params.put("id", "" + channelID);
		get(CHANNEL_DETAILS_ENDPOINT, params, responseHandler);
	}
	
	/*
	 * Returns default request parameters for each type of api call
	 */
	private static RequestParams getDefaultParams(){
		// A new object is made on each call, so params added by one request never leak into
		// another.
		RequestParams params = new RequestParams();
		params.put(PLATFORM_PARAM_KEY, PLATFORM_PARAM_VALUE);
		return params;
	}
	
	/*
	 * Returns the cookie store used by the client
	 */
	public static PersistentCookieStore getCookieStore(){
		// This may be null if no request has been made yet.
		return cookieStore;
	}
	
}
