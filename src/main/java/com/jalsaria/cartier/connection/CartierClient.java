package com.jalsaria.cartier.connection;

import com.jalsaria.cartier.BuildConfig;
import com.jalsaria.cartier.Store;

/**
 * The server the app talks to. API paths and web pages are appended to BASE_URL, which ends with
 * "/". The debug menu's choice is kept under KEY_BASE_URL and restored by Store.init at start.
 */
public class CartierClient {

	public static final String DEFAULT_BASE_URL = "http://www.jalsaria.com/";
	public static final String KEY_BASE_URL = "base_url";

	public static String BASE_URL = DEFAULT_BASE_URL;

	/**
	 * A debug build; it skips the intranet approval check.
	 */
	public static boolean isDebugMode() {
		return BuildConfig.DEBUG;
	}

	public static void changeBaseUrl(String url) {
		BASE_URL = url;
		Store.saveSharedPreferenceString(KEY_BASE_URL, url);
	}
}
