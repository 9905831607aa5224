/*
 * Stand-in for Vitamio's MediaPlayer: only the quality constant that the app passes to the
 * video view.
 */
package io.vov.vitamio;

public class MediaPlayer {

	public static final int VIDEOQUALITY_HIGH = 16;
}
