package com.jalsaria.cartier.connection;

import java.util.HashMap;

/**
 * The dealers' intranet: the user's application and its status ("none", "applying", "passed",
 * "rejected"), and the pay parameters for a deposit.
 */
public class IntranetConnectionManager extends CartierConnectionManager
{
	public static void getApplyStatus(HttpResponseHandler responseHandler)
	{
		get("intranet.applyStatus/", null, responseHandler);
	}

	public static void postApply(HashMap<String, Object> paramMap, HttpResponseHandler responseHandler)
	{
		post("intranet.apply/", paramMap, responseHandler);
	}

	/**
	 * The amount is in fen. The result's status is "ok" with the pay parameters, or "fail" with a
	 * message.
	 */
	public static void inner_net_pay(String strTradeId, String strAmount, HttpResponseHandler responseHandler)
	{
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tradeId", strTradeId);
		paramMap.put("amount", strAmount);
		post("intranet.pay/", paramMap, responseHandler);
	}
}
