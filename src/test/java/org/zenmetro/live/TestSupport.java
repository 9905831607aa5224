package org.zenmetro.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.zenmetro.live.activities.LoginActivity;
import org.zenmetro.live.server.ApiServer;

/** Starts the API server replacement once per JVM and walks the app as a user would. */
public class TestSupport {

	/**
	 * One server per JVM, shared by every test class run in it.
	 */
	private static ApiServer server;

	/** Starts the server (once) and points the app's base URL at it. */
	public static synchronized ApiServer server() throws Exception {
		if (server == null) {
			// With 0 the port comes from the server; restartServer() reuses whatever getPort()
			// reports.
			server = ApiServer.start(0);
			// Set only once. Every later server must keep this port, or the app would call an
			// address nothing listens on.
			System.setProperty("zenmetro.api.base_url", server.getBaseUrl());
		}
		return server;
	}

	/** Starts a fresh server on the same port: it knows none of the earlier sessions. */
	public static synchronized void restartServer() throws Exception {
		// server() first starts a server if none runs yet. The port is read before stopping.
		int port = server().getPort();
		server.stop();
		server = ApiServer.start(port);
	}

	/** Runs the main looper until the condition holds, for at most twenty seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time, not looper time, so background fetches count against
		// it.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			// Each round advances the looper 50 ms and sleeps 10 ms of real time, letting worker
			// threads post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Advances the main looper's clock, running the animations and delayed work due. */
	public static void idleFor(long millis) throws InterruptedException {
		// Steps of 16 ms, about one frame, with 4 ms of real sleep each. idleFor(4000) takes 250
		// steps and at least one real second.
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(4);
		}
	}

	public static LoginActivity startLogin() throws Exception {
		server();
		// Drops activities started by earlier tests, so logIn waits only on what this login
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Types the credentials and taps Log in on the login screen. */
	public static void submitLogin(Activity login, String username, String password) {
		((EditText) login.findViewById(R.id.usernameField)).setText(username);
		((EditText) login.findViewById(R.id.passwordField)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
	}

	/** Logs in with the credentials and returns the screen that the login opened. */
	public static <T extends Activity> T logIn(String username, String password) throws Exception {
		LoginActivity login = startLogin();
		submitLogin(login, username, password);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return follow(login);
	}

	/** Opens the screen that the activity started, as the system would: one that finishes in onCreate goes no further. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		// Consumes the started intent, so each follow needs a new start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		// A screen that finished in onCreate is returned without being started or resumed.
		if (!controller.get().isFinishing())
			controller.start().postCreate(null).resume().visible();
		return controller.get();
	}

	/** Taps the view, then opens the screen that the tap started. */
	public static <T extends Activity> T tapAndFollow(Activity from, View view) throws Exception {
		view.performClick();
		return follow(from);
	}
}
