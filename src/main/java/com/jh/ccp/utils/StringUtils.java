/*
 * Gathers text helpers that turn bad input into a fixed fallback instead of throwing: reading a
 * stream as UTF-8, JSON id lists through Gson, forgiving integer parsing, summary labels for file
 * messages, link detection, shortening spanned text and collapsing blank lines. getKeyword is the
 * exception and needs a non-null text.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.text.SpannableString;
import android.util.Patterns;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.contact.util.ViewUtil;
import com.pelmedor.commonlib.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Text helpers of the chat platform.
 */
public class StringUtils {
	/**
	 * The text of a UTF-8 stream ("" when it cannot be read, null when there is none).
	 */
	public static String readTextFile(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int length;
			// The whole stream is buffered before decoding, so a multi-byte character split across
			// two 4 KB chunks still decodes correctly.
			while ((length = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			inputStream.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * The ids of a JSON array of strings (none for empty or bad text).
	 */
	public static ArrayList<String> json2List(String json) {
		try {
			// The anonymous TypeToken keeps the element type so that Gson builds an ArrayList of
			// String; Gson returns null for empty text, which becomes an empty list.
			ArrayList<String> list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
			}.getType());
			return list == null ? new ArrayList<String>() : list;
		} catch (RuntimeException e) {
			return new ArrayList<String>();
		}
	}

	/**
	 * The number, or 0 when the text is none.
	 */
	public static int parseInt(String text) {
		try {
			// Null text throws in trim and is caught, as is non-numeric text: " 12 " gives 12 and
			// "abc" gives 0.
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * What a message's summary shows: the text itself, or the kind of file it carries (1 voice,
	 * 2 picture, 3 file).
	 */
	public static String fileTypeFormat(Context context, int fileType, String content) {
		switch (fileType) {
		case 1:
			return context.getString(R.string.str_file_type_audio);
		case 2:
			return context.getString(R.string.str_file_type_image);
		case 3:
			return context.getString(R.string.str_file_type_file);
		default:
			return content;
		}
	}

	/**
	 * Whether the text holds a web address.
	 */
	public static boolean hasUrl(String text) {
		return text != null && Patterns.WEB_URL.matcher(text).find();
	}

	/**
	 * The text cut to its first max characters (with its spans) and "...", or the whole text when
	 * it is no longer.
	 */
	public static SpannableString getKeyword(Context context, SpannableString text, int max) {
		if (text.length() <= max) {
			return text;
		}
		// concat keeps the spans of the part that is kept; with max 5, "abcdefgh" becomes
		// "abcde...".
		return new SpannableString(android.text.TextUtils.concat(text.subSequence(0, max), "..."));
	}

	/**
	 * The text with each run of blank lines made one line break.
	 */
	public static String regexBlank(String text) {
		// Whitespace between the breaks is consumed too, so a, newline, space, two newlines, b
		// becomes a, newline, b.
		return text == null ? "" : text.replaceAll("\\n\\s*\\n", "\n");
	}

	/**
	 * A touch on a link of the text view follows it.
	 */
	public static View.OnTouchListener getLinkedTextViewListener(Context context) {
		return ViewUtil.getInstance().getLinkedTextViewListener(context);
	}
}
