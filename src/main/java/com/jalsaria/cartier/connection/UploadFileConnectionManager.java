/*
 * Uploads a file by adding it to the caller's map under "file" and posting the map to a URL the
 * caller gives.
 */
package com.jalsaria.cartier.connection;

import java.io.File;
import java.util.HashMap;

public class UploadFileConnectionManager extends CartierConnectionManager
{
	public static void uploadImage(String strUrl, String strFilePath, HashMap<String, Object> paramMap,
			HttpResponseHandler responseHandler)
	{
		File myFile = new File(strFilePath);  
		// A null paramMap makes put throw a NullPointerException, which is caught and printed, and
		// the upload is then skipped.
		try
		{
			paramMap.put("file", myFile);
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		} 
		post(strUrl, paramMap, responseHandler);
	}

	/**
	 * Requests the "cartier" upload configuration.
	 */
	public static void getImagePathUrl(HttpResponseHandler responseHandler)
	{
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("type","cartier");
		get("mobile.config/", paramMap, responseHandler);
	}
	
}
