package com.jalsaria.cartier.connection;

import java.util.HashMap;

/**
 * Adds or removes a car ("adId") in the user's favourites; adding one already there fails with
 * error 2011.
 */
public class FavoriteCarConnectionManager extends CartierConnectionManager
{
	public static void postFavoriteCar(HashMap<String, Object> paramMap, HttpResponseHandler responseHandler)
	{
		post("favorite.add/", paramMap, responseHandler);
	}

	public static void deleteFavoriteCar(HashMap<String, Object> paramMap, HttpResponseHandler responseHandler)
	{
		post("favorite.delete/", paramMap, responseHandler);
	}
}
