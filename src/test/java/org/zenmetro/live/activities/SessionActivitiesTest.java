/*
 * Follows a video from the account screen into one of two players: VideoSessionActivity, which
 * plays a URL in Vitamio's VideoView, and UnitySessionActivity, which hosts the Unity player.
 * Which one opens depends on the video. Catch and Drive, first in the sessions carousel, opens the
 * Unity session, while Recovery Timing, anna's first favourite, opens the video session. The Unity
 * test checks the messages to and from the player through log output, the session cookies passed
 * to it, and the delayed close behind an overlay.
 */
package org.zenmetro.live.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.zenmetro.live.R;
import org.zenmetro.live.TestSupport;
import org.zenmetro.live.networking.APINetworking;
import org.zenmetro.live.views.VideoCarousel;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

@RunWith(RobolectricTestRunner.class)
public class SessionActivitiesTest {

	@Test
	public void aVideoPlaysItsUrlOverHttpWithAMediaController() throws Exception {
		// Recovery Timing, a type 2 video at an https:// URL.
		VideoDetailActivity detail = playFromFavourites();
		VideoSessionActivity session = TestSupport.tapAndFollow(detail, detail.findViewById(R.id.btnVideoDetailPlay));
		VideoView video = (VideoView) session.findViewById(R.id.videoPlayerSurface);
		// The expected path uses http, so the activity is expected to change the URL's scheme
		// before playing.
		assertEquals("http://media.example/recovery.mp4", shadowOf(video).getVideoPath());
		// The controller is read from VideoView's private field mMediaController by reflection.
		assertTrue(ReflectionHelpers.getField(video, "mMediaController") instanceof MediaController);
	}

	@Test
	public void theUnitySessionGetsTheSessionParamsAndClosesAfterItsOverlay() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		TestSupport.idleFor(100);
		View column = ((ViewGroup) account.findViewById(R.id.sessionsCarousel)).getChildAt(0);
		VideoDetailActivity detail = TestSupport.tapAndFollow(account, column.findViewById(R.id.videoCellTop));
		UnitySessionActivity unity = TestSupport.tapAndFollow(detail, detail.findViewById(R.id.btnVideoDetailPlay));
		assertEquals(1, ((FrameLayout) unity.findViewById(R.id.unityPlayerHolder)).getChildCount());

		// The log is cleared first, so the first UnityPlayer entry is the one sendSessionParams
		// writes.
		ShadowLog.clear();
		unity.sendSessionParams();
		TestSupport.idleFor(50);
		String zing = "", zingh = "";
		// ZING and ZINGH are taken from the cookies the login set; the expected message is the
		// target, the method name, then 1, ZING and ZINGH joined by |.
		for (Cookie cookie : APINetworking.getCookieStore().getCookies()) {
			if (cookie.getName().equals("ZING"))
				zing = cookie.getValue();
			if (cookie.getName().equals("ZINGH"))
				zingh = cookie.getValue();
		}
		// Both values must be present, or the message check below could pass with empty parts.
		assertFalse(zing.isEmpty() || zingh.isEmpty());
		assertEquals("/Management/SaveLoad ReceiveSessionParamsIos 1|" + zing + "|" + zingh,
				ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
		unity.infoFromUnity("scene ready");
		assertEquals("scene ready", ShadowLog.getLogsForTag("Info From Unity").get(0).msg);

		View overlay = unity.findViewById(R.id.unityClosingSessionOverlay);
		assertEquals(View.GONE, overlay.getVisibility());
		unity.findViewById(R.id.unityCloseButton).performClick();
		// The close button only shows the overlay; the activity is expected to finish after about
		// a second, not at once.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertFalse(unity.isFinishing());
		TestSupport.idleFor(1100);
		assertTrue(unity.isFinishing());

		// Back on a second session must take the same overlay-then-finish path as the close
		// button.
		UnitySessionActivity again = TestSupport.tapAndFollow(detail, detail.findViewById(R.id.btnVideoDetailPlay));
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, again.findViewById(R.id.unityClosingSessionOverlay).getVisibility());
		TestSupport.idleFor(1100);
		assertTrue(again.isFinishing());
	}

	/**
	 * Reaches Recovery Timing, anna's first favourite, and waits until its related carousel has
	 * items, which marks the detail as loaded.
	 */
	private static VideoDetailActivity playFromFavourites() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		account.findViewById(R.id.btnMyAccountFavouritesTab).performClick();
		TestSupport.idleFor(100);
		View column = ((ViewGroup) account.findViewById(R.id.favouritesCarousel)).getChildAt(0);
		VideoDetailActivity detail = TestSupport.tapAndFollow(account, column.findViewById(R.id.videoCellTop));
		TestSupport.waitFor(() -> ((VideoCarousel) detail.findViewById(R.id.videoDetailRelatedCarousel)).getAdapter().getCount() > 0);
		return detail;
	}
}
