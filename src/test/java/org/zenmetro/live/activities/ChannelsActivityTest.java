/*
 * Opens the channels carousel from a logged-in account and follows it into the channel detail,
 * video detail, share, website and Browse screens, all served by the local API server. Each screen
 * is reached by a programmatic tap whose started intent is then opened or inspected, so intents
 * must be read in the order they were started. Images count as loaded once an ImageView holds a
 * BitmapDrawable, which setting a fetched bitmap produces; placeholders come from resources
 * instead. The last test picks the channel at position 2, whose detail has none of the optional
 * actions.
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
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zenmetro.live.R;
import org.zenmetro.live.TestSupport;
import org.zenmetro.live.data.DataStore;
import org.zenmetro.live.data.object.Channel;
import org.zenmetro.live.data.object.Video;
import org.zenmetro.live.views.VideoCarousel;

@RunWith(RobolectricTestRunner.class)
public class ChannelsActivityTest {

	@Test
	public void aTappedChannelZoomsShowsItsDetailsAndOpensChannelDetail() throws Exception {
		ChannelsActivity channels = openChannels();
		Gallery carousel = (Gallery) channels.findViewById(R.id.channelsCarousel);
		assertEquals(5, carousel.getAdapter().getCount());
		// With five channels the initial selection is the middle index, 2.
		assertEquals(2, carousel.getSelectedItemPosition());

		View overlay = channels.findViewById(R.id.channelCarouselDetail);
		tap(carousel, 2);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The overlay shows the name upper-cased, while the channel object keeps the mixed-case
		// name checked further down.
		assertEquals("TRACK LAB", ((TextView) channels.findViewById(R.id.textChannelCarouselDetailName)).getText().toString());
		assertEquals("Running form", ((TextView) channels.findViewById(R.id.textChannelCarouselDetailDescription)).getText().toString());
		ImageView logo = (ImageView) channels.findViewById(R.id.imgChannelCarouselDetailZoomedLogo);
		TestSupport.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);

		// A tap on the overlay itself dismisses it; a second of looper time lets it fade out.
		overlay.performClick();
		TestSupport.idleFor(1000);
		assertEquals(View.GONE, overlay.getVisibility());

		tap(carousel, 2);
		ChannelDetailActivity detail = TestSupport.tapAndFollow(channels, channels.findViewById(R.id.btnChannelCarouselDetail));
		assertEquals("Track Lab", ((Channel) detail.getIntent().getSerializableExtra(ChannelDetailActivity.CHANNEL_INTENT_KEY)).getName());
	}

	@Test
	public void channelDetailShowsTheChannelAndItsActions() throws Exception {
		ChannelsActivity channels = openChannels();
		Gallery carousel = (Gallery) channels.findViewById(R.id.channelsCarousel);
		// Moves the selection to the first channel so its item is the one tapped.
		carousel.setSelection(0);
		tap(carousel, 0);
		ChannelDetailActivity detail = TestSupport.tapAndFollow(channels, channels.findViewById(R.id.btnChannelCarouselDetail));
		assertEquals("THAMES ROWING", ((TextView) detail.findViewById(R.id.titleBarTextView)).getText().toString());
		TextView featuredName = (TextView) detail.findViewById(R.id.textChannelFeaturedVideoName);
		// The featured video's name is filled in asynchronously, so the test waits for any text
		// first.
		TestSupport.waitFor(() -> featuredName.getText().length() > 0);
		assertEquals("Catch and Drive", featuredName.getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.channelFeaturedNameBar).getVisibility());
		ImageView logo = (ImageView) detail.findViewById(R.id.imgChannelDetailLogo);
		ImageView thumb = (ImageView) detail.findViewById(R.id.imgChannelDetailFeaturedThumb);
		TestSupport.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && thumb.getDrawable() instanceof BitmapDrawable);
		assertEquals(3, ((VideoCarousel) detail.findViewById(R.id.channelFeaturedVideosCarousel)).getAdapter().getCount());

		// Consumes the video detail intent, so the next started activity read below is the share
		// chooser.
		VideoDetailActivity video = TestSupport.tapAndFollow(detail, thumb);
		assertEquals("Catch and Drive", ((Video) video.getIntent().getSerializableExtra(VideoDetailActivity.VIDEO_INTENT_KEY)).getName());

		View info = detail.findViewById(R.id.btnChannelDetailInfo);
		info.performClick();
		View infoContainer = detail.findViewById(R.id.channelDetailInfoContainer);
		assertEquals(View.VISIBLE, infoContainer.getVisibility());
		// The description reaches the WebView as data, which the shadow records for this check.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.channelDetailInfoWebView)).getLastLoadDataWithBaseURL().data
				.contains("Coaching sessions for crews of every level."));
		// The description is the server's markup: it is shown with no script run.
		assertFalse(((WebView) detail.findViewById(R.id.channelDetailInfoWebView)).getSettings().getJavaScriptEnabled());
		// The back key first hides the info container.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, infoContainer.getVisibility());

		detail.findViewById(R.id.btnChannelDetailShare).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent, whose text combines the channel name and its
		// share link.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Thames Rowing on ZenmeTro Live https://rowing.example/share", share.getStringExtra(Intent.EXTRA_TEXT));

		detail.findViewById(R.id.btnChannelDetailWebsite).performClick();
		// The website button starts an activity whose data is the channel's site URL.
		assertEquals("https://rowing.example/", shadowOf(detail).getNextStartedActivity().getDataString());

		BrowseActivity browse = TestSupport.tapAndFollow(detail, detail.findViewById(R.id.btnChannelDetailMore));
		// More opens Browse with the channel itself passed along; Thames Rowing has channel id 1.
		assertEquals(1, ((Channel) browse.getIntent().getSerializableExtra(BrowseActivity.CHANNEL_INTENT_KEY)).getChannelID());
	}

	@Test
	public void aChannelWithoutTheOptionalFieldsHidesTheirActions() throws Exception {
		ChannelsActivity channels = openChannels();
		tap((Gallery) channels.findViewById(R.id.channelsCarousel), 2);
		ChannelDetailActivity detail = TestSupport.tapAndFollow(channels, channels.findViewById(R.id.btnChannelCarouselDetail));
		VideoCarousel videos = (VideoCarousel) detail.findViewById(R.id.channelFeaturedVideosCarousel);
		// Waiting for the featured videos' two columns gives the detail's loading time to run
		// before the hidden states are checked.
		TestSupport.waitFor(() -> videos.getAdapter().getCount() == 2);
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.channelFeaturedNameBar).getVisibility());
		// The large video placeholder remains where a featured thumbnail would be.
		assertEquals(R.drawable.placeholder_video_thumb_lrg,
				shadowOf(((ImageView) detail.findViewById(R.id.imgChannelDetailFeaturedThumb)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, detail.findViewById(R.id.btnChannelDetailInfo).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btnChannelDetailShare).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btnChannelDetailWebsite).getVisibility());
	}

	private static ChannelsActivity openChannels() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		// Keeps the very list object stored at login for the identity check below.
		ArrayList<Channel> fromLogin = DataStore.instance().getAllChannels();
		ChannelsActivity channels = TestSupport.tapAndFollow(account, account.findViewById(R.id.btnMainMenuChannels));
		// The list is loaded again from the API on resume.
		TestSupport.waitFor(() -> DataStore.instance().getAllChannels() != fromLogin);
		TestSupport.idleFor(100);
		return channels;
	}

	/** Taps the carousel item and lets its zoom and the details' fade run to their ends. */
	private static void tap(Gallery carousel, int position) throws Exception {
		TestSupport.idleFor(100);
		// Gallery children are only the visible items, so the adapter position is shifted by the
		// first visible one.
		View item = carousel.getChildAt(position - carousel.getFirstVisiblePosition());
		carousel.performItemClick(item, position, position);
		TestSupport.idleFor(1500);
	}
}
