/*
 * Holds two step indices, mLow below mHigh, and from them draws the grey track, the blue selected
 * span, two thumbs and each step's label. Each touch maps the finger to the nearest step: the
 * press chooses a thumb, moves drag it while keeping the two at least one step apart, and lifting
 * the finger notifies the handler.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.jalsaria.cartier.model.ArrayValueMetaData;
import com.jalsaria.cartier.utils.CarInfoUtil;

/**
 * Two-thumb range bar over fixed steps. Type 0 is the price bar, in 万: 0, 3, 5, 10, 20, 30, 50,
 * 100 and open. A user change sends what 1 to the selection handler. The whole range reads as
 * {[""], "不限"}, the same as the unlimited price tag.
 */
public class RangeSelectView extends View {

	private static final String[] PRICE_STEPS = { "0", "3", "5", "10", "20", "30", "50", "100", "" };

	private int mLow;
	private int mHigh;
	/**
	 * -1 when no thumb is held, 0 for the low thumb, 1 for the high one.
	 */
	private int mDragging = -1;
	private Handler mHandler;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	public RangeSelectView(Context context, int type) {
		super(context);
		mHigh = PRICE_STEPS.length - 1;
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSelectionChangeHandler(Handler handler) {
		mHandler = handler;
	}

	public void clearSelection() {
		mLow = 0;
		mHigh = PRICE_STEPS.length - 1;
		invalidate();
	}

	public ArrayValueMetaData getSelection() {
		if (mLow == 0 && mHigh == PRICE_STEPS.length - 1) {
			return new ArrayValueMetaData(new String[] { "" }, "不限");
		}
		// Otherwise both step values go out with a label built from them.
		return new ArrayValueMetaData(new String[] { PRICE_STEPS[mLow], PRICE_STEPS[mHigh] },
				CarInfoUtil.convertPriceLabel(PRICE_STEPS[mLow], PRICE_STEPS[mHigh]));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width takes the spec size; height is 56 dp unless the spec limits it.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize((int) (56 * mDensity), heightMeasureSpec));
	}

	private float stepX(int step) {
		float margin = 16 * mDensity;
		// Steps are spread evenly between 16 dp margins: width 1000 px at density 2 puts step 4 at
		// 32 + 936 × 4 / 8 = 500.
		return margin + (getWidth() - 2 * margin) * step / (PRICE_STEPS.length - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = 20 * mDensity;
		mPaint.setStrokeWidth(4 * mDensity);
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawLine(stepX(0), y, stepX(PRICE_STEPS.length - 1), y, mPaint);
		mPaint.setColor(0xFF0B70CC);
		canvas.drawLine(stepX(mLow), y, stepX(mHigh), y, mPaint);
		canvas.drawCircle(stepX(mLow), y, 9 * mDensity, mPaint);
		canvas.drawCircle(stepX(mHigh), y, 9 * mDensity, mPaint);
		mPaint.setColor(0xFF666666);
		for (int i = 0; i < PRICE_STEPS.length; i++) {
			// The last step is labelled 不限 instead of its value.
			canvas.drawText(i == PRICE_STEPS.length - 1 ? "不限" : PRICE_STEPS[i], stepX(i), y + 26 * mDensity, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int step = 0;
		float best = Float.MAX_VALUE;
		for (int i = 0; i < PRICE_STEPS.length; i++) {
			float d = Math.abs(event.getX() - stepX(i));
			if (d < best) {
				best = d;
				step = i;
			}
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The thumb on the pressed side of the selection's midpoint is taken: with 2 and 6
			// selected, step 3 takes the low thumb and step 4 the high one.
			mDragging = step * 2 < mLow + mHigh ? 0 : 1;
			getParent().requestDisallowInterceptTouchEvent(true);
			// fall through: the pressed step is taken at once
		case MotionEvent.ACTION_MOVE:
			if (mDragging == 0) {
				// Clamping keeps at least one step between the thumbs.
				mLow = Math.min(step, mHigh - 1);
			} else if (mDragging == 1) {
				mHigh = Math.max(step, mLow + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging != -1 && mHandler != null) {
				// Sent after every completed drag, even if the range ended where it started.
				mHandler.sendEmptyMessage(1);
			}
			mDragging = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = -1;
			break;
		}
		// Every event is consumed so later moves and the lift keep arriving here.
		return true;
	}
}
