/*
 * Stand-in for Vitamio's VideoView: hands on to Android's own VideoView and keeps the quality
 * that the app asks for.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

	private int videoQuality;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stored here; Vitamio's applies it to decoding.
	 */
	public void setVideoQuality(int quality) {
		videoQuality = quality;
	}
}
