package com.jalsaria.cartier.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * init, at the app's start, keeps the display size for getScreenWidth.
 */
public class ViewUtils {

	private static DisplayMetrics mDisplayMetrics;

	public static void init(Context context) {
		mDisplayMetrics = context.getResources().getDisplayMetrics();
	}

	public static int getPixels(int dip, Context context) {
		return DisplayUtil.dip2px(context, dip);
	}

	public static int getScreenWidth() {
		return mDisplayMetrics.widthPixels;
	}
}
