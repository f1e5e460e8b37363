/*
 * Collects helpers for the video screens: toasts, orientation, time text, where to play a video
 * from, a scaled-down decode of a picture and sizing a list to its rows.
 */
package com.ixririo.publiccomponent.video;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.UrlHelpers;

import java.io.File;

/** Helpers of the video screens. */
public class Utils {
	public static void showToast(Context context, int resId) {
		// Every toast overload ends in the String-and-int one.
		showToast(context, context.getString(resId), 0);
	}

	public static void showToast(Context context, String text) {
		showToast(context, text, 0);
	}

	/** {@code time} 0 shows the message briefly, any other value longer. */
	public static void showToast(Context context, int resId, int time) {
		showToast(context, context.getString(resId), time);
	}

	public static void showToast(Context context, String text, int time) {
		Toast.makeText(context, text, time == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context context, int resId, boolean longTime) {
		// true maps to 1, which the int form shows long.
		showToast(context, context.getString(resId), longTime ? 1 : 0);
	}

	public static boolean isLand(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** "m:ss", or "h:mm:ss" from an hour on. */
	public static String formatDuration(Context context, int seconds) {
		// E.g. 3725 gives h 1, m 2, s 5, so "1:02:05"; 65 gives "1:05".
		int h = seconds / 3600;
		int m = seconds / 60 % 60;
		int s = seconds % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
	}

	public static boolean isLocalFile(Uri uri) {
		String scheme = uri.getScheme();
		// A bare path parsed as a Uri has no scheme, so it counts as local too.
		return scheme == null || "file".equals(scheme);
	}

	/** Where a video is played from: a local file or a full url as it is, else the file server's download of it. */
	public static String getMediaPath(String url, String fileName) {
		// Empty urls, anything starting with http (https too), file: urls and existing paths come
		// back unchanged; everything else goes to UrlHelpers for the video download server.
		if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("file:") || new File(url).exists()) {
			return url;
		}
		return UrlHelpers.getOriginalFileUrl(url, FileServicerType.videoDownload);
	}

	/** The picture in the file, scaled down to at most 800 pixels a side. */
	public static Bitmap compressImageFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the size and allocates no pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until both sides fit, e.g. 3000×2000 tries 2, then 4, giving 750×500.
		while (options.outWidth / sample > 800 || options.outHeight / sample > 800) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Makes a list inside a scrolling page as tall as all its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) measures each row unconstrained, UNSPECIFIED in both directions.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, e.g. 3 rows of 50 with a divider of 2 give 154; an empty
		// adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
