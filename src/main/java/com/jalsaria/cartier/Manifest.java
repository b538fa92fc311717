package com.jalsaria.cartier;

/** Manifest entries for the app */
public final class Manifest {
	/**
	 * These are name constants only; editing them doesn't change what the manifest declares.
	 */
	public static final class permission {
		/**
		 * 闪光灯权限
		 */
		public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
		public static final String app = "getui.permission.GetuiService.com.cartier.app";
	}
}
