package com.jalsaria.cartier.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.jalsaria.paysdk.BasePay;

/**
 * The pay bridge: web pages call pay through the "alipay" and "weixin" JavaScript objects, the
 * deposit screen directly. The pay SDK answers through the callback.
 */
public class JsPay {

	private final BasePay mPay;

	public JsPay(Activity activity, String payType, BasePay.PayCallBack callBack) {
		mPay = new BasePay(activity, payType, callBack);
	}

	@JavascriptInterface
	public void pay(String orderId, String parameter) {
		mPay.pay(orderId, parameter);
	}
}
