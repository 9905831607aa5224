/*
 * Drives the login screen under Robolectric through each outcome: accepted credentials, blank
 * fields, a password the server rejects, a server that does not answer, and the register and
 * forgotten-password buttons. Each test starts a LoginActivity with TestSupport.startLogin and
 * submits through TestSupport.submitLogin. It then checks the fields, the dialogs, the toasts or
 * the next started intent. The accepted case also reads the DataStore singleton, and its expected
 * counts are those of the server's data for the account anna.
 */
package org.zenmetro.live.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zenmetro.live.R;
import org.zenmetro.live.TestSupport;
import org.zenmetro.live.data.DataStore;
import org.zenmetro.live.networking.APINetworking;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void goodCredentialsStoreTheAccountAndOpenMyAccount() throws Exception {
		LoginActivity login = TestSupport.startLogin();
		TestSupport.idleFor(4000);
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginScreen).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.loginLogo).getVisibility());

		TestSupport.submitLogin(login, "anna", "rowing42");
		// peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity check of
		// the MyAccountActivity target further down can still take it.
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		// After a successful login both fields are expected to be emptied.
		assertEquals("", ((EditText) login.findViewById(R.id.usernameField)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.passwordField)).getText().toString());
		DataStore ds = DataStore.instance();
		// These expected counts and names are anna's data: 3 videos, 1 favourite, 2 history
		// entries, a first channel and a first playlist with known names, and 5 channels in all.
		assertEquals(3, ds.getMyVideos().size());
		assertEquals("Thames Rowing", ds.getMyChannels().get(0).getName());
		assertEquals(1, ds.getMyFavourites().size());
		assertEquals(2, ds.getMyHistory().size());
		assertEquals("Race Week", ds.getMyPlaylists().get(0).getName());
		assertEquals(5, ds.getAllChannels().size());
		assertEquals(MyAccountActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Once it has started the account screen, the login activity is expected to be finishing.
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyFieldsShowTheirErrorsAndSendNothing() throws Exception {
		LoginActivity login = TestSupport.startLogin();
		TestSupport.submitLogin(login, "", "");
		TestSupport.idleFor(500);
		assertEquals("Please enter your ZenmeTro Live username", ((EditText) login.findViewById(R.id.usernameField)).getError().toString());
		assertEquals("Please enter your password", ((EditText) login.findViewById(R.id.passwordField)).getError().toString());
		// A request in flight would have disabled the button in onStart.
		assertTrue(login.findViewById(R.id.loginButton).isEnabled());

		// A username alone still fails on the password, and neither attempt may start another
		// screen.
		TestSupport.submitLogin(login, "anna", "");
		TestSupport.idleFor(500);
		assertEquals("Please enter your password", ((EditText) login.findViewById(R.id.passwordField)).getError().toString());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersFirstError() throws Exception {
		LoginActivity login = TestSupport.startLogin();
		// reset drops dialogs left from earlier tests, so the wait below can only be satisfied by
		// a dialog this submit shows.
		ShadowAlertDialog.reset();
		TestSupport.submitLogin(login, "anna", "wrong");
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The alert must carry the server's first error message for this login.
		assertEquals("The username or password you entered is incorrect",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void noAnswerShowsTheRequestFailedToast() throws Exception {
		LoginActivity login = TestSupport.startLogin();
		// With the server stopped the request gets no answer; the finally block restarts it so
		// later tests in the same run can still reach it.
		TestSupport.server().stop();
		try {
			TestSupport.submitLogin(login, "anna", "rowing42");
			TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(login.getString(R.string.error_request_failed), ShadowToast.getTextOfLatestToast());
		} finally {
			TestSupport.restartServer();
		}
	}

	@Test
	public void registerAndForgottenPasswordOpenTheirPagesInTheBrowser() throws Exception {
		LoginActivity login = TestSupport.startLogin();
		login.findViewById(R.id.registerButton).performClick();
		Intent register = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, register.getAction());
		// Each button starts an ACTION_VIEW intent whose data is exactly the URL APINetworking
		// builds for that page.
		assertEquals(APINetworking.getURLForCreateAccount(), register.getDataString());
		login.findViewById(R.id.forgottenPasswordButton).performClick();
		assertEquals(APINetworking.getURLForForgottenPassword(), shadowOf(login).getNextStartedActivity().getDataString());
	}
}
