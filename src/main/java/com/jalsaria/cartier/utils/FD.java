package com.jalsaria.cartier.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's photo folder, ending with "/"; the app creates it at start.
 */
public class FD {

	public static String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cartier/";

	/**
	 * Writes the bitmap as a PNG named name into FILE_PATH.
	 */
	public static void saveImage(Bitmap bitmap, String name) throws IOException {
		FileOutputStream out = new FileOutputStream(FILE_PATH + name);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
