/*
 * Converts a string one char at a time. Each char that pinyin4j can spell is replaced by the first
 * reading it lists, in lowercase, without tones and with ü written as v. Every other char, such as
 * digits or Latin letters, is appended unchanged.
 */
package com.jalsaria.cartier.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in lowercase pinyin without tones ("奥迪" gives "aodi"); other
 * characters are kept. The lists sort and index names by it.
 */
public class PinYinUtil {

	/**
	 * One shared format, set up once by the static block below. Every call reads it and none
	 * changes it.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V spells ü as v, so a reading such as lü comes out as lv.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Text must not be null; an empty string gives an empty result.
	 */
	public static String hanziToPinyin(String text) {
		StringBuilder pinyin = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] spellings = null;
			try {
				spellings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// If the format is rejected, spellings stays null and the char falls through to
				// the unchanged branch.
				e.printStackTrace();
			}
			if (spellings != null && spellings.length > 0) {
				// Only the first reading is taken, so a char with several readings always gets the
				// same one, whatever word it is in.
				pinyin.append(spellings[0]);
			} else {
				pinyin.append(c);
			}
		}
		return pinyin.toString();
	}
}
