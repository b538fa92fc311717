/*
 * Sets up and fills the bottom button area of an order row: a deposit amount, a cancel notice and
 * two buttons. init looks up the views and styles the buttons once from dataType and userType.
 * fill then writes the deposit and, for waiting orders, switches between a buyer's pending-cancel
 * layout and the normal two-button layout. init must run first, because fill uses the views it
 * finds.
 */
package com.jalsaria.cartier.ui.activity.intranet.order.viewholder;

import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.OrderListActivity;
import com.jalsaria.cartier.ui.widget.StyleableRCTextView;

import java.util.HashMap;

/**
 *
 *	用于status=2000的List item底部按钮区域的显示
 * 
 * 
 */
public class OrderViewHolderBtn {
	public TextView info, dingjin;// info: show cancel info
	public StyleableRCTextView button1, button2;

	//------------------------------init-----------------------------------------------
	public void init(View wholeView, int userType, int dataType) {
		dingjin = (TextView) wholeView.findViewById(R.id.dingjin);
		info = (TextView) wholeView.findViewById(R.id.already_canceled_text);
		// customer service btn
		button1 = (StyleableRCTextView) wholeView.findViewById(R.id.kefu_btn);
		// finished btn
		button2 = (StyleableRCTextView) wholeView.findViewById(R.id.finish_btn);

		// Only the waiting status gets its own styling; every other dataType uses the confirm
		// styling.
		if (IntranetConstant.ORDER_STATUS_WAIT == dataType) {
			setUpWaitStatus(userType);

		} else {
			setUpConfrimStatus(userType);
		}
	}

	//------------------------------fill order info data-----------------------------------------------
	public void fill(OrderModel order, int dataType, int userType) {
		HashMap<String, Object> meta = order.getCar().getMeta();
		// The deposit value from the car's meta map is shown enlarged and followed by the 元 unit.
		dingjin.setText(Html.fromHtml("<big>" + (meta.get("定金")) + "</big>元"));
		if (IntranetConstant.ORDER_STATUS_WAIT == dataType) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button1
					.getLayoutParams();
			// A buyer who has already asked to cancel sees only button1 and the cancel notice;
			// every other case for waiting orders shows both buttons.
			if (order.getErrorOrderMsg()!=null && order.getErrorOrderMsg().isAskCancel()
					&& userType == OrderListActivity.BUYER) {
				button2.setVisibility(View.GONE);
				// With button2 gone, button1 moves to the right edge to take its place.
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				button1.setLayoutParams(params);

				info.setVisibility(View.VISIBLE);
			} else {
				button2.setVisibility(View.VISIBLE);
				// A rule value of 0 removes the right alignment, so a layout set by an earlier
				// fill does not carry over.
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				button1.setLayoutParams(params);
				button1.setVisibility(View.VISIBLE);

				info.setVisibility(View.GONE);
			}
		}
	}

	//---------------------------set up for status=2000---------------------------------------------
	private void setUpWaitStatus(int userType) {
		button2.setVisibility(View.VISIBLE);
		button1.setVisibility(View.VISIBLE);

		if (userType == OrderListActivity.BUYER) {// buyer
			// The buyer's grey button asks to cancel; the seller's orange button asks to finish.
			button2.setStrokeColor(0xff666666);
			button2.setBackgroundColor(0xffd9dfe5);
			button2.setTextColor(0xff333333);
			button2.setText("申请取消交易");

		} else {// seller
			button2.setStrokeColor(0xffff7700);
			button2.setBackgroundColor(0xffff7700);
			button2.setTextColor(0xffffffff);
			button2.setText("申请完成交易");
		}
	}

	//----------------------------set up for other status-------------------------------------------
	private void setUpConfrimStatus(int userType) {

		if (userType == OrderListActivity.BUYER) {// buyer

			button2.setVisibility(View.VISIBLE);
			button1.setVisibility(View.VISIBLE);

			button2.setStrokeColor(0xffff7700);
			button2.setBackgroundColor(0xffff7700);
			button2.setTextColor(0xffffffff);
			button2.setText("确认完成交易");
		} else {// seller
			// Sellers get no buttons outside the waiting status.
			button2.setVisibility(View.GONE);
			button1.setVisibility(View.GONE);
		}
	}
}
