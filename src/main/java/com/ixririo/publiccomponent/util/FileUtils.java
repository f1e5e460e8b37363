/*
 * Turns a picked file's Uri into a file path: a file Uri gives its own path, and a content Uri is
 * looked up through the content resolver.
 */
package com.ixririo.publiccomponent.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The file path behind a picked file's Uri. */
public class FileUtils {
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// Asks for just the DATA column; the finally closes the cursor even when the first row
			// is returned.
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
					null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
		// Other schemes, a null cursor and an empty result all end here with null.
		return null;
	}
}
