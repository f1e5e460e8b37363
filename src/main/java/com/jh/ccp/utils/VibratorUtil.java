/*
 * Vibrates the device for the given time, and does nothing when no vibrator service is returned.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates for a new message.
 */
public class VibratorUtil {
	public static void Vibrate(Context context, int milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}
}
