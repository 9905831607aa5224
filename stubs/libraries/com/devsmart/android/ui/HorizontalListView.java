/*
 * Stand-in for DevSmart's HorizontalListView, which no package registry serves: an AdapterView
 * that lays the adapter's views out from left to right, scrolls sideways by drag and fling,
 * reuses the views that scroll off, and lays itself out again when the adapter's data changes.
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private boolean mDataChanged = true;
	private boolean mDragging;
	private float mDownX;
	private float mLastX;
	/** Scroll offset of the viewport within the row of items, in pixels. */
	private int mOffsetX;
	/** Adapter position of the first child and the left edge of that child within the row. */
	private int mFirstPosition;
	private int mFirstLeft;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mOffsetX = 0;
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		mOffsetX = 0;
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			mDataChanged = false;
			while (getChildCount() > 0) {
				recycle(0);
			}
			mFirstPosition = 0;
			mFirstLeft = 0;
		}
		fill();
		int x = mFirstLeft - mOffsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/*
	 * Adds the views that the viewport now reaches, drops those it has left, and keeps the offset
	 * between the start and the end of the row.
	 */
	private void fill() {
		int width = getWidth();
		int count = mAdapter.getCount();
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mOffsetX) {
			mFirstLeft += getChildAt(0).getMeasuredWidth();
			mFirstPosition++;
			recycle(0);
		}
		int rowRight = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			if (rowRight >= mOffsetX + width) {
				while (getChildCount() > i) {
					recycle(i);
				}
				break;
			}
			rowRight += getChildAt(i).getMeasuredWidth();
		}
		if (getChildCount() == 0) {
			mFirstPosition = Math.min(mFirstPosition, count);
			rowRight = mFirstLeft;
		}
		while (mFirstLeft > mOffsetX && mFirstPosition > 0) {
			mFirstPosition--;
			mFirstLeft -= addItemView(mFirstPosition, 0);
		}
		int nextPosition = mFirstPosition + getChildCount();
		while (rowRight < mOffsetX + width && nextPosition < count) {
			rowRight += addItemView(nextPosition++, -1);
		}
		int maxOffset = nextPosition >= count ? Math.max(0, rowRight - width) : Integer.MAX_VALUE;
		int clamped = Math.max(0, Math.min(mOffsetX, maxOffset));
		if (clamped != mOffsetX) {
			mOffsetX = clamped;
			mScroller.forceFinished(true);
			fill();
		}
	}

	private int addItemView(int position, int index) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(params.height > 0 ? params.height : getHeight(),
				params.height == LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
		child.measure(widthSpec, heightSpec);
		return child.getMeasuredWidth();
	}

	private void recycle(int index) {
		mRecycled.add(getChildAt(index));
		removeViewInLayout(getChildAt(index));
	}

	private void scrollRowBy(int dx) {
		mOffsetX += dx;
		requestLayout();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollRowBy(mScroller.getCurrX() - mOffsetX);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		}
		return mDragging;
	}

	/**
	 * DevSmart's HorizontalListView turns a single tap into onItemClick and onItemSelected
	 * callbacks through a GestureDetector; this stub calls neither listener, so a tap only reaches
	 * the child view under the finger.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				scrollRowBy((int) (mLastX - ev.getX()));
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				mScroller.fling(mOffsetX, 0, (int) -mVelocityTracker.getXVelocity(), 0, 0, Integer.MAX_VALUE, 0, 0);
				postInvalidateOnAnimation();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mVelocityTracker.clear();
			break;
		}
		return true;
	}

	private void track(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}
}
