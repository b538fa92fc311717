// Stand-in for the maker's billing SDK: no payment service here, so every payment is answered unpaid.
package com.jalsaria.paysdk;

import android.app.Activity;

public class BasePay {

	public interface PayCallBack {
		void onPaySuccess(String type, String parameter);

		void onPayFailed(String type, String code, String parameter, String msg);

		void onPayConfirming(String type, String parameter);
	}

	protected final Activity activity;
	protected final String type;
	protected final PayCallBack callBack;

	public BasePay(Activity activity, String type, PayCallBack callBack) {
		this.activity = activity;
		this.type = type;
		this.callBack = callBack;
	}

	/** Pays the order of the given type ("alipay" or "weixin") with the parameter the app was given for it. */
	public void pay(String orderId, String parameter) {
		callBack.onPayFailed(type, "unpaid", orderId, "未支付");
	}
}
