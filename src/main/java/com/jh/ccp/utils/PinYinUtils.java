/*
 * Converts a name character by character with pinyin4j into toneless lower-case pinyin, giving a
 * plain string that sorts by sound; null becomes an empty string.
 */
package com.jh.ccp.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Names in pinyin, to sort and index the org's users.
 */
public class PinYinUtils {
	/**
	 * The name with each Chinese character written in lower-case pinyin without tones; other
	 * characters stay as they are.
	 */
	public static String getPingYin(String name) {
		if (name == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder out = new StringBuilder();
		for (char c : name.toCharArray()) {
			try {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				// A character with several readings takes the first one, and a non-Chinese
				// character gets no reading and is copied, so "王a1" gives "wanga1".
				out.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// On a format error the character is kept as it is, so the name is never
				// shortened.
				out.append(c);
			}
		}
		return out.toString();
	}
}
