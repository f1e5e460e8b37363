/*
 * A singleton whose emoji table stays empty: getExpressionString wraps the text unchanged in a
 * SpannableString, and preLoadEmoji stores that span on each contact row.
 */
package com.jh.contact.util;

import android.content.Context;
import android.text.SpannableString;

import com.jh.contact.domain.NewlyContactsDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns message text into what the lists and chat bubbles show. The app ships no emoji art, so a
 * face code such as [微笑] stays as its text.
 */
public class FaceConversionUtil {
	private static final FaceConversionUtil instance = new FaceConversionUtil();

	/** The emoji table; empty, as there is no emoji art. */
	public final List<String> emojiLists = new ArrayList<String>();

	public static FaceConversionUtil getInstace() {
		return instance;
	}

	/**
	 * Loads the emoji table; with no emoji art there is nothing to load.
	 */
	public void getFileText(Context context) {
	}

	public SpannableString getExpressionString(Context context, CharSequence text) {
		// Null text becomes an empty span, so a row with no message still gets a non-null value.
		return new SpannableString(text == null ? "" : text);
	}

	public static void preLoadEmoji(Context context, List<NewlyContactsDto> list) {
		for (NewlyContactsDto dto : list) {
			// Each dto in the list is updated in place.
			dto.setSpannableString(instance.getExpressionString(context, dto.getMsgContent()));
		}
	}
}
