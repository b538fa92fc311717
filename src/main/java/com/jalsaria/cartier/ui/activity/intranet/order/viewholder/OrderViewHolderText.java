package com.jalsaria.cartier.ui.activity.intranet.order.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.OrderErrorMsgModel;
import com.jalsaria.cartier.model.OrderModel;
import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.OrderListActivity;
import com.jalsaria.cartier.ui.widget.StyleableRCTextView;
import com.jalsaria.cartier.utils.DateFormatUtil;

/**
 *
 *
 * 显示申请取消的信息
 * 
 * 
 */
public class OrderViewHolderText {

	/**
	 * The text fields are set in init. fill must not run before it.
	 */
	public TextView applyReason, kefuResult, applyDesc,// info items
			applyTime;// show apply time/applicant according to different
						// cases

	//-------init---------------------------------------------------------------------
	public void init(View wholeView, int userType, int dataType) {
		applyDesc = (TextView) wholeView.findViewById(R.id.apply_desc);
		applyReason = (TextView) wholeView.findViewById(R.id.apply_reason);
		// result is shown only for case ----2003
		kefuResult = (TextView) wholeView.findViewById(R.id.kefu_result);
		// --2002---->apply time
		// --2003---->by whom
		applyTime = (TextView) wholeView.findViewById(R.id.apply_time);

		// A buyer viewing 2002 gets no buttons, and button1/button2 stay unassigned (null) in that
		// case.
		if (IntranetConstant.ORDER_STATUS_CANCEL == dataType && userType == OrderListActivity.BUYER) {// buyer
			// ----------hide the btns
			wholeView.findViewById(R.id.button_layout)
					.setVisibility(View.GONE);
		} else {
			// show btns
			wholeView.findViewById(R.id.button_layout).setVisibility(
					View.VISIBLE);
			button1 = (StyleableRCTextView) wholeView
					.findViewById(R.id.kefu_btn);
			button2 = (StyleableRCTextView) wholeView
					.findViewById(R.id.finish_btn);
		}
	}

	//----------------------fill cancel order apply message(data)----------------------------------------------
	public void fill(OrderModel order, int dataType, int userType) {
		OrderErrorMsgModel applyErrorMsg = order.getErrorOrderMsg();
		// For 2002, the apply time is the order's updatedAt. Other dataType values besides 2002
		// and 2003 leave every field untouched.
		if (dataType == IntranetConstant.ORDER_STATUS_CANCEL) { // case 2002
			applyTime.setText("申请时间：  "
					+ DateFormatUtil.formart(order.getUpdatedAt(),
							"yyyy-MM-dd HH:mm:ss"));
			if (applyErrorMsg != null) {
				applyReason.setText("申请原因：  " + applyErrorMsg.getCancelReason());
			}
		} else if (dataType == IntranetConstant.ORDER_STATUS_FAILED) {
			// case 2003

			if (applyErrorMsg != null) {
				String myRole;
				if (userType == OrderListActivity.BUYER) {
					myRole = "buyer";
				} else {
					myRole = "seller";
				}
				// The role label depends only on userType, not on who applied.
				String myIdentity = null;
				if (userType == OrderListActivity.BUYER) {
					myIdentity = "买家";
				} else {
					myIdentity = "卖家";
				}
				// The applicant is the role that applied ("buyer" or "seller"). It is tagged "我"
				// when it is the viewer's role; otherwise the applicant's role label is shown.
				if (myRole.equals(applyErrorMsg.getApplicant())) {
					applyTime.setText("申请人：  " + "我（" + myIdentity + "）");
				} else {
					applyTime.setText("申请人：  "
							+ ("buyer".equals(applyErrorMsg.getApplicant()) ? "买家" : "卖家"));
				}
				kefuResult.setText("客服介入调查结果：  "
						+ applyErrorMsg.getResult());
				applyReason.setText("申请原因：   " + applyErrorMsg.getReason());
				applyDesc.setText("申请描述：   " + applyErrorMsg.getDesc());
			}
		}
	}

	/**
	 * These buttons are assigned in init only outside the buyer/2002 case.
	 */
	public StyleableRCTextView button1, button2;
}
