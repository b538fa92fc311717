package com.jalsaria.cartier.utils;

import com.jalsaria.cartier.CartierApplication;

public class NetWorkInfo {

	/**
	 * Whether the device is connected to a network.
	 */
	public static boolean isAvailable() {
		return !"none".equals(NetworkUtil.getNetworkType(CartierApplication.getContext()));
	}
}
