/*
 * Shows the user's certification application status in an ApplyStatusFragment and fetches it again
 * on every resume. onResume asks IntranetConnectionManager for the status. The callback parses the
 * "result" object into ApplyStatus and posts it to mHandler as what 0, or posts what 1 on any
 * failure. The handler then writes either the parsed status and message or a fixed error text into
 * the fragment. The fragment must therefore exist before the first resume, which onCreate ensures.
 */
package com.jalsaria.cartier.ui.activity.intranet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.IntranetConnectionManager;
import com.jalsaria.cartier.model.ApplyStatus;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.fragment.ApplyStatusFragment;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.example.horaceking.utils.JacksonUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApplyStatusActivity extends BaseActivity {

	final String title = "申请认证";
	private ApplyStatusFragment mApplyStatusFragment;
	FragmentTransaction ft;
	/**
	 * Message codes: 0 carries an ApplyStatus in obj, and 1 signals a failed request with no
	 * payload.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ApplyStatus model = (ApplyStatus) msg.obj;
				mApplyStatusFragment.setStatus(model.status, model.message);
			} else if (msg.what == 1) {
				mApplyStatusFragment.setStatus("error", "  请求失败\n请稍后尝试");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_layout);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this, title);
		// After recreation the fragment manager restores the fragment in frame_content. It is
		// reused here so that a second copy is not added.
		mApplyStatusFragment = (ApplyStatusFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content);
		if (mApplyStatusFragment == null) {
			ft = getSupportFragmentManager().beginTransaction();
			mApplyStatusFragment = new ApplyStatusFragment();

			ft.add(R.id.frame_content, mApplyStatusFragment).show(
					mApplyStatusFragment).commit();
		}
	}

	@Override
	public void onResume() {
		// Placed in onResume, so the status is requested again every time the screen returns to
		// the foreground.
		IntranetConnectionManager.getApplyStatus(new CartierConnectionManager.HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject obj) {
				// optJSONObject returns null when "result" is absent. That exception and any parse
				// failure are caught and reported as a failed request.
				try {
					JSONObject temp = obj.optJSONObject("result");
					ApplyStatus status = JacksonUtil.json2Obj(temp.toString(),
							ApplyStatus.class);
					// The fragment is updated through mHandler. It was created without a looper
					// argument in a field initializer, so handleMessage runs on the thread that
					// built this activity.
					mHandler.obtainMessage(0, status).sendToTarget();
					Log.v("tinglog", "apply status" + status);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(1).sendToTarget();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject json) {
				// A failed HTTP request is treated like a parse failure, and the fragment shows
				// the same error text.
				mHandler.obtainMessage(1).sendToTarget();
			}
		});
		super.onResume();
	}

}
