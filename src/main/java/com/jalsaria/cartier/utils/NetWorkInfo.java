package com.jalsaria.cartier.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalsaria.cartier.CartierApplication;

public class NetWorkInfo {

	/**
	 * Whether the device is connected to a network.
	 */
	public static boolean isAvailable() {
		ConnectivityManager manager = (ConnectivityManager) CartierApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
