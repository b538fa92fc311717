/*
 * Builds a white, padded vertical form in code with a title line, a single-line text field and a
 * submit button, and relays button clicks to the submit listener, which decides what happens next.
 */
package com.jalsaria.cartier.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title, one text field and a submit button. The submit listener reads the text with
 * getContent and closes the dialog itself.
 */
public class PurchaseDrawDialog extends Dialog {

	public interface OnSubmitClickListener {
		void onClick(View v);
	}

	private final TextView mTitle;
	private final EditText mContent;
	private OnSubmitClickListener mListener;

	public PurchaseDrawDialog(Activity activity) {
		super(activity);
		// The title feature has to be dropped before setContentView, or the window raises an
		// error.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp of padding on all sides, in pixels.
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xFFFFFFFF);
		mTitle = new TextView(activity);
		mTitle.setTextSize(17);
		mTitle.setTextColor(0xFF333333);
		layout.addView(mTitle);
		mContent = new EditText(activity);
		mContent.setSingleLine();
		layout.addView(mContent);
		Button submit = new Button(activity);
		submit.setText("确定");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The listener gets the button view; the dialog stays open unless the listener
					// dismisses it.
					mListener.onClick(v);
				}
			}
		});
		layout.addView(submit);
		setContentView(layout);
	}

	public void setOnSubmitListener(OnSubmitClickListener listener) {
		mListener = listener;
	}

	public String getContent() {
		// Leading and trailing whitespace is removed; an empty field gives an empty string.
		return mContent.getText().toString().trim();
	}

	public void setShowTitle(String title) {
		mTitle.setText(title);
	}
}
