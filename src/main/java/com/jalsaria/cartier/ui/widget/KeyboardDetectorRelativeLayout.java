package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that reads the soft keyboard from its own height: a shrink of more than a quarter of
 * the tallest height seen means the keyboard is shown, growing back means it is hidden. Every
 * height change is also reported as a possible keyboard change, with the height difference.
 */
public class KeyboardDetectorRelativeLayout extends RelativeLayout {

	public interface OnSoftKeyboardListener {
		void onShown(int keyboardHeight);

		void onHidden();

		void onMeasureFinished();

		void onKeyboardMayChanged(int keyboardHeight);
	}

	private OnSoftKeyboardListener mListener;
	private int mMaxHeight;
	private int mLastHeight;
	private boolean mShown;

	public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (mListener != null && mLastHeight != 0 && height != mLastHeight) {
			mListener.onKeyboardMayChanged(Math.abs(mLastHeight - height));
			if (mMaxHeight - height > mMaxHeight / 4) {
				if (!mShown) {
					mShown = true;
					mListener.onShown(mMaxHeight - height);
				}
			} else if (mShown) {
				mShown = false;
				mListener.onHidden();
			}
		}
		mLastHeight = height;
		mMaxHeight = Math.max(mMaxHeight, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mListener != null) {
			mListener.onMeasureFinished();
		}
	}
}
