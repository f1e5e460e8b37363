/*
 * Reads a picture twice: once for its size only, to pick a power-of-two sample size, then decoded
 * at that scale. The result is written as a JPEG at quality 80 in the cache folder.
 */
package com.jh.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales pictures down for upload and display.
 */
public class ImageFactory {

	/**
	 * Writes the picture, scaled to fit width x height, as a JPEG in the app's cache and returns
	 * that file's path; returns the path unchanged when the picture cannot be read.
	 */
	public static String compressPicPath(int width, int height, String path, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while the halved picture still covers both sides. For example,
		// 4000x3000 for 1000x750 gives 2, then 4 (1000x750), and stops before 8 because 500 is too
		// narrow.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			// An unreadable picture falls back to the original path, as does a write failure
			// below.
			return path;
		}
		// The time in milliseconds gives a new file name on each call; earlier files stay in the
		// cache.
		File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream stream = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			stream.close();
		} catch (IOException e) {
			return path;
		}
		return out.getAbsolutePath();
	}

	public static Bitmap getBitmapByPath(String path) {
		// Decodes at full size, with no scaling.
		return path == null ? null : BitmapFactory.decodeFile(path);
	}
}
