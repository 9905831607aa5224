/*
 * Plays a video's URL in a Vitamio VideoView with a media controller, after checking that the
 * Vitamio libraries are ready.
 */
package org.zenmetro.live.activities;

import android.app.Activity;
import android.os.Bundle;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import org.zenmetro.live.R;
import org.zenmetro.live.data.object.Video;

public class VideoSessionActivity extends Activity
{
	public static final String VIDEO_INTENT_KEY = "video";

	private Video video;
	private VideoView	mVideoView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_session_screen);
		
		video = (Video) getIntent().getSerializableExtra(VIDEO_INTENT_KEY);
		
        // If the check fails, onCreate returns with the layout set but no path given to the
        // player.
        if (!LibsChecker.checkVitamioLibs(this))
		{
			return;
		}

		mVideoView = (VideoView) findViewById(R.id.videoPlayerSurface);

		// Expects both the intent's video and its URL to be non-null.
		String videoURL = video.getVideoURL();

		if (videoURL.startsWith("https://"))
		{
			videoURL = "http://"+videoURL.substring(8);
		}

		mVideoView.setVideoPath(videoURL);
		mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
		mVideoView.setMediaController(new MediaController(this));
	}
}
