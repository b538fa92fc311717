package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rounded colour swatch with a thin grey outline, so that white shows too.
 */
public class RoundCornerView extends View {

	private int mColor = 0xFFFFFFFF;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public RoundCornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float radius = 4 * density;
		mRect.set(density / 2, density / 2, getWidth() - density / 2, getHeight() - density / 2);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mColor);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(density);
		mPaint.setColor(0xFFCCCCCC);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
	}
}
