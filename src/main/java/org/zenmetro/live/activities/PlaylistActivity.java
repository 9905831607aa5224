/*
 * Shows the videos of one playlist passed in the launching intent. onCreate builds the screen with
 * an empty carousel and then starts an asynchronous request. The response handler parses the video
 * list, gives it to the carousel and updates the count label, or shows an error alert or toast.
 */
package org.zenmetro.live.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.zenmetro.live.R;
import org.zenmetro.live.data.object.Playlist;
import org.zenmetro.live.data.object.Video;
import org.zenmetro.live.networking.APINetworking;
import org.zenmetro.live.networking.APINetworkingResponseHandler;
import org.zenmetro.live.views.VideoCarousel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistActivity extends BaseAccountActivity
{	
	/**
	 * Callers must put a serializable Playlist under this key; onCreate reads it without a null
	 * check, so a missing extra fails at getName.
	 */
	public static final String PLAYLIST_INTENT_KEY = "playlist";
	
	private Playlist playlist;
	private TextView totalVideosLabel;
	private VideoCarousel carousel;
	/**
	 * Starts empty so the carousel has a list before the download ends; a successful response
	 * replaces it with a new list rather than adding to it.
	 */
	private ArrayList<Video> videos = new ArrayList<Video>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);

		mActivity = this;
		playlist = (Playlist) getIntent().getSerializableExtra(PLAYLIST_INTENT_KEY);

		
		setContentView(R.layout.playlist_screen);

		setNavTitle(playlist.getName());
		applyMainMenuToView();
		
		carousel = (VideoCarousel) findViewById(R.id.playlistVideosCarousel);
		carousel.setVideos(videos);
		carousel.prepareCarouselWithActivity(this);
		
		totalVideosLabel = (TextView) findViewById(R.id.textTotalVideosLabel);
		
		
		// Runs last so the carousel and label it updates have already been looked up.
		downloadPlaylistVideos();
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
		getMainMenuSlider().selectMenuButton(R.id.btnMainMenuMyAccount);
	}


	

	private void downloadPlaylistVideos()
	{

		
		APINetworking.requestForVideosInPlaylist(playlist.getPlaylistID(), new APINetworkingResponseHandler(this)
		{
			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
			}

			@Override
			public void onSuccess(String response)
			{
				super.onSuccess(response);

				try
				{
					JSONObject json = new JSONObject(response);

					if (json.getBoolean("success"))
					{
						JSONArray videosData = json.getJSONArray("videos");

						ArrayList<Video> videoObjects = new ArrayList<Video>();

						for(int i = 0; i < videosData.length(); i++)
						{
							JSONObject	videoData = videosData.getJSONObject(i);
							Video		video = new Video(videoData);

							videoObjects.add(video);
						}

						// For example, three entries in the array give the label "3 videos &
						// sessions"; an empty array gives "0 videos & sessions" and an empty
						// carousel.
						videos = videoObjects;
						carousel.setVideos(videos);
						totalVideosLabel.setText(videos.size()+" videos & sessions");
						return;
					}
					else
					{
 						JSONArray errors = json.getJSONArray("errors");
						showAlertWithMessage((String) errors.get(0));
					}
				}
				catch (JSONException e)
				{
					// A malformed body or a missing key is sent down the failure path, so the user
					// sees the same toast as for a network error; the response is then logged
					// below.
					onFailure(e, response);
				}

				Log.i("onSuccess", response.toString());
			}

			@Override
			public void onFailure(Throwable e, String content)
			{
				super.onFailure(e, content);

				Toast toast = Toast.makeText(PlaylistActivity.this, 
										     getString(R.string.error_request_failed), Toast.LENGTH_LONG);

				toast.show();
			}
		});
	}
}
