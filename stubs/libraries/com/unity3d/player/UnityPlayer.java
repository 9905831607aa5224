/*
 * Stand-in for the Unity player, an engine that can't be had here: a plain black view in place
 * of the rendered scene. UnitySendMessage logs the object, method and message it was given, so
 * what the app sends to Unity can be seen.
 */
package com.unity3d.player;

import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer {

	private final FrameLayout view;
	private final Bundle settings = new Bundle();

	public UnityPlayer(ContextWrapper context) {
		view = new FrameLayout(context);
		view.setBackgroundColor(Color.BLACK);
	}

	public Bundle getSettings() {
		return settings;
	}

	/**
	 * Does nothing here; Unity's init starts the engine.
	 */
	public void init(int glesMode, boolean trueColor8888) {
	}

	public View getView() {
		return view;
	}

	/**
	 * Does nothing, where Unity's quit shuts the player down.
	 */
	public void quit() {
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + " " + method + " " + message);
	}
}
