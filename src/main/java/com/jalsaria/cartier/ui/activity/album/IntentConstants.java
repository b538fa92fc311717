/*
 * Gathers the intent extra keys and one request code that the album screens use to pass data to
 * each other.
 */
package com.jalsaria.cartier.ui.activity.album;

public class IntentConstants {

	public static final String INTENT_KEY = "intent_key";

	public static final String INTENT_PRICE = "intent_price";

	public static final String INTENT_FROM = "intent_from";

	public static final String INTENT_LIST_SELECT = "intent_list_select";

	public static final String INTENT_LIST_LIMIT = "intent_list_limit";

	public static final String INTENT_DELETE = "intent_delete";
	public static final String EXTRA_BUCKET_NAME = "buck_name";

	public static final String EXTRA_IMAGE_LIST = "image_list";
	public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";

	public static final String EXTRA_DELETE_IGM_ID = "delete_img_id";
	/**
	 * This is an int request code, not an extra key, despite the EXTRA prefix.
	 */
	public static final int EXTRA_DELETE_IGM_REQUESTCODE = 9;
	
	/**
	 * Carries how many more images the picker may add. AlbumChooseActivity falls back to
	 * CustomConstants.MAX_IMAGE_SIZE when this extra is absent.
	 */
	public static final String EXTRA_CAN_ADD_IMAGE_SIZE="can_add_image_size";

}
