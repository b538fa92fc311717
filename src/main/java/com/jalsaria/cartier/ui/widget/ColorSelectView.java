/*
 * Custom view that draws colour names, copied from PostCarListString, in rows of six cells, each a
 * filled circle with a border and the name below. A name with no entry in the colour map is filled
 * white, and the selected cell is drawn in blue with a thicker border. A tap that ends on a cell
 * sets mSelected, redraws and sends empty message 0 to the handler, which can then read the choice
 * through getSelectColor. setToPurchaseMode inserts "不限" at index 0, and setToDefaultColor clears
 * the selection.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalsaria.cartier.utils.PostCarListString;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the car colours of PostCarListString, each a swatch over its name. A tap selects the
 * colour and sends a message to the selection handler. Purchase mode puts "不限" first.
 */
public class ColorSelectView extends View {

	private static final int COLUMNS = 6;

	/**
	 * A copy, so inserting "不限" leaves the shared list unchanged.
	 */
	private final List<String> mColors = new ArrayList<String>(PostCarListString.mYanSeListString);
	/**
	 * -1 means nothing is selected; otherwise it is an index into mColors.
	 */
	private int mSelected = -1;
	private Handler mHandler;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	public ColorSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSelectionChangeHandler(Handler handler) {
		mHandler = handler;
	}

	public void setToPurchaseMode() {
		// The contains check stops repeated calls from adding a second entry. mSelected is not
		// shifted by the insert.
		if (!mColors.contains("不限")) {
			mColors.add(0, "不限");
			// requestLayout rather than invalidate, since one more cell can add a row and change
			// the height.
			requestLayout();
		}
	}

	public void setToDefaultColor() {
		mSelected = -1;
		invalidate();
	}

	/**
	 * The selected colour's name, or null when none is selected.
	 */
	public String getSelectColor() {
		return mSelected < 0 ? null : mColors.get(mSelected);
	}

	private float cellHeight() {
		return 56 * mDensity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ceiling division: 13 colours in 6 columns give 3 rows, each 56 dp tall.
		int rows = (mColors.size() + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize((int) (rows * cellHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / (float) COLUMNS;
		float radius = 12 * mDensity;
		for (int i = 0; i < mColors.size(); i++) {
			float cx = cellWidth * (i % COLUMNS + 0.5f);
			// Index 7 sits in column 1 of row 1, so its circle centres 1.5 cell widths across and
			// 18 dp below that row's top.
			float top = cellHeight() * (i / COLUMNS);
			float cy = top + 18 * mDensity;
			Integer color = PostCarListString.mPostCarColorHashMap.get(mColors.get(i));
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(color == null ? 0xFFFFFFFF : color);
			canvas.drawCircle(cx, cy, radius, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth((i == mSelected ? 3 : 1) * mDensity);
			mPaint.setColor(i == mSelected ? 0xFF0B70CC : 0xFFCCCCCC);
			canvas.drawCircle(cx, cy, radius, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(i == mSelected ? 0xFF0B70CC : 0xFF666666);
			canvas.drawText(mColors.get(i), cx, top + 48 * mDensity, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The tap is mapped back to a cell by the same grid. The column check rejects a touch
			// past the right edge, which would otherwise wrap into the next row.
			int column = (int) (event.getX() / (getWidth() / (float) COLUMNS));
			int index = (int) (event.getY() / cellHeight()) * COLUMNS + column;
			if (column < COLUMNS && index >= 0 && index < mColors.size()) {
				mSelected = index;
				invalidate();
				if (mHandler != null) {
					mHandler.sendEmptyMessage(0);
				}
			}
		}
		// Returning true for every event keeps the gesture, so ACTION_UP arrives.
		return true;
	}
}
