/*
 * Four int codes, 1 to 4, for a store visit: own store or another's, by an authenticated or
 * unauthenticated user.
 */
package com.jalsaria.cartier.utils;

public class UserVisitType {
	/**
	 * 用户认证的个人来访自己的商店
	 */
	public final static int USER_STORE_ME_AUTHENTIC = 1;
	
	/**
	 * 用户未认证的个人来访自己的商店
	 */
	public final static int USER_STORE_ME_NOT_AUTHENTIC = 2;
	
	/**
	 * 用户认证的个人来访别人的商店
	 */
	public final static int USER_STORE_OTHER_AUTHENTIC = 3;
	
	/**
	 * 用户未认证的个人来访别人的商店
	 */
	public final static int USER_STORE_OTHER_NOT_AUTHENTIC = 4;

}
