/*
 * Sends tracking data in two ways. trackGzip compresses a JSON string with TrackUtil and sends it
 * through postTrack. action adds device details to a map and posts it, and ignores the response.
 */
package com.jalsaria.cartier.connection;

import android.os.Build;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.utils.TrackUtil;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class TrackConnectionManager extends CartierConnectionManager
{
	public static void trackGzip(String strJsonData, HttpResponseHandler responseHandler)
	{
		
		String strCompressData = TrackUtil.compress(strJsonData);
		postTrack("cartier.track/", strCompressData, responseHandler);
	}
	
	public static void action(HashMap<String, Object> paramMap)
	{
		// Writes into the caller's map, replacing any existing device, os, version or action
		// values; action is always "gps".
		paramMap.put("device", Build.MODEL);
		paramMap.put("os", "Android " + Build.VERSION.RELEASE);
		paramMap.put("version", CartierApplication.getVersionInfo()[1]);
		paramMap.put("action", "gps");
		post("cartier.action", paramMap, new HttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObj)
			{
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject error)
			{
			}
		});
	}
	
}
