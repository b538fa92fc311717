package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

/**
 * A wheel of int values shown as the strings its Formatter makes of them, for lists such as bank
 * names or server URLs. The formatter is asked again whenever the range changes.
 */
public class StringDataPicker extends FrameLayout {

	public interface Formatter {
		String format(int value);
	}

	public interface OnValueChangeListener {
		void onValueChange(StringDataPicker picker, int oldVal, int newVal);
	}

	private final NumberPicker mPicker;

	public StringDataPicker(Context context) {
		this(context, null);
	}

	public StringDataPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFFFFFFF);
		mPicker = new NumberPicker(context);
		mPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		mPicker.setWrapSelectorWheel(false);
		addView(mPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setFormatter(final Formatter formatter) {
		mPicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return formatter.format(value);
			}
		});
	}

	public void setMinValue(int minValue) {
		mPicker.setMinValue(minValue);
	}

	public void setMaxValue(int maxValue) {
		mPicker.setMaxValue(maxValue);
	}

	public void setValue(int value) {
		mPicker.setValue(value);
	}

	public int getValue() {
		return mPicker.getValue();
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(StringDataPicker.this, oldVal, newVal);
			}
		});
	}
}
