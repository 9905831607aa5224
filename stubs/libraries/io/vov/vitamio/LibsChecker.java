/*
 * Stand-in for Vitamio's LibsChecker (Vitamio, a native video library, can't be had here). The
 * stand-in plays through Android's own video view, so it has no native libraries to unpack.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	/**
	 * Always true; Vitamio's gives false until its libraries are ready.
	 */
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
