/*
 * Keeps one shared in-memory store for the user's name and avatar URL, their own video, channel,
 * favourite, history and playlist lists, the chosen filter channels and tag groups, and the full
 * channel and video lists. Callers reach it through instance(), which creates it on first use and
 * then returns that same object. Getters hand out the stored lists themselves, so a change made by
 * one caller is seen by all. Setters swap in a new list, and any reference taken earlier keeps
 * pointing at the old one.
 */
package org.zenmetro.live.data;

import java.util.ArrayList;

import org.zenmetro.live.data.object.Channel;
import org.zenmetro.live.data.object.Playlist;
import org.zenmetro.live.data.object.TagGroup;
import org.zenmetro.live.data.object.Video;

public class DataStore {
	
	//
	// Properties   -------------------------------------------------
	private static DataStore _instance = null;

	//
	// Data Store Values --------------------------------------------
	
	// User
	private String userFirstName = null;
	private String userAvatarURL = null;
	
	// Repositories
	private ArrayList<Video> myVideos = new ArrayList<Video>();
	private ArrayList<Channel> myChannels = new ArrayList<Channel>();
	private ArrayList<Video> myFavourites = new ArrayList<Video>();
	private ArrayList<Video> myHistory = new ArrayList<Video>();
	private ArrayList<Playlist> myPlaylists = new ArrayList<Playlist>();
	
	// Filters
	private ArrayList<Channel> filterChannels = new ArrayList<Channel>();
	private ArrayList<TagGroup> filterPrimaryGroups = new ArrayList<TagGroup>();
	private ArrayList<TagGroup> filterAdvancedGroups = new ArrayList<TagGroup>();
	
	/**
	 * Written only by their initializers and setters; nothing else in this class assigns them.
	 */
	private ArrayList<Channel> allChannels = new ArrayList<Channel>();
	private ArrayList<Video> allVideos = new ArrayList<Video>();
	
	
	//
	// Instance Methods   -------------------------------------------
	protected DataStore() {
		// Exists only to defeat instantiation.
	}

	public static DataStore instance() {
		// The first call builds the store, and every later call returns that same object, so
		// values set through it stay shared across callers.
		if (_instance == null) {
			_instance = new DataStore();
		}
		
		return _instance;
	}
	
    public String getUserFirstName() {
		return userFirstName;
	}

	public void setUserFirstName(String firstName) {
		this.userFirstName = firstName;
	}

	public String getUserAvatarURL() {
		return userAvatarURL;
	}

	public void setUserAvatarURL(String userAvatarURL) {
		this.userAvatarURL = userAvatarURL;
	}

	/**
	 * Returns the stored list, not a copy, so adding to or removing from it changes the store
	 * directly.
	 */
	public ArrayList<Video> getMyVideos() {
		return myVideos;
	}

	/**
	 * Replaces the reference outright; a null argument is stored as is.
	 */
	public void setMyVideos(ArrayList<Video> myVideos) {
		this.myVideos = myVideos;
	}

	public ArrayList<Channel> getMyChannels() {
		return myChannels;
	}

	public void setMyChannels(ArrayList<Channel> myChannels) {
		this.myChannels = myChannels;
	}

	public ArrayList<Video> getMyFavourites() {
		return myFavourites;
	}

	public void setMyFavourites(ArrayList<Video> myFavourites) {
		this.myFavourites = myFavourites;
	}

	public ArrayList<Video> getMyHistory() {
		return myHistory;
	}

	public void setMyHistory(ArrayList<Video> myHistory) {
		this.myHistory = myHistory;
	}

	public ArrayList<Playlist> getMyPlaylists() {
		return myPlaylists;
	}

	public void setMyPlaylists(ArrayList<Playlist> myPlaylists) {
		this.myPlaylists = myPlaylists;
	}

	public ArrayList<Channel> getFilterChannels() {
		return filterChannels;
	}

	public void setFilterChannels(ArrayList<Channel> filterChannels) {
		this.filterChannels = filterChannels;
	}

	public ArrayList<TagGroup> getFilterPrimaryGroups() {
		return filterPrimaryGroups;
	}

	public void setFilterPrimaryGroups(ArrayList<TagGroup> filterPrimaryGroups) {
		this.filterPrimaryGroups = filterPrimaryGroups;
	}

	public ArrayList<TagGroup> getFilterAdvancedGroups() {
		return filterAdvancedGroups;
	}

	public void setFilterAdvancedGroups(ArrayList<TagGroup> filterAdvancedGroups) {
		this.filterAdvancedGroups = filterAdvancedGroups;
	}

	public ArrayList<Channel> getAllChannels() {
		return allChannels;
	}

	public void setAllChannels(ArrayList<Channel> allChannels) {
		this.allChannels = allChannels;
	}

	public ArrayList<Video> getAllVideos() {
		return allVideos;
	}

	public void setAllVideos(ArrayList<Video> allVideos) {
		this.allVideos = allVideos;
	}

	/**
	 * Leaves the user's lists null until the next login sets them, and the filter lists empty, so
	 * that Browse can open again while allChannels and allVideos are kept. The singleton itself is
	 * kept.
	 */
	public void clearData() {
    	// Clear arrays / objects.
    	userFirstName = null;
		userAvatarURL = null;
		myVideos = null;
		myChannels = null;
		myFavourites = null;
		myHistory = null;
		myPlaylists = null;
		filterChannels = new ArrayList<Channel>();
		filterPrimaryGroups = new ArrayList<TagGroup>();
		filterAdvancedGroups = new ArrayList<TagGroup>();
    }
	
}
