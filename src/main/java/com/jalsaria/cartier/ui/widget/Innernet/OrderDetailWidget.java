/*
 * Shows the summary of one order. The constructor inflates the order layout into this widget,
 * hides its with_text_layout section and caches the rows, and initView then fills them from an
 * OrderModel. The order's status code decides which countdown row appears, so after each call only
 * the row tied to the current state is visible.
 */
package com.jalsaria.cartier.ui.widget.Innernet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;

public class OrderDetailWidget extends LinearLayout {
	private final TextView orderId;
	private final TextView orderTime;
	private final TextView orderPrice;
	private final TextView orderState;
	private final TextView orderKefuResult;
	private final TextView orderApplierType;
	private final TextView orderApplierReson;
	private final TextView orderApplierDesc;
	private final RelativeLayout stayTimeLayout;
	private final TextView stayTime;
	private final RelativeLayout confirmTimeLayout;
	private final TextView confirmTime;
	
	public OrderDetailWidget(Context context,AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflating into this makes the layout's children part of this widget, and the returned
		// view is the widget itself.
		LinearLayout convertView = (LinearLayout) mInflater.inflate(R.layout.widget_order_detail, this);
		orderId = (TextView)convertView.findViewById(R.id.order_id);
		orderTime = (TextView)convertView.findViewById(R.id.order_time);
		orderPrice = (TextView)convertView.findViewById(R.id.order_price);
		orderState = (TextView)convertView.findViewById(R.id.order_state);
		View textWithLayout = convertView.findViewById(R.id.with_text_layout);
		// This section is hidden once, at construction, and initView never shows it again.
		textWithLayout.setVisibility(View.GONE);
		orderKefuResult = (TextView)convertView.findViewById(R.id.kefu_result);
		orderApplierType = (TextView)convertView.findViewById(R.id.applier_type);
		orderApplierReson = (TextView)convertView.findViewById(R.id.apply_reason);
		orderApplierDesc = (TextView)convertView.findViewById(R.id.apply_desc);
		stayTimeLayout = (RelativeLayout)convertView.findViewById(R.id.stay_time_layout);
		stayTime = (TextView)convertView.findViewById(R.id.stay_time);
		confirmTimeLayout = (RelativeLayout)convertView.findViewById(R.id.confirm_time_layout);
		confirmTime = (TextView)convertView.findViewById(R.id.confirm_time);
		
	}
	
	/**
	 * The rows below are shown in their matching state and hidden otherwise, so a reused widget
	 * drops the row from an earlier state.
	 */
	public void initView(OrderModel orderModel) {
		// Precondition: orderModel, its car and the car's meta map are non-null.
		orderId.setText((orderModel.getOrderIdLabel()));
		
		orderTime.setText((orderModel.getOrderTime()));
		// The price row is the deposit entry from the car's meta map with 元 appended, so 500
		// becomes 500元.
		orderPrice.setText((orderModel.getCar().getMeta().get("定金")+"元"));
		orderState.setText((orderModel.getOrderDesc()));
		// state 2000 shows the remaining hold time
		if(orderModel.getOrderState() == IntranetConstant.ORDER_STATUS_WAIT){
			stayTimeLayout.setVisibility(View.VISIBLE);
			stayTime.setText((orderModel.getLeftTime()));
		} else {
			stayTimeLayout.setVisibility(View.GONE);
		}
		
		// state 2001 shows the remaining confirmation time
		if(orderModel.getOrderState() == IntranetConstant.ORDER_STATUS_CONFIRM){
			confirmTimeLayout.setVisibility(View.VISIBLE);
			confirmTime.setText(orderModel.getConfirmLeftTime());
		} else {
			// The wait and confirm checks are separate, so a state matching neither of them hides
			// both countdown rows.
			confirmTimeLayout.setVisibility(View.GONE);
		}
	}
}
