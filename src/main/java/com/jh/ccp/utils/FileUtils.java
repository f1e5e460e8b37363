/*
 * Builds upload copies of pictures and thumbnail urls. compressPic reads only the picture's bounds
 * first, picks a power-of-two sample size, decodes at that size and writes a quality-80 JPEG into
 * the image cache directory.
 */
package com.jh.ccp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jh.ccp.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures of the chat platform: compressed copies to upload, and the urls of their thumbnails.
 */
public class FileUtils {
	/**
	 * A copy of the picture scaled down to fit the size, as JPEG in the image cache; its path (the
	 * original's when it cannot be read).
	 */
	public static String compressPic(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while half as much again still covers both sizes; for 4000x3000 and
		// 800x600 it goes 1, 2, 4 and stops, because 4000/8 = 500 < 800.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		// A fresh Options clears inJustDecodeBounds, so the second decode returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		File dir = new File(Constants.STORAGE_PATH_CACHE_IMAGE);
		dir.mkdirs();
		// The time prefix keeps two copies of the same file from overwriting each other.
		File out = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
		try {
			FileOutputStream stream = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			stream.close();
			return out.getPath();
		} catch (IOException e) {
			return path;
		}
	}

	/**
	 * The url of the file server's thumbnail of an uploaded picture.
	 */
	public static String getImageThumbnail(String url) {
		return getImageThumbnail(url, 200, 200);
	}

	public static String getImageThumbnail(String url, int width, int height) {
		// Uses "&" when the url already has a query, so "a.jpg?v=1" becomes
		// "a.jpg?v=1&w=200&h=200".
		return url + (url.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height;
	}
}
