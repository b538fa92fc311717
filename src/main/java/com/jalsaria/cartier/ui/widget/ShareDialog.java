package com.jalsaria.cartier.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks where to share: type 1 is the WeChat timeline, type 2 a WeChat chat. It closes itself
 * after a choice.
 */
public class ShareDialog extends Dialog {

	public interface OnShareListener {
		void onShare(int type);
	}

	private OnShareListener mListener;

	public ShareDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFFFFFFF);
		layout.addView(option(activity, "分享到微信朋友圈", 1));
		layout.addView(option(activity, "分享给微信好友", 2));
		layout.addView(option(activity, "取消", 0));
		setContentView(layout);
		setCanceledOnTouchOutside(true);
	}

	private TextView option(Activity activity, String text, final int type) {
		TextView option = new TextView(activity);
		option.setText(text);
		option.setGravity(Gravity.CENTER);
		option.setTextSize(16);
		option.setTextColor(type == 0 ? 0xFF666666 : 0xFF0B70CC);
		option.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
		option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (type != 0 && mListener != null) {
					mListener.onShare(type);
				}
			}
		});
		return option;
	}

	public void setOnShareListener(OnShareListener listener) {
		mListener = listener;
	}
}
