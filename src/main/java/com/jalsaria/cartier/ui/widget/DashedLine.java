/*
 * View that draws one grey dashed line, one density-pixel thick, through its vertical centre from
 * edge to edge.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal dashed line across the middle of the view.
 */
public class DashedLine extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mPaint.setColor(0xFFCCCCCC);
		mPaint.setStrokeWidth(density);
		// Dashes of 4 dp followed by gaps of 3 dp, e.g. 8 and 6 pixels at density 2, starting at
		// phase 0.
		mPaint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 3 * density }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, mPaint);
	}
}
