/*
 * Gathers small unrelated helpers: free space on a file system, a count shortened for display, a
 * text's pinyin through BBSDatabase, and two ways of clipping a picture by drawing it through a
 * mask.
 */
package com.ixririo.publiccomponent.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.StatFs;

import com.ixririo.publiccomponent.db.BBSDatabase;

import java.io.File;

/** Small helpers of the story screens: free space, counts as shown, round pictures, pinyin. */
public class Helpers {
	/** The bytes free on the file system that holds {@code root}. */
	public static long getAvailableBytes(File root) {
		StatFs stat = new StatFs(root.getPath());
		return stat.getAvailableBytes();
	}

	/** A count as shown: as it is below ten thousand, else in 万 with one decimal. */
	public static String getFormatedNumber(int number) {
		if (number < 10000) {
			return String.valueOf(number);
		}
		// E.g. 12345 gives 1.2345, shown as "1.2万"; String.format uses the default locale for the
		// decimal mark.
		return String.format("%.1f万", number / 10000f);
	}

	/** The text's pinyin, for sorting by name. */
	public static String converterToSpell(String text) {
		return BBSDatabase.getPinYin(text);
	}

	/** The picture cut to a circle. */
	public static Bitmap getRoundedBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The output is a square of the shorter side, filled from the source's top-left square, so
		// a 300×200 picture keeps its left 200×200.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN is set only after the circle is drawn, so the picture is kept only where the
		// circle already is; set earlier, the circle itself would be drawn against the empty
		// bitmap and leave nothing.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, size, size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** The picture with rounded corners. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// A tenth of the shorter side, e.g. 10 for a 200×100 picture.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
