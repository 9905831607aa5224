package org.zenmetro.live.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.devsmart.android.ui.HorizontalListView;

/**
 * Horizontal list that remembers whether the last touch gesture on it was a drag, so the
 * carousels' cell listeners can ignore the click that ends a scroll.
 */
public class SmoothHorizontalListView extends HorizontalListView {

	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean lastMotionWasDrag = false;

	public SmoothHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The slop is scaled for screen density, so the drag threshold is the same physical
		// distance on every device.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Tracked at dispatch, which sees every event reaching this view even when a child cell
	 * consumes it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			lastMotionWasDrag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the down point. Once past the slop the gesture stays a drag, even if
			// the finger comes back.
			if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop)
				lastMotionWasDrag = true;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/*
	 * True unless the last touch gesture moved past the touch slop; a programmatic click counts.
	 */
	public boolean lastMotionWasClick() {
		return !lastMotionWasDrag;
	}
}
