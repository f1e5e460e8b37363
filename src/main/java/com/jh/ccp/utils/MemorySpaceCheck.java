/*
 * Reads the total and free bytes of the external storage from StatFs block counts, and turns byte
 * counts into text with 1024-based units; autoFileSzie reads that text back by its unit suffix.
 */
package com.jh.ccp.utils;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * The size of the external storage and what is free on it.
 */
public class MemorySpaceCheck {
	public static long getSDTotalSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Multiplying the long block count by the long block size keeps large cards from
		// overflowing an int.
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long getSDAvailableSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * A size in bytes as text: B, KB, MB or GB.
	 */
	public static String autoConvertSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			// Two decimals under Locale.US keep "." as the separator so that autoFileSzie can
			// parse the text back; 1536 gives "1.50KB".
			return String.format(Locale.US, "%.2fKB", size / 1024f);
		}
		if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
		}
		return String.format(Locale.US, "%.2fGB", size / 1024f / 1024f / 1024f);
	}

	/**
	 * The bytes of a size written by autoConvertSize.
	 */
	public static float autoFileSzie(String text) {
		// GB, MB and KB are tried before B because each of them also ends in "B"; "1.50KB" gives
		// 1536, and text with no known unit gives 0.
		String[] units = { "GB", "MB", "KB", "B" };
		float[] factors = { 1024f * 1024f * 1024f, 1024f * 1024f, 1024f, 1f };
		for (int i = 0; i < units.length; i++) {
			if (text.endsWith(units[i])) {
				return Float.parseFloat(text.substring(0, text.length() - units[i].length())) * factors[i];
			}
		}
		return 0;
	}
}
