/*
 * Tests the carousels and the image loader that fills their cells. VideoCarousel stacks videos in
 * columns of up to two rows and rejects three rows. A drag scrolls it without opening anything,
 * while a tap opens the video. ImageLoader shows an already loaded URL at once. A view bound to a
 * new URL keeps that image even when an older load for it finishes later.
 */
package org.zenmetro.live.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenmetro.live.R;
import org.zenmetro.live.TestSupport;
import org.zenmetro.live.activities.MyAccountActivity;
import org.zenmetro.live.activities.VideoDetailActivity;
import org.zenmetro.live.data.DataStore;
import org.zenmetro.live.networking.image.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class CarouselsTest {

	@Test
	public void anOddLastVideoLeavesItsBottomCellHiddenAndOneRowHasNone() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		VideoCarousel sessions = (VideoCarousel) account.findViewById(R.id.sessionsCarousel);
		TestSupport.idleFor(100);
		assertEquals(View.VISIBLE, sessions.getChildAt(0).findViewById(R.id.videoCellBottom).getVisibility());
		// Three videos in two rows fill column 0 and only the top of column 1, whose bottom cell
		// is INVISIBLE so it keeps its space.
		assertEquals(View.INVISIBLE, sessions.getChildAt(1).findViewById(R.id.videoCellBottom).getVisibility());
		ImageView logo = (ImageView) sessions.getChildAt(0).findViewById(R.id.imgVideoCellLogoTop);
		TestSupport.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);

		VideoCarousel oneRow = (VideoCarousel) account.findViewById(R.id.favouritesCarousel);
		// With one row each video gets its own column, so anna's 3 videos give 3.
		oneRow.setNumberOfRows(1);
		oneRow.setVideos(DataStore.instance().getMyVideos());
		assertEquals(3, oneRow.getAdapter().getCount());
		try {
			// Three rows must throw and leave the count at 1. The AssertionError for a missing
			// throw is an Error, not an Exception, so this catch does not swallow it.
			oneRow.setNumberOfRows(3);
			throw new AssertionError("three rows accepted");
		} catch (Exception expected) {
			assertEquals(1, oneRow.getNumberOfRows());
		}
	}

	@Test
	public void aDragScrollsTheCarouselAndOpensNothingWhileATapOpensTheVideo() throws Exception {
		MyAccountActivity account = TestSupport.logIn("anna", "rowing42");
		VideoCarousel sessions = (VideoCarousel) account.findViewById(R.id.sessionsCarousel);
		TestSupport.idleFor(100);
		// A 100-pixel leftward drag in five moves passes the touch slop, so the row scrolls
		// (column 0's left edge goes negative), no click is reported and nothing opens.
		touch(sessions, 200, 50, 100, 50);
		TestSupport.idleFor(100);
		assertFalse(sessions.lastMotionWasClick());
		assertTrue(sessions.getChildAt(0).getLeft() < 0);
		assertNull(shadowOf(account).peekNextStartedActivity());

		// Down and up at the same point never pass the slop, so this counts as a click and opens
		// the video under the finger.
		touch(sessions, 60, 50, 60, 50);
		assertTrue(sessions.lastMotionWasClick());
		TestSupport.idleFor(100);
		assertEquals(VideoDetailActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anImageComesFromTheCacheAndAReboundViewKeepsItsNewestImage() throws Exception {
		String oldUrl = TestSupport.server().getBaseUrl() + "images/old-112233.png";
		String newUrl = TestSupport.server().getBaseUrl() + "images/new-445566.png";
		ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		loader.DisplayImage(newUrl, first);
		// This first load puts newUrl's image where the loader can reuse it.
		TestSupport.waitFor(() -> first.getDrawable() != null);

		// A reused cell: bound to a URL still loading, then to one in the cache, which shows at once.
		ImageView reused = new ImageView(RuntimeEnvironment.getApplication());
		loader.DisplayImage(oldUrl, reused);
		loader.DisplayImage(newUrl, reused);
		// The same Bitmap instance in both views shows that reused got first's loaded image rather
		// than a second copy.
		Bitmap newest = ((BitmapDrawable) first.getDrawable()).getBitmap();
		assertSame(newest, ((BitmapDrawable) reused.getDrawable()).getBitmap());
		ImageView probe = new ImageView(RuntimeEnvironment.getApplication());
		// Polling with a third view until oldUrl's image appears means the old load has finished;
		// reused must still hold the newest bitmap, so the late result was not applied to it.
		TestSupport.waitFor(() -> {
			loader.DisplayImage(oldUrl, probe);
			return probe.getDrawable() != null;
		});
		TestSupport.idleFor(100);
		assertSame(newest, ((BitmapDrawable) reused.getDrawable()).getBitmap());

		ColorDrawable before = new ColorDrawable();
		reused.setImageDrawable(before);
		// A null URL leaves the view's current drawable untouched.
		loader.DisplayImage(null, reused);
		assertSame(before, reused.getDrawable());
	}

	/** A finger put down at one point of the view, moved to another and lifted. */
	private static void touch(View view, float fromX, float fromY, float toX, float toY) {
		// All events share the down time; the five moves come 10 ms apart and step evenly, so 200
		// to 100 gives 180, 160, 140, 120, 100, and the up follows at 60 ms.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int step = 1; step <= 5; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, toX, toY, 0));
	}
}
