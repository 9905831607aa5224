/*
 * Stores the Application instance statically in its constructor, so getApp returns null until the
 * platform creates it.
 */
package org.zenmetro.live;

import android.app.Application;

public class App extends Application {
	public static App sTheApp;
	
	public App(){
		sTheApp = this;
	}
	
	public static App getApp(){
		return sTheApp;
	}
}
