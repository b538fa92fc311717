package com.jalsaria.cartier.connection;

import com.jalsaria.cartier.model.BankCardModel;

import java.util.HashMap;

/**
 * The user's bank cards, whose fields travel AES-ciphered under the ciphered_* keys; a card is
 * named by its gid.
 */
public class BankCardConnectionManager extends CartierConnectionManager
{
	public static void getBankCardCount(HttpResponseHandler responseHandler)
	{
		get("bankcard.count/", null, responseHandler);
	}

	public static void getBankCards(HttpResponseHandler responseHandler)
	{
		get("bankcard.get/", null, responseHandler);
	}

	/**
	 * With a "gid" the card of that gid is replaced, else a new card is added.
	 */
	public static void saveBankCard(HashMap<String, Object> paramMap, HttpResponseHandler responseHandler)
	{
		post("bankcard.save/", paramMap, responseHandler);
	}

	public static void deleteBankCard(BankCardModel card, HttpResponseHandler responseHandler)
	{
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("gid", card.getId());
		post("bankcard.delete/", paramMap, responseHandler);
	}
}
