/*
 * Boots the app in Robolectric against the local API server and saves a picture of the first
 * screen a user reaches. The launcher activity is resolved through the package manager, set up and
 * given four seconds of main-looper time. With a username property it fills the login form and
 * waits up to twenty seconds for either a started screen or an alert. It follows only a started
 * screen, so a rejected login leaves the login screen as the one captured.
 */
package org.zenmetro.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: mvn -q test -Dtest=Launch [-Dusername=... -Dpassword=...]. Starts the API server
 * replacement, launches the manifest's launcher activity, logs in when given credentials, then
 * prints which screen shows and saves its screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		TestSupport.server();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(type, launcher).setup().get();
		TestSupport.idleFor(4000);
		String username = System.getProperty("username", "");
		if (!username.isEmpty()) {
			// Copied into a variable that is never reassigned so the lambdas below can capture it,
			// since shown changes later.
			Activity login = shown;
			TestSupport.submitLogin(login, username, System.getProperty("password", ""));
			TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
			if (shadowOf(login).peekNextStartedActivity() != null) {
				shown = TestSupport.follow(login);
				TestSupport.waitFor(() -> true);
				TestSupport.idleFor(2000);
			}
		}
		View decor = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/" + shown.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing " + shown.getClass().getSimpleName() + " (screenshot " + file + ")");
	}
}
