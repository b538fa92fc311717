package com.jalsaria.cartier.connection;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one image file to the image server that the upload config (mobile.config/) names, as a
 * form with the config's policy and signature. The server checks them, stores the file and
 * answers {"code": 200, "url": <stored name>}.
 */
public class FileUploadCommand
{
	/**
	 * The upload config: the server's address, and the policy with its signature.
	 */
	public static class ImageConfig
	{
		public String policy;
		public String server;
		public String signature;
	}

	private final String mFilePath;
	private String mResult;

	private FileUploadCommand(String strFilePath)
	{
		mFilePath = strFilePath;
	}

	public static FileUploadCommand create(String strAbsoluteFilePath)
	{
		return new FileUploadCommand(strAbsoluteFilePath);
	}

	/**
	 * Uploads on the calling thread (an AsyncTask's) and returns the stored name, or "" when the
	 * upload fails.
	 */
	public String doUpload(Context context, ImageConfig config)
	{
		mResult = "";
		if (config == null || config.server == null)
		{
			return mResult;
		}
		RequestParams params = new RequestParams();
		params.put("policy", config.policy);
		params.put("signature", config.signature);
		try
		{
			params.put("file", new File(mFilePath));
		} catch (FileNotFoundException e)
		{
			return mResult;
		}
		new SyncHttpClient().post(context, config.server, params, new TextHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				try
				{
					mResult = new JSONObject(responseString).optString("url");
				} catch (JSONException e)
				{
					mResult = "";
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				mResult = "";
			}
		});
		return mResult;
	}
}
