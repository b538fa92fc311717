/*
 * Lets a buyer pay the deposit for a car passed in the intent under intent_key, showing the car,
 * contact buttons, today's date and the deposit read from the car's meta map. The pay button sends
 * the deposit either straight to the alipay channel or, for weixin, first through
 * IntranetConnectionManager.inner_net_pay, whose returned params go to JsPay. Both paths report to
 * one shared callback. On success it saves an OrderModel through AVOSUtils.addBalanceRecord, then
 * opens OrderListActivity as a buyer and closes this screen.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.IntranetConnectionManager;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.Innernet.InnerCarDetailWidget;
import com.jalsaria.cartier.ui.widget.NestRadioGroup;
import com.jalsaria.cartier.ui.widget.WinToast;
import com.jalsaria.cartier.utils.ConnectUtils;
import com.jalsaria.cartier.utils.DateFormatUtil;
import com.jalsaria.cartier.utils.JsPay;
import com.jalsaria.paysdk.BasePay;
import com.example.horaceking.datamodel.ImageUrlModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class GuaranteePayActivity extends BaseActivity{
	// 汽车实体类
	private InnernetCarModel car;
	// 支付方式 单选框集合
	private NestRadioGroup payMethodsSelector;
	// 支付按钮
	private TextView payer_button;

	// 支付宝,微信 支付
	BasePay.PayCallBack callback = new BasePay.PayCallBack() {

		// 交易失败
		@Override
		public void onPayFailed(String paymentMethod, String status,
				String orderId, String errorMessage) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WinToast.toast(mContext, "订单支付失败");
				}
			});
		}

		// 交易成功
		@Override
		public void onPaySuccess(String paymentMethod, String orderId) {

			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The loading dialog is only shown by weixinPay, so it is dismissed only if
					// still showing.
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}

					WinToast.toast(mContext, "订单支付成功");
					// Sets the car's status code to 1003 and builds an order with state 2000, the
					// current customer as buyer and the car's owner as seller, before saving it.
					car.setStat(1003);

					OrderModel order = new OrderModel();
					order.setBuyerId(CartierApplication.loadCurrentCustomer().getId());
					order.setSellerId(car.getUserId());
					order.setOrderState(2000);
					order.setCar(car);

					AVOSUtils.addBalanceRecord(order, new SaveCallback() {

						@Override
						public void done(AVException e) {

							if (e != null) {
								Log.v("tinglog", "error:" + e.toString());
								// The payment has already gone through at this point, so a failed
								// save only tells the user to contact support and keeps this
								// screen open.
								WinToast.toast(mContext, "支付成功，但订单记录保存失败，请联系客服");
								return;
							}

							WinToast.toast(mContext, "订单已经生成,正在为你转向订单页");
							// Reuses this activity's own intent, so its extras, including the car
							// under intent_key, travel along to OrderListActivity.
							Intent intent = GuaranteePayActivity.this
									.getIntent();
							intent.setClass(mContext, OrderListActivity.class);
							intent.putExtra(OrderListActivity.USER_TYPE,
									OrderListActivity.BUYER);
							intent.putExtra("car_type", 3);
							startActivity(intent);
							GuaranteePayActivity.this.finish();
						}
					});
				}
			});
		}

		// Nothing is done while a payment is still confirming.
		@Override
		public void onPayConfirming(String paymentMethod, String orderId) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this, "支付定金");
		setContentView(R.layout.activity_guarantee_pay);
		payMethodsSelector = (NestRadioGroup) findViewById(R.id.pay_method);
		// 获取从上个Activity传过来的实体类
		car = (InnernetCarModel) getIntent().getSerializableExtra(
				"intent_key");
		payer_button = (TextView) findViewById(R.id.payer_button);
		// Without a car there is nothing to show or pay for, so the activity closes before
		// initViews could dereference it.
		if (car == null) {
			finish();
			return;
		}

		initViews();
	}

	private void initViews() {
		// The adapter's ViewHolder serves only to hold the detail widget reference.
		InnernetListItemAdapter.ViewHolder holder = new InnernetListItemAdapter.ViewHolder();
		holder.carWidget = (InnerCarDetailWidget) findViewById(R.id.car_detail_widget);
		holder.carWidget.initView(car);

		// 联系卖家
		findViewById(R.id.chat_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = car.getDetail();
				// An empty detail or title falls back to a fixed label before the chat starts.
				if (TextUtils.isEmpty(content))
					content = "车商内网";
				String title = car.getTitle();
				if (TextUtils.isEmpty(title))
					title = "车商内网";

				String thumbnail = "http://files.example/placeholder.png";
				// With at least one image, the first image's square_180 URL, with its size text
				// rewritten, replaces the placeholder thumbnail.
				if (car.getImagesUrlModel().size() > 0) {
					ImageUrlModel urlModel = (ImageUrlModel) car.getImagesUrlModel().get(0);
					thumbnail = urlModel.square_180.replace("180x180", "bd");
				}
				ConnectUtils.startPrivateChat(mContext, title, content,
						thumbnail, car.getId(), car.getUserId());
			}
		});

		// 直拨电话
		findViewById(R.id.tel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectUtils.startCallWithoutTel(mContext, car.getUserId());
			}
		});

		
		((TextView) findViewById(R.id.order_time)).setText(DateFormatUtil
				.formart(new Date(System.currentTimeMillis()),
						"LL"));

		//定金
		((TextView) findViewById(R.id.bottom_price)).setText(car.getMeta()
				.get("定金") + "元");

		payer_button.setOnClickListener(new View.OnClickListener() {//支付定金

					@Override
					public void onClick(View v) {
						// The deposit must be stored as a String in the meta map, or this cast
						// fails.
						String dj = (String) car.getMeta().get("定金");
						int payMethodid = payMethodsSelector
								.getCheckedRadioButtonId();

						// 微信支付
						if (payMethodid == R.id.pay_by_weixin) {
							weixinPay(dj, car.getId());
						}
						// 阿里支付
						else {
							aliPay(dj);
						}
					}
				});
	}

	// 阿里支付
	public void aliPay(String dj) {
		// Sends the deposit in its stored units after a round trip through Double, so "500" is
		// passed as "500.0"; an unparsable value only prints a stack trace and no payment starts.
		JsPay jsPay = new JsPay(mContext, "alipay", callback);
		try {
			Double djNumber = Double.parseDouble(dj);
			jsPay.pay(car.getId(), djNumber + "");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 微信支付
	public void weixinPay(String dj, final String tradeId) {
		// Disables the button and shows the loading dialog so a second payment cannot start before
		// the server answers; every exit path below enables it again.
		payer_button.setEnabled(false);
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		try {
			// Converts the deposit to hundredths, rounding half up: "12.345" becomes 1234.5 and
			// then "1235", and "500" becomes "50000". A null or non-numeric value lands in the
			// catch.
			dj = new BigDecimal(dj.trim()).movePointRight(2)
					.setScale(0, RoundingMode.HALF_UP).toPlainString();
		} catch (Exception e) {
			Log.i("log_ren", e.toString());
			WinToast.toast(mContext, "发生了一点错误，支付失败");
			payer_button.setEnabled(true);
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			return;
		}

		// Only a result object whose status is "ok" goes on to the weixin channel, passing the
		// server's params string to JsPay with the same trade id.
		IntranetConnectionManager.inner_net_pay(tradeId, dj,
				new CartierConnectionManager.HttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject obj) {
						if (mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
						}

						if (obj != null
								&& obj.optJSONObject("result") != null
								&& obj.optJSONObject("result").optString("status")
								.equals("ok")) {

							JsPay jsPay = new JsPay(mContext, "weixin",
									callback);
							jsPay.pay(
									tradeId,
									obj.optJSONObject("result").optString(
											"params"));
						} else {
							// The server's message is shown only when the status is exactly
							// "fail"; a missing body, a missing result or any other status gives
							// the generic error toast.
							if (obj == null
									|| obj.optJSONObject("result") == null
									|| !obj.optJSONObject("result")
											.optString("status").equals("fail")) {
								WinToast.toast(mContext, "发生了一点错误，支付失败");
							} else {
								WinToast.toast(mContext, "支付失败"
										+ obj.optJSONObject("result")
												.optString("message"));
							}
						}
						// Enabled again even after JsPay was started, since the outcome now
						// arrives through the callback.
						payer_button.setEnabled(true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject json) {
						// Uses the same message rule as onSuccess, then restores the button and
						// the dialog.
						if (json == null
								|| json.optJSONObject("result") == null
								|| !json.optJSONObject("result")
										.optString("status").equals("fail")) {
							WinToast.toast(mContext, "发生了一点错误，支付失败");
						} else {
							WinToast.toast(mContext, "支付失败"
									+ json.optJSONObject("result").optString(
											"message"));
						}
						payer_button.setEnabled(true);
						if (mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
						}
					}
				});
	}
}
