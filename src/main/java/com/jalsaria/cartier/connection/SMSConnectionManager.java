/*
 * Sends an invite SMS request by posting the caller's parameter map to Cartier.promoteSms/.
 */
package com.jalsaria.cartier.connection;

import java.util.HashMap;

public class SMSConnectionManager extends CartierConnectionManager
{
	public static void sendInviteSMS(HashMap<String, Object> paramMap, HttpResponseHandler responseHandler)
    {
        post("Cartier.promoteSms/", paramMap, responseHandler);
    }
}
