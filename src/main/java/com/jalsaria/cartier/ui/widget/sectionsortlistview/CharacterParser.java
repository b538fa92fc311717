package com.jalsaria.cartier.ui.widget.sectionsortlistview;

import com.jalsaria.cartier.utils.PinYinUtil;

/**
 * The pinyin parser of the sorted lists: the app's PinYinUtil, handed out as one instance.
 */
public class CharacterParser extends PinYinUtil {

	private static final CharacterParser INSTANCE = new CharacterParser();

	public static CharacterParser getInstance() {
		return INSTANCE;
	}
}
