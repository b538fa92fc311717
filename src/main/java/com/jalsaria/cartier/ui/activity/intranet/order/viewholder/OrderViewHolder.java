/*
 * Fills the header of one order row: order number and time, car picture, title, price, a
 * transfer-fee note and a coloured state label. init must run before fill, because fill and
 * setUpStateColor use the view fields that init looks up. fill also sets the detail-area click
 * handler, which opens OrderDetailActivity for a result on the given activity. The label colour
 * comes from the list's dataType, while its text comes from the order's own state.
 */
package com.jalsaria.cartier.ui.activity.intranet.order.viewholder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.OrderDetailActivity;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.OrderListActivity;
import com.jalsaria.cartier.ui.widget.StyleableRCTextView;
import com.jalsaria.cartier.utils.DateFormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 *订单列表头部显示
 *
 */
public class OrderViewHolder {
	public TextView orderNum, orderTime, orderTitle, orderPrice;
	public ImageView orderImage;
	public StyleableRCTextView orderState;
	public TextView guohuFee;
	public RelativeLayout orderDetailLayout;// click show order details
	

	//----------------------init--------------------------------------------------------
	public void init(View wholeView) {
		orderNum = (TextView) wholeView.findViewById(R.id.order_id);
		orderTime = (TextView) wholeView.findViewById(R.id.order_date);
		orderImage = (ImageView) wholeView.findViewById(R.id.car_image);
		orderTitle = (TextView) wholeView.findViewById(R.id.car_title);
		orderPrice = (TextView) wholeView.findViewById(R.id.car_price);
		guohuFee = (TextView) wholeView.findViewById(R.id.guohu);
		orderState = (StyleableRCTextView) wholeView
				.findViewById(R.id.order_state);
		orderDetailLayout = (RelativeLayout) wholeView
				.findViewById(R.id.order_detail_layout);

		//set state label
		((TextView) wholeView.findViewById(R.id.order_state_text))
				.setText("订单状态:");
	}

	//-----------------------fill data----------------------------------------------------------
	public void fill(final OrderModel orderModel, int dataType,
			final BaseActivity mContext) {
		orderTime.setText("下单时间："
				+ DateFormatUtil.formart(orderModel.getOrderCreatedAt(), "Ls"));

		orderNum.setText("订单编号：" + orderModel.getOrderIdLabel());
		// Only the first image's small URL is loaded, and only when the car has a non-empty image
		// list; otherwise the placeholder is set at once.
		if (orderModel.getCar().getImagesUrlModel()!=null && orderModel.getCar().getImagesUrlModel().size() > 0) {//set car image
			ImageLoader.getInstance().displayImage(
					orderModel.getCar().getImagesUrlModel().get(0).small,
					orderImage, new ImageLoadingListener() {

						// The placeholder is shown while loading, so a reused view does not keep
						// showing an earlier picture.
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							((ImageView) arg1)
									.setImageResource(R.drawable.default_image);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							((ImageView) arg1)
									.setImageResource(R.drawable.default_image);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							((ImageView) arg1).setImageBitmap(arg2);
							// The background is cleared only after a real bitmap arrives; a failed
							// load keeps both the placeholder and the background.
							arg1.setBackgroundResource(android.R.color.transparent);
						}

						// A cancelled load leaves whatever drawable was last set, normally the
						// placeholder from onLoadingStarted.
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
		} else {
			orderImage.setImageResource(R.drawable.default_image);
		}
		
		
		// Each call to fill replaces the previous listener, so a click always uses the order
		// passed most recently.
		orderDetailLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				// The whole order travels under the "intent_key" extra; the request code routes
				// the result back to mContext's onActivityResult.
				intent.putExtra("intent_key", orderModel);
				mContext.startActivityForResult(intent,
						OrderListActivity.REQUEST_CODE_ASK_CANCEL_OR_KEFU);

			}
		});

		orderTitle.setText(orderModel.getCar().getTitle());
		orderPrice.setText(orderModel.getCar().getPrice());
		// The fee note shows only when the meta value is exactly "不包含"; a missing key gives null,
		// which does not match, so the note is hidden.
		if (!"不包含".equals(orderModel.getCar().getMeta().get("承担过户费"))) {
			guohuFee.setVisibility(View.GONE);
		} else {
			guohuFee.setVisibility(View.VISIBLE);
		}
		setUpStateColor(dataType, orderModel.getOrderState());
	}

	//--------------------------------change state color--------------------------------------------------------
	private void setUpStateColor(int dataType, int state) {
		// The colour depends on dataType only, so every row in one list shares a colour; for
		// example ORDER_STATUS_CANCEL gives red, and any unlisted dataType falls through to green.
		if (IntranetConstant.ORDER_STATUS_CANCELED == dataType) {
			orderState.setTextColor(0xff333333);// black
		} else if (IntranetConstant.ORDER_STATUS_WAIT == dataType
				|| IntranetConstant.ORDER_STATUS_CONFIRM == dataType
				|| IntranetConstant.ORDER_STATUS_FAILED == dataType) {
			orderState.setTextColor(0xffff7700);// orange
		} else if (IntranetConstant.ORDER_STATUS_CANCEL == dataType) {
			orderState.setTextColor(0xfff04a66);// red
		} else {
			orderState.setTextColor(0xff83d253);// green
		}

		// The text comes from the order's own state, so a row's label can differ from the list's
		// dataType.
		orderState.setText(IntranetConstant.STATUS_MAP.get(state));
	}
}
