/*
 * ViewGroup that keeps one child per adapter item and places them in rows. fillViews syncs the
 * children with the adapter on setAdapter and on every data change, reusing the existing child at
 * each index as convertView and trimming extras. onMeasure and onLayout walk the children with the
 * same row-breaking rule, so the measured height matches the rows actually placed.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Lays out an adapter's views in rows and grows to fit them, so it also works inside a ScrollView.
 * As a grid it gives every column the same width; otherwise the items flow left to right at their
 * own width and wrap. colSpace and rowSpace are the gaps in pixels (negative overlaps).
 */
public class FlowGridView extends ViewGroup {

	private BaseAdapter mAdapter;
	private AdapterView.OnItemClickListener mItemClickListener;
	/**
	 * setNumColumns keeps this at least 1, so the cell-width division is never by zero.
	 */
	private int mNumColumns = 1;
	private boolean mIsGridView;
	private int mColSpace;
	private int mRowSpace;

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

	public FlowGridView(Context context) {
		super(context);
	}

	public FlowGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNumColumns(int numColumns) {
		mNumColumns = Math.max(1, numColumns);
		requestLayout();
	}

	public void setIsGridView(boolean isGridView) {
		mIsGridView = isGridView;
		requestLayout();
	}

	public void setColSpace(int colSpace) {
		mColSpace = colSpace;
		requestLayout();
	}

	public void setRowSpace(int rowSpace) {
		mRowSpace = rowSpace;
		requestLayout();
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		fillViews();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	private void fillViews() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			// The child at i is offered as convertView. If the adapter returns another view, it
			// replaces the old one at the same index.
			View child = mAdapter.getView(i, old, this);
			if (child != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(child, i);
			}
			final int position = i;
			// The listener is rebound on every pass so each child reports its current position.
			// The parent argument is passed as null.
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemClickListener != null) {
						mItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
					}
				}
			});
		}
		// Children beyond the new count are dropped from the end.
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int inner = width - getPaddingLeft() - getPaddingRight();
		int x = 0, rowHeight = 0, height = 0, column = 0;
		// Columns share the inner width left after the gaps, e.g. 300 inner pixels, 4 columns and
		// 5-pixel gaps give (300 - 15) / 4 = 71.
		int cellWidth = (inner - mColSpace * (mNumColumns - 1)) / mNumColumns;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (mIsGridView) {
				child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				// A full row is closed before the next child is counted, adding that row's height
				// plus rowSpace.
				if (column == mNumColumns) {
					height += rowHeight + mRowSpace;
					rowHeight = 0;
					column = 0;
				}
				column++;
			} else {
				child.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				// x > 0 is required to wrap, so an item wider than the row still sits alone on its
				// own row instead of forcing an empty one.
				if (x > 0 && x + child.getMeasuredWidth() > inner) {
					height += rowHeight + mRowSpace;
					rowHeight = 0;
					x = 0;
				}
				x += child.getMeasuredWidth() + mColSpace;
			}
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// Adds the last row, which gets no trailing rowSpace.
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int inner = r - l - getPaddingLeft() - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, column = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// Same break rule as onMeasure, with x offset by the left padding. A grid child keeps
			// its measured width, the cell width.
			boolean wrap = mIsGridView ? column == mNumColumns
					: x > getPaddingLeft() && x - getPaddingLeft() + w > inner;
			if (wrap) {
				x = getPaddingLeft();
				y += rowHeight + mRowSpace;
				rowHeight = 0;
				column = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mColSpace;
			rowHeight = Math.max(rowHeight, h);
			column++;
		}
	}
}
