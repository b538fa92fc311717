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
	private Formatter mFormatter;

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

	public void setFormatter(Formatter formatter) {
		mFormatter = formatter;
		showStrings();
	}

	public void setMinValue(int minValue) {
		mPicker.setDisplayedValues(null);
		mPicker.setMinValue(minValue);
		showStrings();
	}

	public void setMaxValue(int maxValue) {
		mPicker.setDisplayedValues(null);
		mPicker.setMaxValue(maxValue);
		showStrings();
	}

	/** NumberPicker shows only digits unless given its displayed values, one per value of the range. */
	private void showStrings() {
		if (mFormatter == null) {
			return;
		}
		String[] strings = new String[mPicker.getMaxValue() - mPicker.getMinValue() + 1];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = mFormatter.format(mPicker.getMinValue() + i);
		}
		mPicker.setDisplayedValues(strings);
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
