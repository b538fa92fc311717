/*
 * Draws the 27 labels, A to Z then "#", in equal rows over the view's height, and maps a touch's y
 * to a row by the same division, so the row under the finger is the row drawn there. mChoose links
 * the two: onTouchEvent sets it and onDraw paints that row in the highlight colour.
 */
package com.jalsaria.cartier.ui.widget.sectionsortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A-Z index. Touching or dragging over it picks the letter under the finger, shows it in
 * the TextView given to setTextView and reports it to the listener; the TextView hides again on
 * release.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextView;
	/**
	 * Index of the highlighted row, or -1 for none.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Scaled pixels, so the letters follow the user's font size setting.
		mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? 0xFF0B70CC : 0xFF666666);
			// The baseline at three quarters of the cell puts the letter roughly in its middle; a
			// height of 540 gives cells of 20, so "B" sits at y 35.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.75f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With height 540, y 100 gives 100 / 540 * 27 = 5, which is "F"; a finger dragged above or
		// below the view falls outside 0 to 26 and is clamped to "A" or "#".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			setBackgroundColor(0x00000000);
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(0x22000000);
			// The listener fires only when the row changes, so moving within one letter reports it
			// once.
			if (index != mChoose) {
				mChoose = index;
				if (mTextView != null) {
					mTextView.setText(LETTERS[index]);
					mTextView.setVisibility(View.VISIBLE);
				}
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			break;
		}
		invalidate();
		// Returning true claims the gesture, so the later move and up events come to this view.
		return true;
	}
}
