/*
 * Shows one video's details: logo, large thumbnail, a play button, and buttons for notes,
 * favourite, related videos and sharing. onCreate fills the screen from the video in the intent,
 * then requests the full details. On success the stored video is replaced, and the notes, share
 * and related buttons are set up again from the fresh data. Notes and related videos open as
 * overlays that a tap or Back hides. Play opens the Unity session screen or the video player
 * screen depending on the video's type, and favourite sends a toggle request whose result drives
 * the button's selected state.
 */
package org.zenmetro.live.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import org.zenmetro.live.R;
import org.zenmetro.live.data.object.Video;
import org.zenmetro.live.networking.APINetworking;
import org.zenmetro.live.networking.APINetworkingResponseHandler;
import org.zenmetro.live.networking.image.ImageLoader;
import org.zenmetro.live.views.VideoCarousel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailActivity extends BaseAccountActivity
{
	/**
	 * Callers must put a serializable Video under this key; onCreate reads it without a null
	 * check.
	 */
	public static final String VIDEO_INTENT_KEY = "video";

	public ImageLoader imageLoader;
	
	
	/**
	 * Starts as the intent's copy and is replaced by setVideo once the details request succeeds;
	 * each setup method and listener reads this field at the time it runs.
	 */
	private Video video;
	private Button favouriteButton;

	private WebView mWebView;
	private View mWebViewContainer;
	
	private View mRelatedVideosContainer;
	private VideoCarousel mRelatedVideosCarousel;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		
		setContentView(R.layout.video_detail_screen);

		applyMainMenuToView();
		

		video = (Video) getIntent().getSerializableExtra(VIDEO_INTENT_KEY);

		setNavTitle(video.getName());

		imageLoader = new ImageLoader(getApplicationContext());
		
		ImageView channelLogo = (ImageView) findViewById(R.id.imgVideoDetailChannelLogo);
		imageLoader.DisplayImage(video.getChannelLogoLrg(), channelLogo);

		favouriteButton = (Button) findViewById(R.id.btnVideoDetailFavourite);
		
		ImageView videoThumbnail = (ImageView) findViewById(R.id.imgVideoDetailThumb);
		imageLoader.DisplayImage(video.getThumbnailLargeURL(), videoThumbnail);
		
		ImageButton playButton = (ImageButton) findViewById(R.id.btnVideoDetailPlay);
		playButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Types other than the two handled cases match no branch, and the tap does
				// nothing.
				switch(video.getVideoTypeID())
				{
					case Video.TYPE_SESSION:
					{
						Intent intent = new Intent(VideoDetailActivity.this, UnitySessionActivity.class);

						intent.putExtra(UnitySessionActivity.VIDEO_INTENT_KEY, video);

						startActivity(intent);
						break;
					}

					case Video.TYPE_VIDEO:
					{
						Intent intent = new Intent(VideoDetailActivity.this, VideoSessionActivity.class);

						intent.putExtra(VideoSessionActivity.VIDEO_INTENT_KEY, video);

						startActivity(intent);
						break;
					}
				}
			}
		});

		// Both overlays must be prepared before the details request and the setup calls, which use
		// mWebView, the two containers and mRelatedVideosCarousel.
		prepareNotesWebView();
		prepareRelatedVideosOverlay();
		
		// The request is asynchronous. The setup calls below first configure the buttons from the
		// intent's video, and the success handler repeats three of them with the downloaded one.
		downloadFullDetails();

		setupInfoButton();
		setupFavouriteButton();
		setupRelatedButton();
		setupShareButton();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		getMainMenuSlider().selectMenuButton(R.id.btnMainMenuChannels);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes one overlay per press, notes first and then related videos; only when both
		// are gone does the default handling run.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyCode) 
			{
				case KeyEvent.KEYCODE_BACK:
				{

					if( mWebViewContainer.getVisibility() != View.GONE )
					{
						mWebViewContainer.setVisibility(View.GONE);
						return true;
					}

					if( mRelatedVideosContainer.getVisibility() != View.GONE )
					{
						mRelatedVideosContainer.setVisibility(View.GONE);
						return true;
					}

					break;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void setVideo(Video video)
	{
		this.video = video;
	}
	
	
	private void prepareNotesWebView()
	{
		mWebView = (WebView) findViewById(R.id.videoDetailNotesWebView);

		mWebViewContainer = findViewById(R.id.videoDetailNotesContainer);
		mWebViewContainer.setVisibility(View.GONE);
		
		mWebViewContainer.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mWebViewContainer.setVisibility(View.GONE);
			}
		});
	}
	
	
	private void prepareRelatedVideosOverlay()
	{
		mRelatedVideosContainer = findViewById(R.id.videoDetailRelatedContainer);
		mRelatedVideosCarousel = (VideoCarousel) findViewById(R.id.videoDetailRelatedCarousel);
		mRelatedVideosCarousel.prepareCarouselWithActivity(this);

		mRelatedVideosContainer.setVisibility(View.GONE);
		mRelatedVideosContainer.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mRelatedVideosContainer.setVisibility(View.GONE);
			}
		});
	}
	
	
	private void downloadFullDetails()
	{
		APINetworking.requestForVideoDetails(video.getVideoID(), new APINetworkingResponseHandler(this)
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
						JSONObject videoData = json.getJSONObject("video");
						Video		updatedVideo = new Video(videoData);
						
						// The whole video is replaced, so later reads of any field, including the
						// favourite flag, use the server copy.
						setVideo(updatedVideo);
						// The carousel gets its list here; setupRelatedButton then shows or hides
						// the button from the same list.
						mRelatedVideosCarousel.setVideos(updatedVideo.getRelatedVideos());

						setupInfoButton();
						setupShareButton();
						setupRelatedButton();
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
					// Parse errors and missing keys lead to the same toast as network failures;
					// the body is then logged.
					onFailure(e, response);
				}

				Log.i("onSuccess", response.toString());
			}

			@Override
			public void onFailure(Throwable e, String content)
			{
				Toast toast = Toast.makeText(VideoDetailActivity.this, 
											 getString(R.string.error_request_failed), Toast.LENGTH_LONG);

				toast.show();
			}
		});
	}

	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupInfoButton()
	{
		Button btnInfo = (Button) findViewById(R.id.btnVideoDetailNotes);
		
		// Runs once with the intent's video and again after the download. A null or empty
		// description hides the button; otherwise the web view is configured and the button is
		// shown.
		String notes = video.getDescription();
		
		if (notes == null || notes.length() == 0)
		{
			btnInfo.setVisibility(View.GONE);
		}
		else
		{
			mWebView.getSettings().setJavaScriptEnabled(false);
			mWebView.setWebViewClient(new WebViewClient());
			mWebView.getSettings().setBuiltInZoomControls(false);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setWebChromeClient(new WebChromeClient()
			{
				// progress runs from 0 to 100 and is scaled by 100 to the window's 0 to 10000
				// range, so 37 becomes 3700; at 100 the title goes back to the app name.
				public void onProgressChanged(WebView view, int progress)
				{
					// Show "Loading..." and the progress in the title while loading
					mActivity.setTitle("Loading...");
					mActivity.setProgress(progress * 100);

					// Return the app name after finish loading
					if(progress == 100)
					{
						mActivity.setTitle(R.string.app_name);
					}
				}
			});

			btnInfo.setVisibility(View.VISIBLE);
			btnInfo.setOnClickListener(infoClicked);
		}
	}
	
	
	private void setupRelatedButton()
	{
		Button btnRelated = (Button) findViewById(R.id.btnVideoDetailRelated);
		ArrayList<Video>	relatedVideos = video.getRelatedVideos();
		
		// Expects getRelatedVideos to return a list, not null; an empty list hides the button.
		if(relatedVideos.size() > 0)
		{
			btnRelated.setVisibility(View.VISIBLE);
			btnRelated.setOnClickListener(relatedClicked);
		}
		else
		{
			btnRelated.setVisibility(View.GONE);
		}
	}
	
	
	
	private void setupFavouriteButton()
	{
		Button btnFavourite = (Button) findViewById(R.id.btnVideoDetailFavourite);

		btnFavourite.setOnClickListener(favouriteClicked);
		// Sets the selection from the stored flag; onFinish of the toggle request calls this to
		// replace the temporary flip with the stored state.
		favouriteButton.setSelected(video.isInFavourites());
	}

	private void setupShareButton()
	{
		Button btnShare = (Button) findViewById(R.id.btnVideoDetailShare);

		// Only a null URL hides the button; an empty string still shows it.
		if(video.getShareURL() == null)
		{
			btnShare.setVisibility(View.GONE);
		}
		else
		{
			btnShare.setVisibility(View.VISIBLE);
			btnShare.setOnClickListener(shareClicked);
		}
	}
	
	private View.OnClickListener infoClicked = new View.OnClickListener()
	{
		@SuppressLint("NewApi")
		public void onClick(View v)
		{
			mWebViewContainer.setVisibility(View.VISIBLE);
			// The asset base URL lets the relative href css/info_popup.css resolve inside the
			// app's assets folder. The description is placed into the body as HTML markup.
			mWebView.loadDataWithBaseURL("file:///android_asset/","<html><head><link rel='stylesheet' type='text/css' media='screen' href='css/info_popup.css' /></head><body><div id='copy'>"+video.getDescription()+"</div></body></html>", "text/html", "utf-8", null);
	        mWebView.setBackgroundColor(0x00000000);
	        // setLayerType exists only from Honeycomb on, so older devices skip this call.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
	};
	
	
	private View.OnClickListener relatedClicked = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			mRelatedVideosContainer.setVisibility(View.VISIBLE);
		}
	};
	

	private View.OnClickListener favouriteClicked = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			APINetworking.requestForFavouriteToggle(video.getVideoID(), new APINetworkingResponseHandler(VideoDetailActivity.this)
			{
				@Override
				public void onStart()
				{
					// Flips the button at once so the tap gives feedback before the reply.
					// onFinish then resets it from the video's stored flag, so a failed request
					// reverts the flip.
					favouriteButton.setSelected(!favouriteButton.isSelected());
				}

				@Override
				public void onFinish()
				{
					setupFavouriteButton();
				}

				@Override
				public void onSuccess(String response)
				{

					try
					{
						JSONObject json = new JSONObject(response);

						if (json.getBoolean("success"))
						{
							// When the reply has no "removed" key, the inner catch leaves this
							// true; "removed" set to true gives false.
							boolean inFavourites = true;
							
							try
							{
								boolean removed = json.getBoolean("removed");
								
								if(removed)
								{
									inFavourites = false;
								}
								else
								{
									inFavourites = true;
								}
							}
							catch (JSONException e) {}

							video.setInFavourites(inFavourites);
							setupFavouriteButton();
							return;
						}
					}
					catch (JSONException e) {}

					// Reached when success is false or the body does not parse; the stored flag is
					// left as it was, so onFinish restores the earlier selection.
					Log.i("onSuccess", response.toString());
				}

				@Override
				public void onFailure(Throwable e, String content)
				{
					Toast toast = Toast.makeText(VideoDetailActivity.this, 
						   getString(R.string.error_request_failed), Toast.LENGTH_LONG);

					toast.show();
				}
			});
		}
	};
	
	
	private View.OnClickListener shareClicked = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND); 
			sharingIntent.setType("text/plain");
			// The text is the share title, a space and then the URL; the title alone also goes in
			// the subject.
			String shareBody = video.getShareTitle()+" "+video.getShareURL();
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, video.getShareTitle());
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody); 

			// The chooser lets the user pick the receiving app each time.
			startActivity(Intent.createChooser(sharingIntent, "Share via"));
		}
	};
}
