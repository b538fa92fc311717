package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView on a rounded rectangle: setBackgroundColor sets the fill, and an outline of the stroke
 * colour and width is drawn when drawOutline is on. Square makes it as wide as it is high. The text
 * is centred unless the caller sets another gravity.
 */
public class RoundCornerTextView extends TextView {

	private int mFillColor = 0xFFFFFFFF;
	private int mStrokeColor = 0xFFFFFFFF;
	private boolean mDrawOutLine = true;
	private int mStrokeWidth = 6;
	private float mRadius = 15;
	private boolean mSquare;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public RoundCornerTextView(Context context) {
		this(context, null);
	}

	public RoundCornerTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setGravity(Gravity.CENTER);
	}

	@Override
	public void setBackgroundColor(int color) {
		mFillColor = color;
		invalidate();
	}

	public void setStrokeColor(int color) {
		mStrokeColor = color;
		invalidate();
	}

	public void setDrawOutLine(boolean drawOutLine) {
		mDrawOutLine = drawOutLine;
		invalidate();
	}

	public void setStrokeWidth(int width) {
		mStrokeWidth = width;
		invalidate();
	}

	public void setRadio(float radius) {
		mRadius = radius;
		invalidate();
	}

	public void setSquare(boolean square) {
		mSquare = square;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mSquare) {
			int side = Math.max(getMeasuredWidth(), getMeasuredHeight());
			setMeasuredDimension(side, side);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mDrawOutLine ? mStrokeWidth / 2f : 0;
		mRect.set(half, half, getWidth() - half, getHeight() - half);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mFillColor);
		canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
		if (mDrawOutLine) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mStrokeWidth);
			mPaint.setColor(mStrokeColor);
			canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
		}
		super.onDraw(canvas);
	}
}
