/*
 * Shows a static about screen by inflating its layout when the activity is created.
 */
package com.jalsaria.cartier.ui.activity.profile;

import android.app.Activity;
import android.os.Bundle;

import com.jalsaria.cartier.R;

/**
 * 关于我们
 * 
 */
public class AboutUsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);
	}
}
