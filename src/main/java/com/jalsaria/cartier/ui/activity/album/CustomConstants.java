/*
 * Holds album-wide constants, including the default cap on how many images one selection may add.
 */
package com.jalsaria.cartier.ui.activity.album;

public class CustomConstants {

	public static final String APPLICATION_NAME = "myApp";
	public static final String PREF_TEMP_IMAGES = "pref_temp_images";

	/**
	 * 最多选择几张图片
	 */
	public static final int MAX_IMAGE_SIZE = 12;


}
