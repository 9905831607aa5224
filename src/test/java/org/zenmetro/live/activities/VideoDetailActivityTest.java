/*
 * Checks the video detail screen for a video with every action (Catch and Drive) and for a video
 * with no notes, related list or share link. That second video is the bottom cell of Catch and
 * Drive's related list. The file also checks the blog's web view. Each screen is reached from the
 * account screen after TestSupport.logIn. openCatchAndDrive waits for the related carousel to fill
 * so that the loaded state is in place before the checks. Back is sent through onKeyDown. The
 * tests rely on it first closing an open notes or related panel, or stepping back in the blog's
 * history, before it leaves the screen.
 */
package org.zenmetro.live.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zenmetro.live.R;
import org.zenmetro.live.TestSupport;
import org.zenmetro.live.networking.APINetworking;
import org.zenmetro.live.views.VideoCarousel;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

	@Test
	public void videoDetailShowsTheVideoAndItsActions() throws Exception {
		VideoDetailActivity detail = openCatchAndDrive();
		// The title bar shows the video's name upper-cased.
		assertEquals("CATCH AND DRIVE", ((TextView) detail.findViewById(R.id.titleBarTextView)).getText().toString());
		ImageView thumb = (ImageView) detail.findViewById(R.id.imgVideoDetailThumb);
		ImageView logo = (ImageView) detail.findViewById(R.id.imgVideoDetailChannelLogo);
		// Images arrive asynchronously; a BitmapDrawable in both views means the thumbnail and the
		// channel logo have both loaded.
		TestSupport.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && logo.getDrawable() instanceof BitmapDrawable);

		View notesContainer = detail.findViewById(R.id.videoDetailNotesContainer);
		detail.findViewById(R.id.btnVideoDetailNotes).performClick();
		assertEquals(View.VISIBLE, notesContainer.getVisibility());
		// The notes are expected in the web view as HTML data, and with JavaScript turned off.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.videoDetailNotesWebView)).getLastLoadDataWithBaseURL().data
				.contains("Keep the blade square at the catch."));
		assertFalse(((WebView) detail.findViewById(R.id.videoDetailNotesWebView)).getSettings().getJavaScriptEnabled());
		// Back closes the notes panel rather than leaving the screen.
		back(detail);
		assertEquals(View.GONE, notesContainer.getVisibility());

		detail.findViewById(R.id.btnVideoDetailShare).performClick();
		// The share button starts a chooser, so the send intent itself is its EXTRA_INTENT; the
		// text is the name, a space, then the link.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Catch and Drive https://rowing.example/v/1", share.getStringExtra(Intent.EXTRA_TEXT));

		View favourite = detail.findViewById(R.id.btnVideoDetailFavourite);
		assertFalse(favourite.isSelected());
		favourite.performClick();
		// The extra 300 ms idle checks that the selected state survives any late reply; the second
		// click unfavourites again for other tests.
		TestSupport.waitFor(() -> favourite.isSelected());
		TestSupport.idleFor(300);
		assertTrue(favourite.isSelected());
		favourite.performClick();
		TestSupport.waitFor(() -> !favourite.isSelected());

		View related = detail.findViewById(R.id.videoDetailRelatedContainer);
		detail.findViewById(R.id.btnVideoDetailRelated).performClick();
		assertEquals(View.VISIBLE, related.getVisibility());
		TestSupport.idleFor(100);
		View column = ((ViewGroup) detail.findViewById(R.id.videoDetailRelatedCarousel)).getChildAt(0);
		// The related video opens in a new detail activity; Back on the original then only closes
		// its related panel.
		VideoDetailActivity recovery = TestSupport.tapAndFollow(detail, column.findViewById(R.id.videoCellTop));
		assertEquals("RECOVERY TIMING", ((TextView) recovery.findViewById(R.id.titleBarTextView)).getText().toString());
		back(detail);
		assertEquals(View.GONE, related.getVisibility());

		// Catch and Drive plays in the Unity session.
		assertEquals(UnitySessionActivity.class, TestSupport.tapAndFollow(detail, detail.findViewById(R.id.btnVideoDetailPlay)).getClass());
	}

	@Test
	public void aVideoWithoutNotesRelatedOrShareHidesThemAndPlaysInTheVideoSession() throws Exception {
		VideoDetailActivity catchAndDrive = openCatchAndDrive();
		catchAndDrive.findViewById(R.id.btnVideoDetailRelated).performClick();
		TestSupport.idleFor(100);
		View column = ((ViewGroup) catchAndDrive.findViewById(R.id.videoDetailRelatedCarousel)).getChildAt(0);
		// The bottom cell of the first related column is the second related video, the one without
		// notes, related list or share link.
		VideoDetailActivity erg = TestSupport.tapAndFollow(catchAndDrive, column.findViewById(R.id.videoCellBottom));
		// The hidden related button is awaited first as the sign that this screen has applied its
		// video, before the other buttons are checked.
		TestSupport.waitFor(() -> erg.findViewById(R.id.btnVideoDetailRelated).getVisibility() == View.GONE);
		assertEquals(View.GONE, erg.findViewById(R.id.btnVideoDetailNotes).getVisibility());
		assertEquals(View.GONE, erg.findViewById(R.id.btnVideoDetailShare).getVisibility());
		assertEquals(VideoSessionActivity.class, TestSupport.tapAndFollow(erg, erg.findViewById(R.id.btnVideoDetailPlay)).getClass());
	}

	@Test
	public void theBlogLoadsItsPageAndBackWalksItsHistoryFirst() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		BlogActivity blog = TestSupport.tapAndFollow(account, account.findViewById(R.id.btnMainMenuBlog));
		WebView web = (WebView) blog.findViewById(R.id.blogWebView);
		assertEquals(APINetworking.getURLForBlog(), shadowOf(web).getLastLoadedUrl());
		// The chrome client's progress callback is driven by hand: below 100 the title reads
		// Loading..., and at 100 it returns to the app name.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals("Loading...", blog.getTitle().toString());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(blog.getString(R.string.app_name), blog.getTitle().toString());

		// The reader follows a link on the blog page.
		shadowOf(web).pushEntryToHistory(APINetworking.getURLForBlog());
		shadowOf(web).pushEntryToHistory(APINetworking.getURLForBlog() + "&post=2");
		// With two history entries the first Back calls goBack once. The next Back must not call
		// it again. Instead it leaves the blog, and either a confirmation dialog or finishing at
		// once is accepted.
		back(blog);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		ShadowAlertDialog.reset();
		back(blog);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != null || blog.isFinishing());
	}

	/**
	 * Logs in, opens Catch and Drive from the first sessions column, and waits until its related
	 * carousel has items.
	 */
	private static VideoDetailActivity openCatchAndDrive() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		TestSupport.idleFor(100);
		View column = ((ViewGroup) account.findViewById(R.id.sessionsCarousel)).getChildAt(0);
		VideoDetailActivity detail = TestSupport.tapAndFollow(account, column.findViewById(R.id.videoCellTop));
		TestSupport.waitFor(() -> ((VideoCarousel) detail.findViewById(R.id.videoDetailRelatedCarousel)).getAdapter().getCount() > 0);
		return detail;
	}

	/**
	 * Back is sent as a key-down straight to the activity's onKeyDown, which is where these
	 * screens handle it.
	 */
	private static void back(BaseAccountActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
