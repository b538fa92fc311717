package com.jalsaria.cartier.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jalsaria.cartier.R;

/**
 * A modal spinner with a line of text. getInstance makes a new dialog for the given screen.
 */
public class LoadingDialog extends Dialog {

	private TextView mTextView;

	public static LoadingDialog getInstance(Context context) {
		return new LoadingDialog(context);
	}

	private LoadingDialog(Context context) {
		super(context, R.style.CartierDialog);
		setContentView(R.layout.loading_dialog);
		setCanceledOnTouchOutside(false);
		mTextView = (TextView) findViewById(R.id.loading_text);
	}

	public void setText(String text) {
		mTextView.setText(text);
	}
}
