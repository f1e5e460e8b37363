package com.jh.contact.ccp.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * The pinyin of a name, by which the contact list is sorted and indexed.
 */
public class PinYinUtils {
	private static Transliterator toLatin;

	public static synchronized String getPingYin(String name) {
		if (name == null) {
			return "";
		}
		if (toLatin == null) {
			toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return toLatin.transliterate(name).replace(" ", "").toLowerCase(Locale.ROOT);
	}
}
