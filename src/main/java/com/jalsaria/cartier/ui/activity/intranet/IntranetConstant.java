/*
 * Holds shared integer status codes for ads, orders, balance records and withdrawals, plus string
 * keys for message prefixes and notification types. Each code group sits in its own thousand
 * range: 1000s for ads, 2000s for orders, 3000s for balances and 4000s for withdrawals.
 * NOT_DEALING_ORDER_STATUS_LIST and STATUS_MAP are derived views of the order codes. The map is
 * filled once, in the static block, when the class loads.
 */
package com.jalsaria.cartier.ui.activity.intranet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class IntranetConstant {

	public static final String MSG_PREFIX_CAR_DETAIL = "innerCar";

	public static final String MSG_PREFIX_ORDER_INFO = "innerOrder";

	public static final String SELLER_NOTIFICATION = "sellerNotification";

	public static final String BUYER_NOTIFICATION = "buyerNotification";

	public static final String AD_NOTIFICATION = "adNotification";
	/*****************************************************************************
	 * 车辆状态定义
	 ****************************************************************************/
	// 待审核
	public static final int AD_STATUS_CHECK = 1000;

	// 审核成功
	public static final int AD_STATUS_SUCCESS = 1001;

	// 审核失败
	public static final int AD_STATUS_FAILED = 1002;

	// 待成交
	public static final int AD_STATUS_INSELL = 1003;

	// 已成交待解挂
	public static final int AD_STATUS_FINISHED = 1004;

	// 已解挂,支持重新上线
	public static final int AD_STATUS_RELEASEED = 1005;
	
	// 已经删除
	public static final int AD_STATUS_DELETED = 1006;
	
	/*****************************************************************************
	 * 订单状态定义
	 * **************************************************************************/
	// 待完成
	public static final int ORDER_STATUS_WAIT = 2000;

	// 待确认
	public static final int ORDER_STATUS_CONFIRM = 2001;

	// 申请取消
	public static final int ORDER_STATUS_CANCEL = 2002;

	// 失败
	public static final int ORDER_STATUS_FAILED = 2003;

	// 已取消
	public static final int ORDER_STATUS_CANCELED = 2004;

	// 完成
	public static final int ORDER_STATUS_FINISHED = 2005;
	
	/**
	 * The order states treated as no longer in progress: cancelled (2004) and finished (2005).
	 * Arrays.asList returns a fixed-size list, so add and remove on it throw
	 * UnsupportedOperationException.
	 */
	public static final List<Integer> NOT_DEALING_ORDER_STATUS_LIST = Arrays.asList(ORDER_STATUS_CANCELED,ORDER_STATUS_FINISHED);

	/**
	 * Maps each of the six order codes to its display label. A lookup for any other code returns
	 * null.
	 */
	public static HashMap<Integer, String> STATUS_MAP = new HashMap<Integer, String>();

	static {
		STATUS_MAP.put(ORDER_STATUS_WAIT, "待完成");
		STATUS_MAP.put(ORDER_STATUS_CONFIRM, "待确认");
		STATUS_MAP.put(ORDER_STATUS_CANCEL, "申请取消");
		// The failed order state is shown with a customer-service label rather than the text of
		// its own comment.
		STATUS_MAP.put(ORDER_STATUS_FAILED, "客服介入");
		STATUS_MAP.put(ORDER_STATUS_CANCELED, "已取消");
		STATUS_MAP.put(ORDER_STATUS_FINISHED, "已完成");
	}
	
	/*****************************************************************************
	 * 结算状态定义
	 * **************************************************************************/
	// 待完成
	public static final int BALANCE_STATUS_WAIT = 3000;
	
	//订单完成
	public static final int BALANCE_STATUS_FINISH = 3001;
	
	//卖家责任
	public static final int BALANCE_STATUS_SELLER_FAULT = 3002;
	
	//买家责任
	public static final int BALANCE_STATUS_BUYER_FAULT = 3003;
	
	//提现订单
	public static final int BALANCE_STATUS_WITHDRAW = 3004;

	
	/*****************************************************************************
	 * 提现状态定义
	 * **************************************************************************/
	// 待完成
	public static final int WITHDRAW_STATUS_WAIT = 4000;
	
	//提现完成
	public static final int WITHDRAW_STATUS_FINISH = 4001;
	
	//提现失败
	public static final int WITHDRAW_STATUS_FAIL = 4002;
}
