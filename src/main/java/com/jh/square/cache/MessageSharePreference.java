/*
 * Reads the "hasMessage" flag from the private "square_message" preferences, and gives false when
 * the flag was never written.
 */
package com.jh.square.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether a notice from outside the org is waiting to be read.
 */
public class MessageSharePreference {
	private final SharedPreferences sp;

	public MessageSharePreference(Context context) {
		sp = context.getSharedPreferences("square_message", Context.MODE_PRIVATE);
	}

	public boolean hasMessage() {
		return sp.getBoolean("hasMessage", false);
	}
}
