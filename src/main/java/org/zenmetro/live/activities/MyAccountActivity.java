/*
 * Shows the signed-in account as five tabs (videos, channels, favourites, history, playlists),
 * each a carousel filled from the lists held by DataStore.instance(). onCreate builds the tabs
 * from whatever those lists already hold, and each onResume asks APINetworking for an account
 * overview; a successful reply replaces the five lists and setupTabContent rebuilds every
 * carousel. A flag set in the request's onStart and cleared in its onFinish stops a resume from
 * sending a second request while one is running. An intent carrying the finish extra sends the
 * user straight to LoginActivity instead.
 */
package org.zenmetro.live.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import org.zenmetro.live.R;
import org.zenmetro.live.data.DataStore;
import org.zenmetro.live.data.object.Channel;
import org.zenmetro.live.data.object.Playlist;
import org.zenmetro.live.data.object.Video;
import org.zenmetro.live.networking.APINetworking;
import org.zenmetro.live.networking.APINetworkingResponseHandler;
import org.zenmetro.live.views.MyChannelsCarousel;
import org.zenmetro.live.views.MyPlaylistsCarousel;
import org.zenmetro.live.views.VideoCarousel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseAccountActivity {

    private ViewGroup tabBar;
    
    /**
     * True from the overview request's onStart until its onFinish; onResume checks it so that
     * repeated resumes share one request in flight.
     */
    private boolean accountOverviewConnectionInProgress = false;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Check if we should finish this activity and immediately start the login screen
        boolean finish = getIntent().getBooleanExtra(FINISH_INTENT_KEY, false);
        if (finish) {
            // Immediately pass over to LoginActivity
            Intent loginActivity = new Intent(this, LoginActivity.class);
            startActivity(loginActivity);
            finish();
            
        } else {
            // Setup Activity
            mActivity = this;
            setContentView(R.layout.my_account_screen);
            setNavTitle("My Account");
            
            applyMainMenuToView();
            setupSubTabButtons();
            // The first fill uses whatever the store already holds, such as the lists saved by
            // login, so the tabs show content before the overview reply arrives.
            setupTabContent();
        }
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        
         
        // SELECT MAIN MENU BUTTON
        getMainMenuSlider().selectMenuButton(R.id.btnMainMenuMyAccount);
        
        // CONNECT WITH API TO DOWNLOAD PERSONALISED ACCOUNT OVERVIEW
        if (!accountOverviewConnectionInProgress) {
        // Sent on each resume unless an earlier request is still between onStart and onFinish;
        // unlike the handler in LoginActivity, this one is given the activity in its constructor.
        APINetworking.requestForAccountOverview(new APINetworkingResponseHandler(this) {
            
            @Override
            public void onStart() {
                super.onStart();
                accountOverviewConnectionInProgress = true;
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                accountOverviewConnectionInProgress = false;
            }
            
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                // create object from json string
                JSONObject json;
                try {
                    // The reply must carry success plus the five my_ arrays. all_channels is not
                    // read here, so the full channel list stored by login stays as it was.
                    json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        DataStore ds = DataStore.instance();
                        
                        // restore sessions
                        JSONArray data = json.getJSONArray("my_videos");
                        // The lists are replaced one by one in the store; if a later key is
                        // missing, the earlier lists are already replaced but the carousels are
                        // not rebuilt.
                        ArrayList<Video> videos = new ArrayList<Video>();
                        for (int i=0; i<data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Video v = new Video(obj);
                            videos.add(v);
                        }
                        ds.setMyVideos(videos);
                        
                        // restore channels
                        data = json.getJSONArray("my_channels");
                        ArrayList<Channel> myChannels = new ArrayList<Channel>();
                        for (int i=0; i<data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Channel channel = new Channel(obj);
                            myChannels.add(channel);
                        }
                        ds.setMyChannels(myChannels);
                        
                        // restore favourites
                        data = json.getJSONArray("my_favourites");
                        videos = new ArrayList<Video>();
                        for (int i=0; i<data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Video v = new Video(obj);
                            videos.add(v);
                        }
                        ds.setMyFavourites(videos);
                        
                        // restore history
                        data = json.getJSONArray("my_history");
                        videos = new ArrayList<Video>();
                        for (int i=0; i<data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Video v = new Video(obj);
                            videos.add(v);
                        }
                        ds.setMyHistory(videos);
                        
                        // restore playlists
                        data = json.getJSONArray("my_playlists");
                        ArrayList<Playlist> playlists = new ArrayList<Playlist>();
                        for (int i=0; i<data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Playlist p = new Playlist(obj);
                            playlists.add(p);
                        }
                        ds.setMyPlaylists(playlists);
                      
                        // Rebuilds all five carousels and their empty-state views from the new
                        // lists; the return skips the log line.
                        setupTabContent();
                        return;

                    } else {
                        // Only the first server error is shown. An empty errors array throws a
                        // JSONException, which the catch below takes without showing any message.
                        JSONArray errors = json.getJSONArray("errors");
                        String errorMessage = (String) errors.get(0);
                        showAlertWithMessage(errorMessage);
                    }
                    
                } catch (JSONException e) {
                    
                }
              
                // Reached after an error dialog, or after the catch above, which shows nothing.
                Log.i("onSuccess", response.toString());
            }
            
            @Override
            public void onFailure(Throwable e, String response) {
                // Adds no handling of its own beyond the base class call.
                super.onFailure(e, response);
            }

        });
        }
    }
    
    
    // Sub Tabs
    private void setupSubTabButtons() {
        // The tab bar is kept in a field because highlightTab scans its children on every click.
        // Buttons map to ViewFlipper children by index, 0 to 4, so the button order and the
        // flipper's child order in the layout must agree; the bar's first child is highlighted
        // together with flipper child 0.
        tabBar = (ViewGroup) findViewById(R.id.myAccountTabBar);
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.carouselTabContent);
        
        viewFlipper.setDisplayedChild(0);
        
        View tab = tabBar.getChildAt(0);
        highlightTab(tab);
        
        Button btn;  
        
        // SESSIONS
        btn = (Button) findViewById(R.id.btnMyAccountVideosTab);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                highlightTab(v);
                ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.carouselTabContent);
                viewFlipper.setDisplayedChild(0);
            }
        });
        
        // CHANNELS
        btn = (Button) findViewById(R.id.btnMyAccountChannelsTab);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                highlightTab(v);
                ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.carouselTabContent);
                viewFlipper.setDisplayedChild(1);
            }
        });
        
        // FAVOURITES
        btn = (Button) findViewById(R.id.btnMyAccountFavouritesTab);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                highlightTab(v);
                ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.carouselTabContent);
                viewFlipper.setDisplayedChild(2);
            }
        });
        
        // HISTORY
        btn = (Button) findViewById(R.id.btnMyAccountHistoryTab);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                highlightTab(v);
                ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.carouselTabContent);
                viewFlipper.setDisplayedChild(3);
            }
        });
        
        // PLAYLISTS
        btn = (Button) findViewById(R.id.btnMyAccountPlaylistsTab);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                highlightTab(v);
                ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.carouselTabContent);
                viewFlipper.setDisplayedChild(4);
            }
        });
    }
    
    
    /**
     * Marks the one direct child of the tab bar that is the given view, compared by reference, as
     * selected, and deselects every other child. A clicked button is only highlighted if it is
     * itself a direct child of the bar; a button nested deeper matches nothing and leaves all tabs
     * deselected.
     */
    private void highlightTab(View aNewSelectedTab) { 
        int totalChildren = tabBar.getChildCount();
        for (int i=0; i< totalChildren; i++) {
            View currentTab = tabBar.getChildAt(i);
            if (currentTab == aNewSelectedTab) {
                currentTab.setSelected(true);
            } else {
                currentTab.setSelected(false);
            }
        }
    }
    
    
    /**
     * For each tab, passes the stored list to its carousel, prepares the carousel with this
     * activity, then shows either the carousel views or the no-content view depending on whether
     * the list is empty. Runs from onCreate and again after each successful overview, so the same
     * carousels are set and prepared again each time.
     */
    private void setupTabContent() {
        // SETUP DATASTORE
        DataStore ds = DataStore.instance();
        boolean hasContent;
        
        
        // SETUP SESSIONS CAROUSEL
        VideoCarousel vc = (VideoCarousel) findViewById(R.id.sessionsCarousel);
        ArrayList<Video> videos = ds.getMyVideos();
        vc.setVideos(videos);
        vc.prepareCarouselWithActivity(this);
        
        // Example: with no saved videos the size is 0 and hasContent is false, so the sessions
        // carousel is hidden and the placeholder shows.
        hasContent = videos.size() > 0;
        toggleTabContentVisibilityForHasContent((ViewGroup)findViewById(R.id.myAccountSessionsTabContent), hasContent);
        
        
        // SETUP CHANNELS CAROUSEL
        MyChannelsCarousel cc = (MyChannelsCarousel) findViewById(R.id.myChannelsCarousel);
        ArrayList<Channel> channels = ds.getMyChannels();
        cc.setChannels(channels);
        cc.prepareCarouselWithActivity(this);
        
        hasContent = channels.size() > 0;
        toggleTabContentVisibilityForHasContent((ViewGroup)findViewById(R.id.myAccountChannelsTabContent), hasContent);
        
        
        // SETUP FAVOURITES CAROUSEL
        VideoCarousel fc = (VideoCarousel) findViewById(R.id.favouritesCarousel);
        ArrayList<Video> favourites = ds.getMyFavourites();
        fc.setVideos(favourites);
        fc.prepareCarouselWithActivity(this);
        
        hasContent = favourites.size() > 0;
        toggleTabContentVisibilityForHasContent((ViewGroup)findViewById(R.id.myAccountFavouritesTabContent), hasContent);
        
        
        // SETUP HISTORY CAROUSEL
        VideoCarousel hc = (VideoCarousel) findViewById(R.id.historyCarousel);
        ArrayList<Video> history = ds.getMyHistory();
        hc.setVideos(history);
        hc.prepareCarouselWithActivity(this);
        
        hasContent = history.size() > 0;
        toggleTabContentVisibilityForHasContent((ViewGroup)findViewById(R.id.myAccountHistoryTabContent), hasContent);
        
        
        // SETUP PLAYLISTS CAROUSEL
        MyPlaylistsCarousel pc = (MyPlaylistsCarousel) findViewById(R.id.myPlaylistsCarousel);
        ArrayList<Playlist> playlists = ds.getMyPlaylists();
        pc.setPlaylists(playlists);
        pc.prepareCarouselWithActivity(this);

        hasContent = playlists.size() > 0;
        toggleTabContentVisibilityForHasContent((ViewGroup)findViewById(R.id.myAccountPlaylistsTabContent), hasContent);
       
    }
    
    
    /**
     * Only direct children of the holder change: the child with id myAccountTabNoContent gets the
     * opposite visibility from every other child. With hasContent true the others are VISIBLE and
     * the placeholder GONE; with false it is the reverse. Using GONE rather than INVISIBLE frees
     * the hidden views' space.
     */
    private void toggleTabContentVisibilityForHasContent(ViewGroup tabContentHolder, boolean hasContent) {
        int visibility;
        
        int totalChildren = tabContentHolder.getChildCount();
        for (int i=0; i< totalChildren; i++) {
            View v = tabContentHolder.getChildAt(i);
            visibility = hasContent? View.VISIBLE : View.GONE;
            if (v.getId() == R.id.myAccountTabNoContent) {
                visibility = hasContent? View.GONE : View.VISIBLE;
            }
            v.setVisibility(visibility);
        }
    }
    
 
}
