package com.jalsaria.cartier.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/**
	 * Null when the file is missing or is no image.
	 */
	public static Bitmap loadBitmapFromLocal(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
