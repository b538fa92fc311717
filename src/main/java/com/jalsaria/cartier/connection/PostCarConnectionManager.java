package com.jalsaria.cartier.connection;

import java.util.HashMap;

/**
 * The user's own cars for sale: post ({params, uuid, cityEnglishName, categoryEnglishName}),
 * update ({params, adId}) and delete ({id}).
 */
public class PostCarConnectionManager extends CartierConnectionManager
{
	public static void post(HashMap<String, Object> paramMap, HttpResponseHandler responseHandler)
	{
		post("ad.insert/", paramMap, responseHandler);
	}

	public static void update(HashMap<String, Object> paramMap, HttpResponseHandler responseHandler)
	{
		post("ad.update/", paramMap, responseHandler);
	}

	public static void delete(HashMap<String, Object> paramMap, HttpResponseHandler responseHandler)
	{
		post("ad.delete/", paramMap, responseHandler);
	}
}
