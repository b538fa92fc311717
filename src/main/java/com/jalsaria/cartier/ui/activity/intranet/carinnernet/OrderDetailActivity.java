/*
 * Shows one intranet car order: its details, its car, the other party's profile, and a bottom bar
 * of actions chosen by the order state and by whether the current user is the buyer. onCreate
 * takes the OrderModel from the "intent_key" extra, or fetches it by "order_id" through
 * AVOSUtils.getOrder, and then runs initViews, initBottomBar, initListener and getUserInfo in that
 * order. initBottomBar and getUserInfo depend on isBuyer, which initViews sets. Button taps either
 * change the order state and save it, with saveCallback closing the screen on success, or open
 * KeFuApplyActivity for a result that onActivityResult hands back to the caller.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.ProfileConnectionManager;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.jalsaria.cartier.ui.widget.Innernet.InnerCarDetailWidget;
import com.jalsaria.cartier.ui.widget.Innernet.OrderDetailWidget;
import com.jalsaria.cartier.ui.widget.Innernet.UserDetailWidget;
import com.example.horaceking.utils.JacksonUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 内网订单详情
 */
@SuppressLint("HandlerLeak")
public class OrderDetailActivity extends BaseActivity {
	/**
	 * Extra key for the order id. onCreate reads the literal "order_id", which has the same value,
	 * when no serialized order was passed.
	 */
	public final static String OEDER_ID = "order_id";
	private OrderDetailWidget orderDetailWidget;// 订单
	private InnerCarDetailWidget innerCarDetailWidget;// 车
	private UserDetailWidget userDetailWidget;// 用户信息展示

	private LinearLayout mCancelLayout; // 取消订单布局
	private LinearLayout mHelpLayout; // 提交申请布局
	private TextView mUserDetailTitle; // 对方用户信息标题
	private View mAskHelp;
	private View mConfirm;
	private View mApplyCancel;
	private View mApplyRefuse;
	private View mApplyAccept;

	/**
	 * Set in initViews from CartierApplication.isMe(buyerId); false means the seller's view.
	 * userType mirrors it as OrderListActivity.BUYER or SELLER and is forwarded to
	 * KeFuApplyActivity.
	 */
	private boolean isBuyer;
	private OrderModel orderModel; // 订单数据
	private int userType;

	/**
	 * Shared by every state-changing action. On success it shows a toast and finishes, so the
	 * screen is never redrawn with the new state. On failure the screen stays open, but orderModel
	 * keeps the state that was set on it before the save.
	 */
	private SaveCallback saveCallback = new SaveCallback() {
		@Override
		public void done(AVException exception) {
			if (exception == null) {
				Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(mContext, "操作失败，请稍后重试！", Toast.LENGTH_SHORT)
						.show();

				Log.i("log_ren",
						"AVOS SAVECALLBACK: FAILED "
								+ exception.getMessage());
			}
		}
	};

	/**
	 * One listener for every action button, dispatched on the view id; any unmatched id falls to
	 * the default case and does nothing.
	 */
	private View.OnClickListener mCLickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			// ACTION_DIAL only opens the dialer with the service number from resources; it does
			// not place the call.
			case R.id.tel_action: // 拨打电话
				Uri uri = Uri.parse("tel:"
						+ getString(R.string.kefu_tel_action));
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
				break;
			// Passes the order id, the error info, userType and the applicant role ("buyer" or
			// "seller"). The result arrives in onActivityResult under
			// REQUEST_CODE_ASK_CANCEL_OR_KEFU.
			case R.id.button_ask_help:
				Intent intent = new Intent();
				intent.setClass(mContext, KeFuApplyActivity.class);
				intent.putExtra("orderModelId", orderModel.getOrderId());
				intent.putExtra("orderModelErrorMsg", orderModel.getErrorOrderMsg());
				intent.putExtra("userType", userType);
				intent.putExtra("applicant", isBuyer ? "buyer" : "seller");
				mContext.startActivityForResult(intent, OrderListActivity.REQUEST_CODE_ASK_CANCEL_OR_KEFU);
				break;
			// Seller agrees to the buyer's cancel request. Only the positive button sets
			// ORDER_STATUS_CANCELED and saves the order through postOrder; the negative button
			// just closes the dialog.
			case R.id.button_accept: // 同意买家取消订单
				final Dialog dialog = DialogUtil.getConfirmDialog(mContext,
						"温馨提示",
						"您如果同意了买家的取消订单请求，原先支付的定金将退还给买家！信息释放会内网",
						"取消", "同意申请");
				DialogUtil.setNegativeButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
				DialogUtil.setPositiveButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						orderModel.setOrderState(IntranetConstant.ORDER_STATUS_CANCELED);
						AVOSUtils.postOrder(orderModel, saveCallback);

