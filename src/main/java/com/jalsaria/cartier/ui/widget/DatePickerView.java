/*
 * View built in code: a row with the title and a 确定 button above a year picker and a month picker.
 * The year runs from 1990 to ten years past the current year and starts at the current year, and
 * the month starts at the current month. Pressing the button sends message 0 with the picker
 * values when a handler is set; otherwise nothing is sent.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Year and month picker under a title. Confirming sends a message with arg1 = year and arg2 =
 * month (1-12) to the handler.
 */
public class DatePickerView extends LinearLayout {

	private final TextView mTitle;
	private final NumberPicker mYear;
	private final NumberPicker mMonth;
	private Handler mHandler;

	public DatePickerView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFFFFFFF);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		Calendar now = Calendar.getInstance();

		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER_VERTICAL);
		mTitle = new TextView(context);
		mTitle.setTextColor(0xFF333333);
		// Zero width with weight 1 lets the title take whatever space the button leaves.
		top.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button confirm = new Button(context);
		confirm.setText("确定");
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.sendMessage(mHandler.obtainMessage(0, mYear.getValue(), mMonth.getValue()));
				}
			}
		});
		top.addView(confirm);
		addView(top);

		LinearLayout pickers = new LinearLayout(context);
		pickers.setGravity(Gravity.CENTER);
		mYear = picker(context, 1990, now.get(Calendar.YEAR) + 10, now.get(Calendar.YEAR), "年");
		// Calendar.MONTH counts from zero, so adding one gives 1-12 to match the picker range.
		mMonth = picker(context, 1, 12, now.get(Calendar.MONTH) + 1, "月");
		pickers.addView(mYear);
		pickers.addView(mMonth);
		addView(pickers);
	}

	private static NumberPicker picker(Context context, int min, int max, int value, final String unit) {
		NumberPicker picker = new NumberPicker(context);
		// Blocking descendant focus keeps the picker's edit field from taking focus and opening
		// the keyboard.
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int v) {
				// Each value shows with its unit, e.g. 5 with "月" shows as "5月".
				return v + unit;
			}
		});
		return picker;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}
}
