package com.jalsaria.cartier.ui.activity.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes local photos at the size they are shown at.
 */
public class ImageDisplayer {

	/**
	 * Decodes the file at path, halved as often as it stays at least width by height; null when
	 * the file is missing or not an image.
	 */
	public static Bitmap decodeThumbBitmapForFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
