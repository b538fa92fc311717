package com.jalsaria.cartier.connection;

import java.util.HashMap;

/**
 * Cars for sale: the city list, the filtered car list, one car, and the price estimate.
 */
public class CarInfoConnectionManager extends CartierConnectionManager
{
	public static void getAllCity(HttpResponseHandler responseHandler)
	{
		get("cartier.cities/", null, responseHandler);
	}

	/**
	 * The caller's map holds the paging and the filters; with apiFormatter=TotalCount the result
	 * is {list, totalCount}.
	 */
	public static void getCarList(HashMap<String, Object> paramMap, HttpResponseHandler responseHandler)
	{
		get("ad.getAds/", paramMap, responseHandler);
	}

	public static void getCertainCar(String strCarId, HttpResponseHandler responseHandler)
	{
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("id", strCarId);
		get("ad.get/", paramMap, responseHandler);
	}

	public static void getEvaluatePrice(HashMap<String, Object> paramMap, HttpResponseHandler responseHandler)
	{
		get("cartier.evaluatePrice/", paramMap, responseHandler);
	}
}
