/*
 * Inflates the name-editing layout and keeps a reference to its text input; nothing else happens
 * at creation.
 */
package com.jalsaria.cartier.ui.activity.profile;

import android.os.Bundle;
import android.widget.EditText;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.ui.BaseActivity;

public class ChangeUserNameActivity extends BaseActivity {
	private EditText mUserinforText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_user_info_ayout);
		mUserinforText = (EditText) findViewById(R.id.user_infor_text);
	}
}
