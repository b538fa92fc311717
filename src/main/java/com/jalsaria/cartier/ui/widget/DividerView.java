package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Grey band between two blocks, edged by lines of strokeSize pixels: on top and bottom when the
 * orientation is 0 (horizontal), on left and right otherwise.
 */
public class DividerView extends View {

	private int mStrokeSize = 1;
	private int mOrientation;
	private final Paint mPaint = new Paint();

	public DividerView(Context context) {
		super(context);
		setBackgroundColor(0xFFF2F2F2);
		mPaint.setColor(0xFFDDDDDD);
	}

	public void setStrokeSize(int size) {
		mStrokeSize = size;
		invalidate();
	}

	public void setOritentation(int orientation) {
		mOrientation = orientation;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (mOrientation == 0) {
			canvas.drawRect(0, 0, w, mStrokeSize, mPaint);
			canvas.drawRect(0, h - mStrokeSize, w, h, mPaint);
		} else {
			canvas.drawRect(0, 0, mStrokeSize, h, mPaint);
			canvas.drawRect(w - mStrokeSize, 0, w, h, mPaint);
		}
	}
}
