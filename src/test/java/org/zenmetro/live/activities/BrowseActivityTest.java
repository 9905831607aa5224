/*
 * Drives the Browse and Playlist screens through a logged-in session against the local API server,
 * checking each screen by its visible text. Every step that starts a server request is followed by
 * a wait on the video count label, since the answer arrives asynchronously on the main looper. The
 * filter test walks the whole selection cycle. It opens the filter panel, picks a channel and a
 * tag, then removes one from the tag list and the other from the selected-filters carousel. Last,
 * it runs two filter passes by hand in a chosen order.
 */
package org.zenmetro.live.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.zenmetro.live.R;
import org.zenmetro.live.TestSupport;
import org.zenmetro.live.data.object.Playlist;
import org.zenmetro.live.views.SelectedFiltersCarousel;
import org.zenmetro.live.views.VideoCarousel;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {

	@Test
	public void filtersNarrowTheVideosToAnyMatchAndRemovingThemWidensIt() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		BrowseActivity browse = TestSupport.tapAndFollow(account, account.findViewById(R.id.btnMainMenuBrowseContent));
		TextView label = (TextView) browse.findViewById(R.id.textTotalVideosLabel);
		TestSupport.waitFor(() -> label.getText().toString().equals("10 videos & sessions"));
		// Ten videos at the carousel's default two rows give ceil(10 / 2) = 5 columns.
		assertEquals(5, ((VideoCarousel) browse.findViewById(R.id.browseVideosCarousel)).getAdapter().getCount());

		browse.findViewById(R.id.btnAddFilters).performClick();
		ListView groups = (ListView) browse.findViewById(R.id.browseTagGroups);
		TestSupport.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 4);
		TestSupport.idleFor(300);
		assertEquals(View.VISIBLE, browse.findViewById(R.id.browseFilterBackground).getVisibility());
		String[] rows = { "Channels", "Sport", "Level", "Focus" };
		for (int i = 0; i < rows.length; i++)
			assertEquals(rows[i], name(groups, i).getText().toString());

		tapRow(groups, 0);
		// The open group row is drawn white and the others near-black, which is how the test tells
		// which group is open.
		assertEquals(0xffffffff, name(groups, 0).getCurrentTextColor());
		assertEquals(0xff010101, name(groups, 1).getCurrentTextColor());
		ListView tags = (ListView) browse.findViewById(R.id.browseTagList);
		assertEquals("Peak Cycling", name(tags, 1).getText().toString());
		tapRow(tags, 1);
		TestSupport.waitFor(() -> label.getText().toString().equals("2 videos & sessions"));
		assertEquals(true, name(tags, 1).isSelected());

		tapRow(groups, 1);
		assertEquals("Running", name(tags, 2).getText().toString());
		tapRow(tags, 2);
		// Videos of channel 2 (4, 5) or with tag 3 (6, 7).
		TestSupport.waitFor(() -> label.getText().toString().equals("4 videos & sessions"));
		SelectedFiltersCarousel selected = (SelectedFiltersCarousel) browse.findViewById(R.id.browseSelectedTagsListView);
		TestSupport.idleFor(100);
		// The later selection is expected first in the carousel: Running was picked after Peak
		// Cycling.
		assertEquals("Running", filterButton(selected, 0).getText().toString());
		assertEquals("Peak Cycling", filterButton(selected, 1).getText().toString());

		tapRow(tags, 2);
		TestSupport.waitFor(() -> label.getText().toString().equals("2 videos & sessions"));
		assertEquals(1, selected.getAdapter().getCount());

		// A programmatic click passes the carousel's drag check because no touch gesture has
		// happened, so this removes Peak Cycling as a tap would.
		filterButton(selected, 0).performClick();
		TestSupport.waitFor(() -> label.getText().toString().equals("10 videos & sessions"));
		assertEquals(0, selected.getAdapter().getCount());

		// A filter pass lists the selection that it was started with, though a tap changes the
		// selection before the pass runs.
		List<Runnable> passes = new ArrayList<>();
		// From here each AsyncTask's background work is stored in the list instead of run, so the
		// two passes can be run one at a time.
		ShadowPausedAsyncTask.overrideExecutor(passes::add);
		// Selects Running and then clears it again, queuing one pass for each selection.
		tapRow(tags, 2);
		tapRow(tags, 2);
		// The first pass was started with Running selected, so it shows Running's two matches even
		// though the selection is already empty.
		passes.get(0).run();
		// Lets the pass's result, posted to the main looper, reach the label.
		TestSupport.idleFor(50);
		assertEquals("2 videos & sessions", label.getText().toString());
		passes.get(1).run();
		TestSupport.idleFor(50);
		assertEquals("10 videos & sessions", label.getText().toString());

		// The back key closes the open filter panel; the half second of looper time covers its
		// closing.
		browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.idleFor(500);
		assertEquals(View.GONE, browse.findViewById(R.id.browseFilterBackground).getVisibility());
	}

	@Test
	public void aChannelItOpensWithStartsSelected() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		account.findViewById(R.id.btnMyAccountChannelsTab).performClick();
		TestSupport.idleFor(100);
		View cell = ((ViewGroup) account.findViewById(R.id.myChannelsCarousel)).getChildAt(0);
		BrowseActivity browse = TestSupport.tapAndFollow(account, cell.findViewById(R.id.btnMyChannelsCarouselItemContent));
		TextView label = (TextView) browse.findViewById(R.id.textTotalVideosLabel);
		// Only the preselected channel's three videos are counted.
		TestSupport.waitFor(() -> label.getText().toString().equals("3 videos & sessions"));
		SelectedFiltersCarousel selected = (SelectedFiltersCarousel) browse.findViewById(R.id.browseSelectedTagsListView);
		assertEquals("Thames Rowing", filterButton(selected, 0).getText().toString());
	}

	@Test
	public void aPlaylistShowsItsVideosWithTheirCount() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		account.findViewById(R.id.btnMyAccountPlaylistsTab).performClick();
		TestSupport.idleFor(100);
		View cell = ((ViewGroup) account.findViewById(R.id.myPlaylistsCarousel)).getChildAt(0);
		PlaylistActivity playlist = TestSupport.tapAndFollow(account, cell.findViewById(R.id.playlistCell));
		assertEquals("RACE WEEK", ((TextView) playlist.findViewById(R.id.titleBarTextView)).getText().toString());
		TextView label = (TextView) playlist.findViewById(R.id.textTotalVideosLabel);
		TestSupport.waitFor(() -> label.getText().toString().equals("3 videos & sessions"));
		// Three videos in two rows give ceil(3 / 2) = 2 columns, the last one half filled.
		assertEquals(2, ((VideoCarousel) playlist.findViewById(R.id.playlistVideosCarousel)).getAdapter().getCount());
	}

	@Test
	public void aPlaylistErrorShowsItsMessageAndNoAnswerTheToast() throws Exception {
		TestSupport.logIn("anna", "rowing42");
		// Playlist id 3 is one the server cannot find, which produces the error dialog.
		Intent intent = new Intent().putExtra(PlaylistActivity.PLAYLIST_INTENT_KEY,
				new Playlist(new JSONObject("{\"playlist_id\":3,\"name\":\"Strength Block\",\"thumb\":\"none\"}")));
		// Clears any earlier dialog so the wait below only passes on the one this screen shows.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(PlaylistActivity.class, intent).setup();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("That playlist could not be found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// With the server stopped the request gets no answer, which the screen reports as a toast
		// instead of a dialog.
		TestSupport.server().stop();
		try {
			Robolectric.buildActivity(PlaylistActivity.class, intent).setup();
			TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("The request failed. Please check your connection and try again.", ShadowToast.getTextOfLatestToast());
		} finally {
			// Restarted on the same port because the app's base URL is set only when the server
			// first starts.
			TestSupport.restartServer();
		}
	}

	/**
	 * Idles first so the list has laid out its rows; the row counts visible children, which
	 * matches the adapter position only while the list shows its top.
	 */
	private static TextView name(ListView list, int row) throws Exception {
		TestSupport.idleFor(50);
		return (TextView) list.getChildAt(row).findViewById(R.id.txtFilterGrouListItemName);
	}

	private static void tapRow(ListView list, int row) throws Exception {
		TestSupport.idleFor(50);
		// The row number serves as both the position and the id passed to the item click listener.
		list.performItemClick(list.getChildAt(row), row, row);
		TestSupport.idleFor(50);
	}

	private static TextView filterButton(SelectedFiltersCarousel carousel, int index) throws Exception {
		TestSupport.idleFor(50);
		return (TextView) carousel.getChildAt(index).findViewById(R.id.btnBrowseSelectedFilter);
	}
}
