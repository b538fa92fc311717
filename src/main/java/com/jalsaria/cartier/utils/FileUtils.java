package com.jalsaria.cartier.utils;

import android.media.MediaScannerConnection;

import com.jalsaria.cartier.CartierApplication;

public class FileUtils {

	/**
	 * Has the media scanner add the file to the gallery.
	 */
	public static void scan(String path) {
		MediaScannerConnection.scanFile(CartierApplication.getContext(), new String[] { path }, null, null);
	}
}
