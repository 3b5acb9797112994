/*
 * Converts single characters to toneless pinyin with pinyin4j, through one eagerly built instance
 * whose output format the private constructor sets once.
 */
package com.meltevia.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {
	private static PinYinUtil instance = new PinYinUtil();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private PinYinUtil() {
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static PinYinUtil getInstance() {
		return instance;
	}

	/**
	 * The pinyin of a Chinese character without its tone ('黑' gives "hei"); any other character
	 * stays itself.
	 */
	public String getCharacterPinYin(char c) {
		try {
			// A character with several readings gives several strings; only the first is used.
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyin != null && pinyin.length > 0) {
				return pinyin[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		// Reached for characters pinyin4j gives no reading for, and after a format error.
		return String.valueOf(c);
	}
}
