/*
 * AdapterView that keeps one child per adapter item, each measured at its natural width, placed
 * side by side and shifted left by mOffset. Dragging changes mOffset through scrollToOffset, which
 * clamps it and re-lays out every child, and onLayout calls it too. onInterceptTouchEvent feeds
 * events to the GestureDetector and takes the gesture once a horizontal scroll starts.
 * onTouchEvent sets mSelfTouch on ACTION_DOWN, meaning no child handled the down, and the tap and
 * long-press callbacks act only when that flag is set.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right and scrolled sideways by dragging. Every item gets a view, handed
 * back to the adapter as convertView when the data change. Taps and long presses on an item reach
 * the item listeners unless a clickable view inside the item took the touch.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Pixels scrolled from the left, kept between 0 and the total child width minus the view
	 * width.
	 */
	private int mOffset;
	/**
	 * True only when the ACTION_DOWN reached this view's own onTouchEvent.
	 */
	private boolean mSelfTouch;
	/**
	 * Set once a drag goes horizontal, and kept until the next ACTION_DOWN.
	 */
	private boolean mScrolling;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector go on to report scroll, tap and
				// long-press events.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Until scrolling starts, a mostly vertical move is ignored, e.g. 3 pixels across
				// and 10 down. Once it has started, any move scrolls.
				if (!mScrolling && Math.abs(distanceX) < Math.abs(distanceY)) {
					return false;
				}
				mScrolling = true;
				// distanceX is positive when the finger moves left, which raises the offset and
				// brings later items into view.
				scrollToOffset(mOffset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int position = positionAt(e);
				if (mSelfTouch && position >= 0) {
					performItemClick(getChildAt(position), position, mAdapter.getItemId(position));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int position = positionAt(e);
				OnItemLongClickListener listener = getOnItemLongClickListener();
				if (mSelfTouch && position >= 0 && listener != null) {
					listener.onItemLongClick(HorizontalListView.this, getChildAt(position), position,
							mAdapter.getItemId(position));
				}
			}
		});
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
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// Old children are dropped and the offset reset, so a new adapter starts at the left edge.
		removeAllViewsInLayout();
		mOffset = 0;
		fillViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillViews() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = mAdapter.getView(i, old, this);
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// A child without params gets wrap-content width and match-parent height.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout skips a layout request per child; the single requestLayout after
				// the loop covers them all.
				addViewInLayout(child, i, params, true);
			}
		}
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		// An exact height is passed on to the children. Otherwise they measure unconstrained, and
		// the tallest sets this view's height.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? heightMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		scrollToOffset(mOffset);
	}

	private void scrollToOffset(int offset) {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// Total 1500 in a 1000-pixel view caps the offset at 500. When the content is narrower
		// than the view, the bound is negative and the max clamps it to 0.
		mOffset = Math.max(0, Math.min(offset, total - getWidth()));
		int x = getPaddingLeft() - mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		invalidate();
	}

	private int positionAt(MotionEvent e) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child bounds already include the scroll shift, so the event's x compares directly.
			// Only x is tested.
			if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mSelfTouch = false;
			mScrolling = false;
		}
		mGesture.onTouchEvent(ev);
		// Returning true once a horizontal scroll has started takes the rest of the gesture from
		// the child.
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// No child took the touch, so a tap here is an item tap.
			mSelfTouch = true;
		} else {
			// The down already went through the detector in onInterceptTouchEvent, so only later
			// events are fed here, which keeps the detector from seeing the down twice.
			mGesture.onTouchEvent(ev);
		}
		return true;
	}
}
