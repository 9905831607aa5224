/*
 * Hosts an embedded Unity player for a session video. onCreate starts the player and adds its view
 * to the screen's holder. The close button and Back both show a closing overlay and, a second
 * later, quit the player and finish. sendSessionParams packs the video ID and two login cookie
 * values into one bar-separated string and sends it to a Unity object on the UI thread.
 */
package org.zenmetro.live.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.loopj.android.http.PersistentCookieStore;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.zenmetro.live.R;
import org.zenmetro.live.data.object.Video;
import org.zenmetro.live.networking.APINetworking;

public class UnitySessionActivity extends Activity
{
	public static final String VIDEO_INTENT_KEY = "video";
	/**
	 * Names of the cookies that sendSessionParams looks for in the shared API cookie store.
	 */
	private static final String COOKIE_KEY = "ZING";
	private static final String COOKIE_HASH_KEY = "ZINGH";
	
    private UnityPlayer mUnityPlayer;
	private ViewGroup	mClosingSessionOverlay;
	private Activity mActivity;
	private Video video;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		video = (Video) getIntent().getSerializableExtra(VIDEO_INTENT_KEY);
		
		mActivity = this;
		
		mUnityPlayer = new UnityPlayer(this);
		// Mode read from the player's own settings, falling back to 1 when none is stored.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;
		mUnityPlayer.init(glesMode, trueColor8888);

		setContentView(R.layout.unity_session_screen);
		
		FrameLayout	unityPlayerHolder = (FrameLayout) findViewById(R.id.unityPlayerHolder);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		// Index 0 makes the player the first child of the holder, so in a FrameLayout it is drawn
		// beneath any other children of the holder.
		unityPlayerHolder.addView(mUnityPlayer.getView(), 0, lp);
		
		mClosingSessionOverlay = (ViewGroup) findViewById(R.id.unityClosingSessionOverlay);
		mClosingSessionOverlay.setVisibility(View.GONE);
		
		ImageButton closeButton = (ImageButton) findViewById(R.id.unityCloseButton);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				shutDownUnityAndCloseActivity();
			}
		});
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		
		switch (keyCode)
		{
			// Back is consumed here (result stays true) and runs the same shutdown as the close
			// button instead of the default finish.
			case KeyEvent.KEYCODE_BACK:
				shutDownUnityAndCloseActivity();
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}

		return result;
	}
	
	
	private void shutDownUnityAndCloseActivity()
	{
		mClosingSessionOverlay.setVisibility(View.VISIBLE);
		
		// Show the closing overlay, then quit Unity and
		// close the activity after a short delay.
		Handler handler = new Handler();
	    // The 1000 ms delay keeps the overlay on screen before the player is quit and the activity
	    // is finished.
	    handler.postDelayed(new Runnable() 
	    {
	    	public void run()
	    	{
	    	   mUnityPlayer.quit();
	    	   finish();
	    	}
	    }, 1000);
	}
	
	
	public void sendSessionParams()
	{
		runOnUiThread(new Runnable() 
		{ 
			public void run()
			{
				String videoID = ""+video.getVideoID();
				String loginCookieString = "";
				String loginCookieHashString = "";
				PersistentCookieStore cookieStore = APINetworking.getCookieStore();
				List<Cookie> cookies = cookieStore.getCookies();

				// Cookies with other names are ignored. If a name occurs more than once, the last
				// match wins, and an absent cookie leaves its field empty.
				for (int i = 0; i < cookies.size(); i++)
				{
					Cookie cookie = cookies.get(i);

					if (cookie.getName().equals(COOKIE_KEY))
					{
						loginCookieString = cookie.getValue();
					}
					else
					if (cookie.getName().equals(COOKIE_HASH_KEY))
					{
						loginCookieHashString = cookie.getValue();
					}
				}
				
				// For video ID 42 this is "42|" followed by the ZING value, a bar and the ZINGH
				// value; with neither cookie present it is "42||".
				String params = videoID+"|"+loginCookieString+"|"+loginCookieHashString;
				
				UnityPlayer.UnitySendMessage("/Management/SaveLoad", "ReceiveSessionParamsIos", params);
			}
		});
	}
	
	
	public void infoFromUnity(String info)
	{
		Log.i("Info From Unity", info);
	}
}
