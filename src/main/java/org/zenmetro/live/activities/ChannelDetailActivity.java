/*
 * Shows one channel's screen: its logo, a featured video, a one-row carousel of its videos, and
 * buttons for more videos, an info popup, sharing and the channel website. The screen is first
 * built from the Channel passed in the starting intent. downloadFullDetails then fetches the full
 * record and, on success, puts it in the channel field and runs the featured-video, carousel and
 * button setup again. Every click handler reads the channel field at tap time, so it acts on
 * whichever record is current. The info popup is a WebView inside a container, and a tap on the
 * container or the back key hides it again.
 */
package org.zenmetro.live.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.zenmetro.live.R;
import org.zenmetro.live.data.object.Channel;
import org.zenmetro.live.data.object.Video;
import org.zenmetro.live.networking.APINetworking;
import org.zenmetro.live.networking.APINetworkingResponseHandler;
import org.zenmetro.live.networking.image.ImageLoader;
import org.zenmetro.live.views.VideoCarousel;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ChannelDetailActivity extends BaseAccountActivity {

	
	/**
	 * Extra key under which callers put the Serializable Channel; ChannelsActivity uses it when
	 * opening this screen.
	 */
	public static final String CHANNEL_INTENT_KEY = "channel";
	
	private ImageLoader imageLoader;
	/**
	 * Starts as the channel from the intent and is replaced by the downloaded one; the click
	 * listeners read it when tapped.
	 */
	private Channel channel;
	private VideoCarousel carousel;
	
	private WebView mWebView;
	/**
	 * Parent of the info WebView; its visibility is what decides whether the popup counts as open,
	 * which onKeyDown checks.
	 */
	private View mWebViewContainer;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		imageLoader = new ImageLoader(getApplicationContext());
		
		// Prepare screen
		setContentView(R.layout.channel_detail_screen);
		applyMainMenuToView();
		
		// The intent must carry a Channel under CHANNEL_INTENT_KEY, since the next line
		// dereferences it without a check.
		channel = (Channel)getIntent().getSerializableExtra(CHANNEL_INTENT_KEY);
		setNavTitle(channel.getName());
		
		mWebView = (WebView)findViewById(R.id.channelDetailInfoWebView);
		
		mWebViewContainer = findViewById(R.id.channelDetailInfoContainer);
		// The popup stays hidden until the info button is tapped.
		mWebViewContainer.setVisibility(View.GONE);
		
		// Set click on webview parent closes webview
		mWebViewContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebViewContainer.setVisibility(View.GONE);
			}
		});
		
		carousel = (VideoCarousel)findViewById(R.id.channelFeaturedVideosCarousel);
		// Any exception from limiting the carousel to one row is swallowed, so the rest of the
		// screen still gets built.
		try {
			carousel.setNumberOfRows(1);
		} catch (Exception e) {}
		
		carousel.prepareCarouselWithActivity(this);
		
		ImageView logoView = (ImageView)findViewById(R.id.imgChannelDetailLogo);
		imageLoader.DisplayImage(channel.getChannelLogoSma(), logoView);
		
		// Add stub click to actions panel to swallow touches
		View actionsPanel = findViewById(R.id.channelDetailActionsPanel);
		actionsPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		
		// Null shows the placeholder thumbnail and hides the name bar until the downloaded details
		// supply a featured video.
		setupFeaturedVideo(null);
		
		downloadFullDetails();
		
		setupMoreVideosButton();
		
		// This first pass uses the intent's channel; downloadFullDetails runs these setups again
		// with the full record.
		setupInfoButton();
		setupShareButton();
		setupWebsiteButton();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		getMainMenuSlider().selectMenuButton(R.id.btnMainMenuChannels);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Back first closes an open info popup and consumes the key; only when the
					// popup is already hidden does the default handling run.
					if (mWebViewContainer.getVisibility() != View.GONE) {
						mWebViewContainer.setVisibility(View.GONE);
						return true;
					}
					break;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	
	private void setChannel(Channel channel) {
		this.channel = channel;
	}
	
	private void downloadFullDetails() {

		APINetworking.requestForChannelDetails(channel.getChannelID(), new APINetworkingResponseHandler(this) {
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				
				try {
					JSONObject json = new JSONObject(response);
					
					// When success is false, the first entry of errors is shown; if errors is
					// missing or empty, the JSONException below turns it into the failure toast.
					if (json.getBoolean("success")) {

						JSONObject channelData = json.getJSONObject("channel");
						Channel channel = new Channel(channelData);
						// The field must be replaced before the setup calls, because each of them
						// reads channel for its data.
						setChannel(channel);
						
						setupFeaturedVideo(channel.getFeaturedVideo());
						
						carousel.setVideos(channel.getVideos());
						
						setupInfoButton();
						setupShareButton();
						setupWebsiteButton();
						
						// Because of this return, the log line below runs only for an unsuccessful
						// response or a parse error.
						return;
					}
					else {
						showAlertWithMessage((String)json.getJSONArray("errors").get(0));
					}
				} catch (JSONException e) {
					onFailure(e, response);
				}
				
				Log.i("onSuccess", response.toString());				
			}	
	        
	        @Override
	        public void onFailure(Throwable e, String content) {
	        	// Network failures and JSON parse errors both end here with the same generic
	        	// toast.
	        	Toast toast = Toast.makeText(ChannelDetailActivity.this, getString(R.string.error_request_failed), Toast.LENGTH_LONG);		
				toast.show();
	        }
		});
	}
	
	
	private void setupFeaturedVideo(Video video) {
		ImageView thumb = (ImageView)findViewById(R.id.imgChannelDetailFeaturedThumb);
		TextView videoNameView = (TextView)findViewById(R.id.textChannelFeaturedVideoName);
		ImageView playButton = (ImageView)findViewById(R.id.imgChannelDetailFeaturedThumb);
		View featuredBar = findViewById(R.id.channelFeaturedNameBar);
		
		// With a video, the thumb gets the large thumbnail and the featuredVideoClicked listener;
		// without one, the listener is removed so taps do nothing.
		if (video != null) {
			imageLoader.DisplayImage(video.getThumbnailLargeURL(), thumb);
			videoNameView.setText(video.getName());
			featuredBar.setVisibility(View.VISIBLE);
			
			playButton.setOnClickListener(featuredVideoClicked);
		}
		else {
			thumb.setImageResource(R.drawable.placeholder_video_thumb_lrg);
			playButton.setOnClickListener(null);
			
			featuredBar.setVisibility(View.INVISIBLE);
		}
	}
	private OnClickListener featuredVideoClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent intent = new Intent(mActivity, VideoDetailActivity.class);
			// The featured video is read from the current channel at tap time, so it comes from
			// the downloaded details once they have arrived.
			intent.putExtra(VideoDetailActivity.VIDEO_INTENT_KEY, channel.getFeaturedVideo());
			mActivity.startActivity(intent);
		}
	};
	
	private void setupMoreVideosButton() {
		ImageButton button = (ImageButton)findViewById(R.id.btnChannelDetailMore);
		button.setOnClickListener(moreVideosClicked);
	}
	private OnClickListener moreVideosClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent intent = new Intent(mActivity, BrowseActivity.class);
			// Hands the whole channel on to BrowseActivity under that activity's own extra key.
			intent.putExtra(BrowseActivity.CHANNEL_INTENT_KEY, channel);
			mActivity.startActivity(intent);
		}
	};
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupInfoButton() {
		
		ImageButton button = (ImageButton)findViewById(R.id.btnChannelDetailInfo);
		
		String description = channel.getDescription();
		// The info button appears only for a non-empty description; the WebView is configured each
		// time this runs, with JavaScript off.
		if (description != null && description.length() != 0) {

			// Setup webview
			mWebView.getSettings().setJavaScriptEnabled(false);
			mWebView.setWebViewClient(new WebViewClient());
			mWebView.getSettings().setBuiltInZoomControls(false);
			
			mWebView.getSettings().setUseWideViewPort(true);
			
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.setVerticalScrollBarEnabled(false);
			
    		mWebView.setWebChromeClient(new WebChromeClient() {
    			public void onProgressChanged(WebView view, int progress) {

    				mActivity.setTitle("Loading...");
    				
    				// Activity progress runs from 0 to 10000, so the WebView's 0 to 100 is
    				// multiplied by 100; for example, 50 becomes 5000, which is halfway.
    				mActivity.setProgress(progress * 100);

    				// At 100 the title changes back from Loading... to the app name.
    				if(progress == 100) {
    					mActivity.setTitle(R.string.app_name);
    				}
    			}
    		});
			
			// Setup button
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(infoClicked);
		}
		else {
			button.setVisibility(View.GONE);
		}
	}
	private OnClickListener infoClicked = new OnClickListener() {
		
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {

			mWebViewContainer.setVisibility(View.VISIBLE);
			
			mWebView.loadDataWithBaseURL("file:///android_asset/", "<html><head><link rel='stylesheet' type='text/css' media='screen' href='css/info_popup.css' /></head><body><div id='copy'>" + channel.getDescription() + "</div></body></html>", "text/html", "utf-8", null);
			// Zero is fully transparent, so the container behind shows through the page.
			mWebView.setBackgroundColor(0);
			
			// setLayerType exists only from Honeycomb on, which is why the version is checked.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			    mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
			}
		}
	};
	
	private void setupShareButton() {
		ImageButton button = (ImageButton)findViewById(R.id.btnChannelDetailShare);
		
		// Only a null share URL hides the button; an empty one still shows it.
		if (channel.getShareURL() == null) {
			button.setVisibility(View.GONE);
		}
		else {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(shareClicked);
		}
	}	
	private OnClickListener shareClicked = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// Share using the default share mechanism
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");

			// The body is the share title, a space, then the share URL; the title on its own also
			// goes in as the subject.
			String shareBody = channel.getShareTitle() + " " + channel.getShareURL();
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, channel.getShareTitle());
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			// Wrapping the intent in a chooser asks the user to pick an app every time.
			startActivity(Intent.createChooser(sharingIntent, "Share via"));
		}
	};
	
	private void setupWebsiteButton() {
		ImageButton button = (ImageButton)findViewById(R.id.btnChannelDetailWebsite);
		String url = channel.getWebsiteURL();
		// Unlike the share button, an empty website URL also hides this button.
		if (url != null && url.length() != 0) {
			// Setup button
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(websiteClicked);
		}
		else {
			button.setVisibility(View.GONE);
		}
	}
	private OnClickListener websiteClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// ACTION_VIEW on the parsed URL lets the system pick an app to open it.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(channel.getWebsiteURL()));
			startActivity(browserIntent);
		}
	};
}
