/*
 * Wraps the CartierWantAd endpoints for inserting, checking, deleting, fetching and listing
 * wanted-car ads. Most methods only choose the path and HTTP verb and pass the caller's map and
 * handler through; getWantedAd and getMyPurchaseCarList build their own maps.
 */
package com.jalsaria.cartier.connection;

import java.util.HashMap;

public class PurchaseConnectionManager extends CartierConnectionManager
{
	/**
	 * Having two arguments keeps this overload separate from the three-argument inherited post
	 * that it calls.
	 */
	public static void post(HashMap<String, Object> paramMap,
			HttpResponseHandler responseHandler)
	{
		post("CartierWantAd.insert/", paramMap, responseHandler);
	}
	public static void canInsert(HttpResponseHandler responseHandler)
	{
		get("CartierWantAd.canInsert/", null, responseHandler);
	}
	
	public static void delete(HashMap<String, Object> paramMap,
			HttpResponseHandler responseHandler)
	{
		post("CartierWantAd.delete/", paramMap, responseHandler);
	}
	
	public static void getWantedAd(String id,
			HttpResponseHandler responseHandler)
	{
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("id", id);
		// A single ad is fetched through post, while the list queries use get.
		post("CartierWantAd.get/", paramMap, responseHandler);
	}
	/**
	 * nFrom is an offset and nSize is the page length.
	 */
	public static void getMyPurchaseCarList(int nFrom, int nSize, HttpResponseHandler responseHandler)
	{
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("from", nFrom);
		paramMap.put("size", nSize);
		get("CartierWantAd.getMyAds/", paramMap, responseHandler);
	}
	
	public static void getAllPurchaseCarList(HashMap<String, Object> paramMap, HttpResponseHandler responseHandler)
	{
		get("CartierWantAd.getAds/", paramMap, responseHandler);
	}
	public static void getRelatedAds(HashMap<String, Object> paramMap, HttpResponseHandler responseHandler)
	{
		get("CartierWantAd.getRelatedAds/", paramMap, responseHandler);
	}
	
	
	
}