						dialog.dismiss();

					}
				});
				dialog.show();

				break;
			// Same extras as the help request, except that "isKefuApply" is sent as false in place
			// of the applicant role.
			case R.id.button_apply_cancel:
				Intent intent1 = new Intent();
				intent1.setClass(mContext, KeFuApplyActivity.class);
				intent1.putExtra("orderModelId", orderModel.getOrderId());
				intent1.putExtra("orderModelErrorMsg", orderModel.getErrorOrderMsg());
				intent1.putExtra("userType", userType);
				intent1.putExtra("isKefuApply", false);
				mContext.startActivityForResult(intent1, OrderListActivity.REQUEST_CODE_ASK_CANCEL_OR_KEFU);
				break;
			// Here the third label, "无情拒绝", sits on the negative button. So the negative handler
			// performs the refusal, putting the order back to ORDER_STATUS_WAIT, and the positive
			// "取消" button only dismisses.
			case R.id.button_refuse:
				final Dialog dialogRefuse = DialogUtil.getConfirmDialog(
						mContext, "温馨提示", "买卖不成人情在，广结善缘是生意红火的坚实基础，请谨慎选择!(如拒绝，订单将回到待成交状态)",
						"无情拒绝", "取消");
				DialogUtil.setNegativeButton(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						orderModel.setOrderState(IntranetConstant.ORDER_STATUS_WAIT);
						AVOSUtils.postOrder(orderModel, saveCallback);
						dialogRefuse.dismiss();

					}
				});
				DialogUtil.setPositiveButton(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 点击取消不进行操作
						dialogRefuse.dismiss();

					}
				});
				dialogRefuse.show();
				break;
			case R.id.button_confirm: // 点击按钮
				// A buyer's confirmation saves ORDER_STATUS_FINISHED with postOrder. A seller's
				// request saves ORDER_STATUS_CONFIRM with changeOrderState instead, so the two
				// roles reach the store through different AVOSUtils calls.
				if (isBuyer) { // 买家确认
					final Dialog confirmDialog = DialogUtil
							.getConfirmDialog(mContext, "温馨提示",
									"您如果确认交易完成，原先支付的订单将直接支付给卖家", "取消", "确认交易");
					DialogUtil.setPositiveButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
							orderModel
									.setOrderState(IntranetConstant.ORDER_STATUS_FINISHED);
							AVOSUtils.postOrder(orderModel, saveCallback);
						}
					});
					DialogUtil.setNegativeButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
						}
					});
					confirmDialog.show();
				} else { // 卖家申请完成
					final Dialog confirmDialog = DialogUtil
							.getConfirmDialog(
									mContext,
									"温馨提示",
									"申请完成交易后将会进入'待确认状态'，买家有7天时间进行确认或申请客服介入，如果7天内买家无操作将会自动完成交易!",
									"取消", "确认成交");
					
					DialogUtil.setPositiveButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
							orderModel
									.setOrderState(IntranetConstant.ORDER_STATUS_CONFIRM);
							// 更新订单状态 由交易进行中变为待确认
							AVOSUtils.changeOrderState(orderModel, saveCallback);
						}
					});
					DialogUtil.setNegativeButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
						}
					});
					confirmDialog.show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Views are looked up before the order is known, so the asynchronous fetch callback can fill
	 * them in later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inner_order_detail_layout);
		ActionbarUtil.init(this, 3);
		ActionbarUtil.setTitle(this, "订单详情");
		// 订单
		orderDetailWidget = (OrderDetailWidget) findViewById(R.id.order_detail);
		// 用户
		userDetailWidget = (UserDetailWidget) findViewById(R.id.user_detail);
		// 内网车
		innerCarDetailWidget = (InnerCarDetailWidget) findViewById(R.id.car_detail);
		// 取消按钮
		mCancelLayout = (LinearLayout) findViewById(R.id.mCancelHelpLayout);
		mHelpLayout = (LinearLayout) findViewById(R.id.mHelpLayout);
		// 申请客服按钮
		mAskHelp = findViewById(R.id.button_ask_help);
		// 用户详情
		mUserDetailTitle = (TextView) findViewById(R.id.user_detail_title);
		// 确定按钮
		mConfirm = findViewById(R.id.button_confirm);
		mApplyCancel = findViewById(R.id.button_apply_cancel);
		mApplyRefuse = findViewById(R.id.button_refuse);
		mApplyAccept = findViewById(R.id.button_accept);

		orderModel = (OrderModel) getIntent().getSerializableExtra(
				"intent_key");
		// With neither a serialized order nor an id, the activity closes at once and returns
		// before any init method runs.
		if (orderModel == null) {
			if (getIntent().getStringExtra("order_id") == null) {
				this.finish();
				return;
			}

			// mLoadingDialog comes from BaseActivity. It is shown only if it is not already
			// visible, and it is dismissed in the callback whether or not the fetch succeeds.
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}

			AVOSUtils.getOrder(getIntent().getStringExtra("order_id"),
					new GetCallback<AVObject>() {

						@Override
						public void done(AVObject avObject, AVException exception) {
							if (mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
							}

							// A failed fetch closes the screen without a message. A successful one
							// converts the AVObject and runs the same four init steps as the
							// direct path.
							if (exception == null) {
								orderModel = AVOSUtils.converOrderModel(avObject);
								initViews();
								initBottomBar();
								initListener();
								getUserInfo();
							} else {
								finish();
							}
						}
					});
		} else {
			initViews();
			initBottomBar();
			initListener();
			getUserInfo();
		}
	}

	/**
	 * Decides the user's role by comparing the buyer id with the current user. For a seller it
	 * relabels the user title and the confirm button; a buyer keeps the layout's own texts.
	 */
	private void initViews() {
		isBuyer = CartierApplication.isMe(orderModel.getBuyerId());
		userType = isBuyer ? OrderListActivity.BUYER : OrderListActivity.SELLER;

		if (!isBuyer) { // 我是卖家
			mUserDetailTitle.setText("买家详情");
			((TextView) mConfirm).setText("申请完成交易");
		}
		orderDetailWidget.initView(orderModel);// 订单
		innerCarDetailWidget.initView(orderModel.getCar());// 车
	}

	// 获取买卖车用户信息
	private void getUserInfo() {
		String userId = isBuyer ? orderModel.getSellerId() : orderModel
				.getBuyerId();
		ProfileConnectionManager.getUserProfile(userId,
				new CartierConnectionManager.HttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject obj) {
						// The profile is parsed from the "result" field of the response. The third
						// argument, !isBuyer, is true when the widget shows a buyer.
						Profile profile = JacksonUtil
								.json2Obj(obj.optString("result"),
										Profile.class);
						userDetailWidget.initView(profile,
								orderModel.getCar(), !isBuyer);

					}

					// Failures are ignored, so the user widget stays uninitialised.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject obj) {
					}
				});
	}

	// 设置事件的处理
	private void initListener() {
		mAskHelp.setOnClickListener(mCLickListener);

		mApplyAccept.setOnClickListener(mCLickListener);
		mApplyCancel.setOnClickListener(mCLickListener);
		mApplyRefuse.setOnClickListener(mCLickListener);
		mConfirm.setOnClickListener(mCLickListener);

		// The dial button is looked up here rather than kept in a field.
		findViewById(R.id.tel_action).setOnClickListener(mCLickListener);
	}

	/**
	 * Only sets visibility explicitly; any view a branch does not touch keeps its layout default.
	 * The branches are tested in order: CONFIRM, FINISHED, WAIT, then every other state.
	 */
	private void initBottomBar() {
		if (orderModel.getOrderState() == IntranetConstant.ORDER_STATUS_CONFIRM) { // 卖家已申请完成，待买家确认
			mCancelLayout.setVisibility(View.GONE);
			mApplyCancel.setVisibility(View.GONE);
			// In CONFIRM only the buyer gets the help bar with the confirm button; the seller
			// waits with both bars hidden.
			if (isBuyer) { // 买家可以确认交易
				mHelpLayout.setVisibility(View.VISIBLE);
				mConfirm.setVisibility(View.VISIBLE);
			} else { // 卖家等待买家确认
				mHelpLayout.setVisibility(View.GONE);
			}
		} else if (orderModel.getOrderState() == IntranetConstant.ORDER_STATUS_FINISHED) { // 订单状态已经完成
			mCancelLayout.setVisibility(View.GONE);
			mHelpLayout.setVisibility(View.GONE);
		} else if (orderModel.getOrderState() == IntranetConstant.ORDER_STATUS_WAIT) { // 交易进行中
			mCancelLayout.setVisibility(View.GONE);
			mHelpLayout.setVisibility(View.VISIBLE);
			if (isBuyer) { // 买家
				// Example: a buyer in WAIT with leftTime set and errorOrderMsg null sees
				// apply-cancel. If errorOrderMsg.isAskCancel() is true, or leftTime is null, the
				// button is hidden, so a buyer can ask to cancel at most once.
				if (orderModel.getLeftTime() != null
						&& (orderModel.getErrorOrderMsg() == null || !orderModel
								.getErrorOrderMsg().isAskCancel())) { // 时间长度不为空
					mApplyCancel.setVisibility(View.VISIBLE);
				} else { // 已经不是第一次取消了
					mApplyCancel.setVisibility(View.GONE);
				}
			} else { // 卖家
				// 卖家不可以申请取消订单
				mApplyCancel.setVisibility(View.GONE);
				// 卖家可以申请完成订单
				mConfirm.setVisibility(View.VISIBLE);

				// A seller in WAIT can ask for help only when leftTime is null.
				if (orderModel.getLeftTime() != null) {
					mAskHelp.setVisibility(View.GONE);
				} else {
					mAskHelp.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// 其他状态显示取消订单布局
			mCancelLayout.setVisibility(View.VISIBLE);
			mHelpLayout.setVisibility(View.GONE);
			if (!isBuyer) { // 卖家
				// When the buyer has asked to cancel, the seller's cancel layout is swapped for
				// the help bar, showing only accept and refuse.
				if (orderModel.getOrderState() == IntranetConstant.ORDER_STATUS_CANCEL) { // 买家申请取消，卖家可以同意或拒绝
					mCancelLayout.setVisibility(View.GONE);
					mHelpLayout.setVisibility(View.VISIBLE);
					mConfirm.setVisibility(View.GONE);
					mApplyCancel.setVisibility(View.GONE);
					mAskHelp.setVisibility(View.GONE);
					mApplyAccept.setVisibility(View.VISIBLE);
					mApplyRefuse.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Only an OK result for the cancel or help request is forwarded: its data is passed to this
	 * activity's caller and the screen closes. super is called in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == OrderListActivity.REQUEST_CODE_ASK_CANCEL_OR_KEFU) {
			this.setResult(RESULT_OK, data);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
