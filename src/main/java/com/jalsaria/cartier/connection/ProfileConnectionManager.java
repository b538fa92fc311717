/*
 * Wraps the profile-related endpoints. Each static method fills a parameter map with fixed and
 * caller-supplied values, then hands it to the inherited get or post together with an endpoint
 * path and the caller's handler, so the response goes straight back to the caller.
 * initCollectionIdList is the exception: it supplies its own handler and rebuilds the shared
 * CartierApplication.mCarCollectedIdList from the favourites response. The car-listing requests
 * all pin categoryEnglishName to "ershouqiche".
 */
package com.jalsaria.cartier.connection;

import android.text.TextUtils;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.model.SecondCarModel;
import com.example.horaceking.utils.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileConnectionManager extends CartierConnectionManager
{
	public static void getHomeConfig(HttpResponseHandler responseHandler)
	{
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("type", "homepage");
		get("cartier.config_v2/", paramMap, responseHandler);
	}
	
	/**
	 * The uid itself is used as the request path, and no parameters are sent.
	 */
	public static void getUserProfile(String strUid, HttpResponseHandler responseHandler)
	{
		get(strUid, null, responseHandler);
	}
	
	public static void getUserStatistic(String strUid,HttpResponseHandler responseHandler)
	{
		// Always asks for the first page of 30 entries (from 0, size 30), with fullInfo set to
		// false.
		HashMap paramMap = new HashMap();
		paramMap.put("uid", strUid);
		paramMap.put("from",0);
		paramMap.put("size", 30);
		paramMap.put("fullInfo", false);
		get("user.statistic/", paramMap, responseHandler); 
	}
	
	public static void updateUserName(String strUid,String strName,HttpResponseHandler responseHandler)
	{
		HashMap paramMap = new HashMap();
		paramMap.put("uid", strUid);
		paramMap.put("name",strName);
		post("user.update/", paramMap, responseHandler); 
	}

	public static void updateToken(String strAppBundleId,
			String strDeviceUniqueIdentifier, String strAppVersion, String strDeviceToken, HttpResponseHandler responseHandler)
	{
		HashMap paramMap = new HashMap();
		paramMap.put("appBundleId", strAppBundleId);
		paramMap.put("appVersion", strAppVersion);
		paramMap.put("deviceUniqueIdentifier", strDeviceUniqueIdentifier);
		paramMap.put("deviceToken", strDeviceToken);
		post("mobile.updateToken/", paramMap, responseHandler);
	}
	
	public static void getRongYunToken(HttpResponseHandler responseHandler)
	{
		get("me.IMToken/", null, responseHandler);
	}
	public static void updateUserAvater(HashMap<String, Object> paramMap,HttpResponseHandler handler)
	{
		post("user.updateAvatar/", paramMap, handler);
	}
	public static void getUserCookie(HashMap<String, Object> paramMap,HttpResponseHandler handler)
	{
		post("arch/enableWebAccess", paramMap, handler);
	}
	public static void getUserYuE(HashMap<String, Object> paramMap,HttpResponseHandler handler)
	{
		post("business.balance/", paramMap, handler);
	}
	public static void getUserMainSale(HashMap<String, Object> paramMap,HttpResponseHandler handler)
	{
		get("user.importantAds/", paramMap, handler);
	}
	
	/**
	 * Paging is by offset: nFromIndex is the first entry to return and nCount is the page length,
	 * sent as from and limit.
	 */
	public static void getCollectedCarList(int nFromIndex, int nCount, HttpResponseHandler responseHandler)
	{
		HashMap paramMap = new HashMap();
		paramMap.put("categoryEnglishName", "ershouqiche");
		paramMap.put("from", nFromIndex);
		paramMap.put("limit", nCount);
		get("favorite.get/", paramMap, responseHandler);
	}
    
    /**
     * Writes categoryEnglishName and wanted="0" into the caller's map, so the caller's map is
     * changed and any values already under those keys are replaced.
     */
    public static void getInSaleCarList(HashMap<String, Object> paramMap,HttpResponseHandler responseHandler)
    {
        paramMap.put("categoryEnglishName", "ershouqiche");
        paramMap.put("wanted", "0");
        get("ad.getAdsByUser/", paramMap, responseHandler);
    }
    
    public static void getInSaleCarNumber(String userId,HttpResponseHandler responseHandler)
	{
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("categoryEnglishName", "ershouqiche");
		// Uses the same endpoint and filters as getInSaleCarList, with apiFormatter "TotalCount"
		// added.
		paramMap.put("apiFormatter", "TotalCount");
		// A null or empty userId leaves the key out entirely; for example, "u123" is sent as
		// "123".
		if(!TextUtils.isEmpty(userId)){
			// the API takes the id without its "u" characters
			paramMap.put("userId", userId.replace("u", ""));
		}
		paramMap.put("wanted", "0");
		get("ad.getAdsByUser/", paramMap, responseHandler);
	}
    
    /**
     * Takes no handler. The results go only into CartierApplication.mCarCollectedIdList, so
     * readers of that list see the new ids only after this request completes.
     */
    public static void initCollectionIdList()
	{
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Limits each favourite to id and categoryId, the two fields the loop below reads.
		paramMap.put("Ad-fields", new String[]{"id","categoryId"});
		paramMap.put("categoryEnglishName", "ershouqiche");
		get("favorite.get/", paramMap, new HttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObj) 
			{
				JSONArray ja = null;
				try
				{
					// If the response has no "result" array, the trace is printed and the shared
					// list keeps its old contents.
					ja = jsonObj.getJSONArray("result");
				} catch (JSONException e)
				{
					e.printStackTrace();
					return;
				}
				
				List<SecondCarModel> listSecondCarCollected = JacksonUtil.json2Obj(ja.toString(), new TypeReference<List<SecondCarModel>>(){});
				// The list is cleared right before refilling, so each successful response replaces
				// the earlier ids instead of adding to them.
				CartierApplication.mCarCollectedIdList.clear();
				for(SecondCarModel car: listSecondCarCollected)
				{
					if(car.categoryId.equals("ershouqiche"))
					{
						CartierApplication.mCarCollectedIdList.add(car.id);
					}
				}
			}

			// Failures are ignored, so the shared list keeps whatever ids it already held.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject error) 
			{
				
			}
		});
	}
}
