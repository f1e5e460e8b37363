/*
 * Tokenizes text for pinyin use by offering each character to pinyin4j. A character with a reading
 * becomes its own PINYIN token, and each run of the other characters becomes one LATIN token. One
 * shared instance holds the output format, which the constructor sets to uppercase without tones.
 */
package com.ixririo.publiccomponent.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/** Splits a text into tokens: Chinese characters become their pinyin (type PINYIN), the rest stays. */
public class HanziToPinyin {
	private static final HanziToPinyin instance = new HanziToPinyin();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	/**
	 * source is the original text and target what it reads as; for a LATIN token both hold the
	 * same run.
	 */
	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder other = new StringBuilder();
		// Works per char, so a character outside the BMP is seen as two halves, and each half
		// joins the pending run.
		for (char c : input.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				pinyins = null;
			}
			if (pinyins != null && pinyins.length > 0) {
				// A pending run is flushed first so tokens keep the input's order, e.g. "ab中"
				// gives LATIN "ab" and then a PINYIN token for 中.
				if (other.length() > 0) {
					tokens.add(new Token(Token.LATIN, other.toString(), other.toString()));
					other.setLength(0);
				}
				// Only the first reading is kept when a character has several.
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyins[0]));
			} else {
				other.append(c);
			}
		}
		// Flushes the run left after the last character; an empty input gives an empty list.
		if (other.length() > 0) {
			tokens.add(new Token(Token.LATIN, other.toString(), other.toString()));
		}
		return tokens;
	}
}
