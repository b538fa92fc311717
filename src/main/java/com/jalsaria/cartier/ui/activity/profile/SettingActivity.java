/*
 * Runs the settings screen: it starts an update check when it opens, shows the result on the
 * check-update row, and sends taps to a feedback web page, the about page, logout or a hidden
 * debug menu. The update listener stores its result in hasNewVersion, and the click handler reads
 * that value to choose between a forced update and a new check. Logout removes the stored token
 * and user id, asks the application to finish its activities, opens the login screen and
 * disconnects RongIM. onDestroy removes the update listener again, so a check that returns later
 * does not reach this screen's views.
 */
package com.jalsaria.cartier.ui.activity.profile;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.DebugMenuActivity;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.ui.activity.WebActivity;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import io.rong.imkit.RongIM;

public class SettingActivity extends BaseActivity {
	private TextView debugMenu;
	private PopupWindow debugMenuWindow;
	private TextView mAboutUs;
	private TextView mCheckUpdate;
	private RelativeLayout mCheckUpdateLayout;
	private ProgressBar mCheckUpdateProgressbar;
	private TextView mLogoutText;
	private TextView mUserOpinion;
	/**
	 * Holds the last update result: 0 until a check reports a new version or fails, 1 when a newer
	 * version exists, -1 after a failed check. A "no update" result leaves it unchanged, so a tap
	 * on the update row then does nothing.
	 */
	private int hasNewVersion = 0;

	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		@TargetApi(11)
		public void onClick(View v) {
			// The update row only responds once the progress bar is gone, and the listener hides
			// it on every result, so taps during a running check are ignored.
			if (mCheckUpdateProgressbar.getVisibility() == View.GONE && v == mCheckUpdateLayout) {
				if(hasNewVersion == 1){
					UmengUpdateAgent.forceUpdate(SettingActivity.this);
				}
				else if (hasNewVersion == -1) {
					// After a failed check, a tap starts a new check whose result comes back
					// through the same listener.
					UmengUpdateAgent.update(SettingActivity.this);
				}
			} else if (v == mUserOpinion) {
				Intent intent = new Intent(SettingActivity.this, WebActivity.class);
				intent.putExtra("web_url", "https://jinshuju.net/f/ZWCDki");
				intent.putExtra("title", "用户反馈");
				SettingActivity.this.startActivity(intent);

			} else if (v == mAboutUs) {
				Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			} else if (v == mLogoutText) {
				//logout clear preferences
				Store.removeSharedPreferenceValue("key_token");
				Store.removeSharedPreferenceValue("user_id");
				
				// The token and user id are removed before the login screen starts, so it does not
				// find the old session.
				Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
				((CartierApplication)SettingActivity.this.getApplication()).finishActivity();
				SettingActivity.this.startActivity(intent);
				SettingActivity.this.finish();
				//融云logout
				if(RongIM.getInstance()!=null){
					RongIM.getInstance().disconnect(false);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_infor_setting);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this, "设置");
		mCheckUpdate = (TextView) findViewById(R.id.check_update);
		mUserOpinion = (TextView) findViewById(R.id.user_opinion);
		mAboutUs = (TextView) findViewById(R.id.about_us);
		mLogoutText = (TextView) findViewById(R.id.logout_btn);
		mCheckUpdateProgressbar = (ProgressBar) findViewById(R.id.check_update_progressbar);
		mCheckUpdateLayout = (RelativeLayout) findViewById(R.id.check_update_layout);
		mCheckUpdateLayout.setOnClickListener(mClick);
		mUserOpinion.setOnClickListener(mClick);
		mAboutUs.setOnClickListener(mClick);
		mLogoutText.setOnClickListener(mClick);
		// The listener is registered before update(this) is called below, so the result of that
		// first check reaches this screen.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

				mCheckUpdateProgressbar.setVisibility(View.GONE);
				// Status 0 means a newer version exists and 1 means none; every other status is
				// treated as a failed check.
				switch (updateStatus) {
				case 0: // has update
					mCheckUpdate.setTextColor(0xffff0000);
					mCheckUpdate.setText("有新版本");
					SettingActivity.this.findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
					hasNewVersion = 1;
					break;
				case 1: // has no update
					SettingActivity.this.findViewById(R.id.arrow_right).setVisibility(View.GONE);
					//已经是最新版本
					try {
						mCheckUpdate.setTextColor(0xff000000);
						mCheckUpdate.setText("无新版本");
					} catch (Exception e) {
					}

					break;
				default:
					WinToast.makeText(SettingActivity.this, "或许更新失败，请检查网络连接").show();
					mCheckUpdate.setTextColor(0xff000000);
					mCheckUpdate.setText("检查更新");
					SettingActivity.this.findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
					hasNewVersion = -1;
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	@Override
	public void onDestroy() {
		UmengUpdateAgent.setUpdateListener(null);
		((CartierApplication)getApplication()).removeActivity(); 
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume and attaches a new listener each time; the tap count lives in
		// fields, so it carries over between resumes.
		setUpDebugMenu();
	}

	private int clickCount = 0;
	private long lastClickTime =0;
	private void setUpDebugMenu() {
		debugMenu = (TextView) findViewById(R.id.debug_menu);
		debugMenu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// The window starts at the first tap and is not moved by later taps. Example: taps
				// 1 to 5 raise the count to 5, and a sixth tap within 5000 ms of the first opens
				// the debug menu. A tap after more than 5000 ms only resets the count, so the next
				// tap starts a new count.
				long nowClickTime = System.currentTimeMillis();
				if(clickCount==0){
					clickCount = 1;
					lastClickTime = nowClickTime;
				} else if(nowClickTime-lastClickTime>5000){
					clickCount = 0;
					lastClickTime = 0;
				} else if(clickCount>=5){
					clickCount = 0;
					lastClickTime = 0;
					// The screen's own intent is reused with a new target class, so its extras are
					// passed on to DebugMenuActivity.
					Intent intent = getIntent();
					intent.setClass(SettingActivity.this, DebugMenuActivity.class);
					startActivity(intent);
				} else {
					clickCount++;
				}
			}
			
		});
	}
}
