/*
 * Exercises the account screen reached through TestSupport.logIn. It covers the five tabs and
 * their carousels, and opening videos, channels and playlists from carousel cells. It also covers
 * the refresh on resume, the sliding main menu, logout through the overflow menu or Back, the
 * expired-session alert, and a second login in the same run. TABS, HOLDERS and CAROUSELS are
 * parallel arrays, so index t names a tab button, the view the flipper shows for it and the
 * carousel inside that view. The expected data comes from two accounts: anna, who has content in
 * every tab, and ben, who has none.
 */
package org.zenmetro.live.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.zenmetro.live.R;
import org.zenmetro.live.TestSupport;
import org.zenmetro.live.data.DataStore;
import org.zenmetro.live.data.object.Channel;
import org.zenmetro.live.data.object.Playlist;
import org.zenmetro.live.data.object.Video;
import org.zenmetro.live.networking.APINetworking;
import org.zenmetro.live.views.MenuSlidingDrawer;
import org.zenmetro.live.views.VideoCarousel;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

	/**
	 * Entry t of each of the three arrays belongs to the same tab, in the order videos, channels,
	 * favourites, history, playlists; reordering one array without the others breaks every loop
	 * below.
	 */
	private static final int[] TABS = { R.id.btnMyAccountVideosTab, R.id.btnMyAccountChannelsTab,
			R.id.btnMyAccountFavouritesTab, R.id.btnMyAccountHistoryTab, R.id.btnMyAccountPlaylistsTab };
	private static final int[] HOLDERS = { R.id.myAccountSessionsTabContent, R.id.myAccountChannelsTabContent,
			R.id.myAccountFavouritesTabContent, R.id.myAccountHistoryTabContent, R.id.myAccountPlaylistsTabContent };
	private static final int[] CAROUSELS = { R.id.sessionsCarousel, R.id.myChannelsCarousel,
			R.id.favouritesCarousel, R.id.historyCarousel, R.id.myPlaylistsCarousel };

	@Test
	public void tabsShowTheUsersListsAndTheirItemsOpenTheirScreens() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		ViewFlipper flipper = (ViewFlipper) account.findViewById(R.id.carouselTabContent);
		assertEquals(0, flipper.getDisplayedChild());
		assertTrue(account.findViewById(TABS[0]).isSelected());
		// Adapter counts are columns, not items: video carousels stack up to two videos per
		// column, so anna's 3 sessions give 2, her 1 favourite gives 1 and her 2 history entries
		// give 1.
		int[] columns = { 2, 2, 1, 1, 2 };
		for (int t = 0; t < TABS.length; t++) {
			account.findViewById(TABS[t]).performClick();
			// A tab click must flip to that tab's holder and leave only its own button selected.
			assertEquals(account.findViewById(HOLDERS[t]), flipper.getCurrentView());
			for (int other = 0; other < TABS.length; other++)
				assertEquals(other == t, account.findViewById(TABS[other]).isSelected());
			ViewGroup holder = (ViewGroup) account.findViewById(HOLDERS[t]);
			assertEquals(View.VISIBLE, holder.findViewById(CAROUSELS[t]).getVisibility());
			// With content the carousel shows and the holder's no-content view is gone; the
			// empty-lists test checks the reverse.
			assertEquals(View.GONE, holder.findViewById(R.id.myAccountTabNoContent).getVisibility());
			assertEquals(columns[t], ((android.widget.AdapterView<?>) holder.findViewById(CAROUSELS[t])).getAdapter().getCount());
		}

		account.findViewById(TABS[0]).performClick();
		View session = cell(account, R.id.sessionsCarousel).findViewById(R.id.videoCellTop);
		// The explicit type argument sets what tapAndFollow returns; the tapped video travels to
		// the detail screen as a Serializable intent extra.
		Video video = (Video) TestSupport.<VideoDetailActivity>tapAndFollow(account, session).getIntent().getSerializableExtra(VideoDetailActivity.VIDEO_INTENT_KEY);
		assertEquals("Catch and Drive", video.getName());

		account.findViewById(TABS[1]).performClick();
		View channelCell = cell(account, R.id.myChannelsCarousel);
		// A channel cell has two targets: the content button opens BrowseActivity and the info
		// button opens ChannelDetailActivity, and both must carry the same Channel.
		BrowseActivity browse = TestSupport.tapAndFollow(account, channelCell.findViewById(R.id.btnMyChannelsCarouselItemContent));
		assertEquals("Thames Rowing", ((Channel) browse.getIntent().getSerializableExtra(BrowseActivity.CHANNEL_INTENT_KEY)).getName());
		ChannelDetailActivity detail = TestSupport.tapAndFollow(account, channelCell.findViewById(R.id.btnMyChannelsCarouselItemInfo));
		assertEquals("Thames Rowing", ((Channel) detail.getIntent().getSerializableExtra(ChannelDetailActivity.CHANNEL_INTENT_KEY)).getName());

		account.findViewById(TABS[4]).performClick();
		PlaylistActivity playlist = TestSupport.tapAndFollow(account, cell(account, R.id.myPlaylistsCarousel).findViewById(R.id.playlistCell));
		assertEquals("Race Week", ((Playlist) playlist.getIntent().getSerializableExtra(PlaylistActivity.PLAYLIST_INTENT_KEY)).getName());
	}

	@Test
	public void emptyListsShowTheNoContentViewInEachTab() throws Exception {
		// ben has nothing in any list, so every tab must hide its carousel and show its no-content
		// view.
		MyAccountActivity account = TestSupport.logIn("ben", "cycling7");
		for (int t = 0; t < TABS.length; t++) {
			ViewGroup holder = (ViewGroup) account.findViewById(HOLDERS[t]);
			assertEquals(View.GONE, holder.findViewById(CAROUSELS[t]).getVisibility());
			assertEquals(View.VISIBLE, holder.findViewById(R.id.myAccountTabNoContent).getVisibility());
		}
	}

	@Test
	public void resumeRefreshesTheTabsFromTheOverview() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		account.findViewById(TABS[0]).performClick();
		VideoDetailActivity detail = TestSupport.tapAndFollow(account, cell(account, R.id.sessionsCarousel).findViewById(R.id.videoCellTop));
		View favourite = detail.findViewById(R.id.btnVideoDetailFavourite);
		// The wait accepts the store still holding the single favourite loaded at login; only the
		// refresh after resume may raise it to 2, and two videos still fit in one column.
		favourite.performClick();
		TestSupport.waitFor(() -> DataStore.instance().getMyFavourites().size() == 1 && favourite.isSelected());
		try {
			TestSupport.idleFor(300);
			// onPause then onResume are called by hand to run the resume refresh without leaving
			// the screen.
			account.onPause();
			account.onResume();
			TestSupport.waitFor(() -> DataStore.instance().getMyFavourites().size() == 2);
			VideoCarousel favourites = (VideoCarousel) account.findViewById(R.id.favouritesCarousel);
			assertEquals(1, favourites.getAdapter().getCount());
		} finally {
			favourite.performClick();
			TestSupport.waitFor(() -> !favourite.isSelected());
		}
	}

	@Test
	public void theMenuOpensEachScreenAndMarksTheCurrentOne() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		MenuSlidingDrawer drawer = (MenuSlidingDrawer) account.findViewById(R.id.slidingMainMenu);
		assertTrue(account.findViewById(R.id.btnMainMenuMyAccount).isSelected());
		// The drawer is opened directly rather than by a drag, so only the close button's path is
		// checked.
		drawer.open();
		account.findViewById(R.id.btnMenuSliderClose).performClick();
		TestSupport.idleFor(1000);
		assertFalse(drawer.isOpened());

		int[] buttons = { R.id.btnMainMenuChannels, R.id.btnMainMenuBrowseContent, R.id.btnMainMenuBlog, R.id.btnMainMenuMyAccount };
		Class<?>[] screens = { ChannelsActivity.class, BrowseActivity.class, BlogActivity.class, MyAccountActivity.class };
		// Each menu tap is made on the screen the previous tap opened: the walk goes channels,
		// browse, blog and back to the account screen, and on each screen only its own menu button
		// may be selected.
		BaseAccountActivity current = account;
		for (int i = 0; i < buttons.length; i++) {
			BaseAccountActivity next = TestSupport.tapAndFollow(current, current.findViewById(buttons[i]));
			assertEquals(screens[i], next.getClass());
			for (int b : buttons)
				assertEquals(b == buttons[i], next.findViewById(b).isSelected());
			current = next;
		}
		// The current screen's own button opens nothing.
		current.findViewById(R.id.btnMainMenuMyAccount).performClick();
		assertNull(shadowOf(current).peekNextStartedActivity());
	}

	@Test
	public void logoutAsksThenClearsTheSessionAndReturnsToLogin() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		// Logout from the action bar's overflow menu.
		ArrayList<View> overflow = new ArrayList<>();
		// The overflow button is found by its content description; the list it pops up is read
		// from Robolectric's latest popup window.
		account.getWindow().getDecorView().findViewsWithText(overflow, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		overflow.get(0).performClick();
		TestSupport.idleFor(100);
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("Logout", items.getAdapter().getItem(0).toString());
		items.performItemClick(items.getChildAt(0), 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Answering no must change nothing: the store keeps 3 videos, the cookies remain and the
		// screen stays open.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idleFor(100);
		assertEquals(3, DataStore.instance().getMyVideos().size());
		assertFalse(APINetworking.getCookieStore().getCookies().isEmpty());
		assertFalse(account.isFinishing());

		ShadowAlertDialog.reset();
		// Back on the account screen asks the same question; answering yes nulls the store's
		// lists, empties the cookie store and finishes the screen.
		account.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleFor(100);
		assertNull(DataStore.instance().getMyVideos());
		assertTrue(APINetworking.getCookieStore().getCookies().isEmpty());
		assertTrue(account.isFinishing());
		// follow is used twice: the first activity started is a MyAccountActivity that is already
		// finishing, and the activity that one starts is LoginActivity.
		MyAccountActivity finishing = TestSupport.follow(account);
		assertTrue(finishing.isFinishing());
		assertEquals(LoginActivity.class, TestSupport.follow(finishing).getClass());
	}

	@Test
	public void anExpiredSessionShowsTheAlertWhoseOkLogsOut() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		// The test relies on the restarted server no longer accepting the login's session, so the
		// refresh on resume is answered as expired.
		TestSupport.restartServer();
		ShadowAlertDialog.reset();
		account.onPause();
		account.onResume();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = null;
		// Other dialogs may be showing too, so the alert is chosen by its message rather than
		// taken as the latest one.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (shadowOf((AlertDialog) dialog).getMessage().toString().equals("Your session has expired. Please log in again"))
				alert = (AlertDialog) dialog;
		// If no dialog carried that message, alert is still null here and the test fails with a
		// NullPointerException.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleFor(100);
		assertNull(DataStore.instance().getMyVideos());
		assertTrue(account.isFinishing());
	}

	@Test
	public void everyScreenOpensAgainAfterASecondLogin() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		BrowseActivity browse = TestSupport.tapAndFollow(account, account.findViewById(R.id.btnMainMenuBrowseContent));
		// The first visit waits for the browse data, then logs out from the browse screen; the
		// second visit must load the filter channels again into a store that logout emptied.
		TestSupport.waitFor(() -> DataStore.instance().getAllVideos().size() > 0);
		browse.performLogout();
		TestSupport.follow(browse);

		account = TestSupport.logIn("anna", "rowing42");
		browse = TestSupport.tapAndFollow(account, account.findViewById(R.id.btnMainMenuBrowseContent));
		TestSupport.waitFor(() -> DataStore.instance().getFilterChannels().size() > 0);
		assertEquals(BrowseActivity.class, browse.getClass());
	}

	/** The first column of a carousel, once the looper has laid it out. */
	private static View cell(MyAccountActivity account, int carouselId) throws Exception {
		// The idle lets the carousel lay out its children; with no scroll, child 0 is the leftmost
		// column.
		TestSupport.idleFor(100);
		return ((ViewGroup) account.findViewById(carouselId)).getChildAt(0);
	}
}
