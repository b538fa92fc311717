package com.jalsaria.cartier.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.jalsaria.cartier.ui.widget.LoadingDialog;

/**
 * Base of the app's screens: mContext is the screen itself, and mLoadingDialog is its own
 * loading dialog, ready once onCreate ran. Each screen sets up its action bar with ActionbarUtil.
 */
public class BaseActivity extends ActionBarActivity {

	protected BaseActivity mContext;
	public LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mLoadingDialog = LoadingDialog.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
	}
}
