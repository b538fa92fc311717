package com.jalsaria.cartier.connection;

import java.util.HashMap;

/**
 * Sign-in: codes by SMS or voice, login with a code, registration of a new phone, and login with
 * a password. A successful login or registration replies {"result": {"user": ..., "token": ...}};
 * CartierConnectionManager keeps the token.
 */
public class LoginConnectionManager extends CartierConnectionManager
{
	public static void postVerifyCode(String strPhone, HttpResponseHandler responseHandler)
	{
		post("user.sendVerifyCode/", phone(strPhone), responseHandler);
	}

	public static void postVerifyCodeVoice(String strPhone, HttpResponseHandler responseHandler)
	{
		post("user.sendVoiceCode/", phone(strPhone), responseHandler);
	}

	/**
	 * Fails with error 2011 when no user has this phone yet.
	 */
	public static void loginCartier(String strPhone, String strCode, HttpResponseHandler responseHandler)
	{
		HashMap<String, Object> paramMap = phone(strPhone);
		paramMap.put("code", strCode);
		post("user.loginByCode/", paramMap, responseHandler);
	}

	public static void register(String strCode, String strPhone, String strTimestamp, HttpResponseHandler responseHandler)
	{
		HashMap<String, Object> paramMap = phone(strPhone);
		paramMap.put("code", strCode);
		paramMap.put("timestamp", strTimestamp);
		post("user.register/", paramMap, responseHandler);
	}

	public static void loginBX(String strPhone, String strPassword, HttpResponseHandler responseHandler)
	{
		HashMap<String, Object> paramMap = phone(strPhone);
		paramMap.put("password", strPassword);
		post("user.login/", paramMap, responseHandler);
	}

	private static HashMap<String, Object> phone(String strPhone)
	{
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("mobile", strPhone);
		return paramMap;
	}
}
