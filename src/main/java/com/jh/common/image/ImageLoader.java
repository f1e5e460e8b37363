/*
 * One shared loader decodes pictures on three pool threads and caches bitmaps in an 8 MB LRU keyed
 * by URL and target size. show sets the default picture and returns at once on a memory hit.
 * Otherwise it records the URL the view now waits for and queues a job that finds or downloads the
 * file, decodes it, caches it and posts it back. The weak waiting map gives the main thread one
 * check that a view still wants this URL, so a reused view never shows a stale picture.
 */
package com.jh.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.jh.common.cache.FileCache;
import com.jh.net.JHHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shows pictures in image views: the default picture at once, then the picture of the URL (or
 * local path), scaled down to about width x height, from memory, from the file cache or
 * downloaded into it in the background.
 */
public class ImageLoader {
	private static ImageLoader instance;
	private LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	/**
	 * The pool has three fixed threads; its unbounded queue makes extra jobs wait instead of being
	 * rejected.
	 */
	private ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, queue);
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * sizeOf counts bitmap bytes, so the limit is 8 MiB of pixels; for example, a 1000x1000
	 * ARGB_8888 bitmap takes 4,000,000 bytes, so two of them fit.
	 */
	private LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * The URL each image view waits for.
	 */
	private WeakHashMap<ImageView, String> waiting = new WeakHashMap<ImageView, String>();

	private ImageLoader() {
		// Lets idle threads end after 30 seconds, so the pool holds no threads while nothing
		// loads.
		pool.allowCoreThreadTimeOut(true);
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public static void load(Context context, ImageView view, String url, int defaultRes) {
		// A width and height of 0 turn scaling off, so the picture decodes at full size.
		load(context, view, url, defaultRes, 0, 0);
	}

	public static void load(Context context, ImageView view, String url, int defaultRes, int width, int height) {
		getInstance(context).show(view, url, defaultRes, width, height);
	}

	/**
	 * Loads the picture into memory so that a later load shows it at once.
	 */
	public void preLoadImage(String url, int width, int height) {
		// With no view, the job only fills the memory cache; a later load hits it only if it asks
		// for the same size.
		show(null, url, 0, width, height);
	}

	/**
	 * Drops the pictures that waiting loads would give to image views of this screen.
	 */
	public synchronized void clearTmpImageView(Context context) {
		Iterator<Map.Entry<ImageView, String>> it = waiting.entrySet().iterator();
		while (it.hasNext()) {
			// Views of the given screen lose their entries, so jobs that finish later find no
			// match and leave those views alone.
			if (it.next().getKey().getContext() == context) {
				it.remove();
			}
		}
	}

	/**
	 * Drops every load that has not started.
	 */
	public void clearLoad() {
		// Only queued jobs are dropped; running jobs still finish and cache, and their views still
		// update if they are waiting.
		queue.clear();
	}

	private void show(final ImageView view, final String url, int defaultRes, final int width, final int height) {
		if (view != null) {
			if (defaultRes != 0) {
				view.setImageResource(defaultRes);
			}
			synchronized (this) {
				// Forgets any earlier URL for this view, so an older job cannot overwrite this
				// call's picture, even when url is empty.
				waiting.remove(view);
			}
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The key includes the size, so the same URL at 100x100 and at 0x0 caches two separate
		// bitmaps.
		final String key = url + "#" + width + "x" + height;
		Bitmap cached = memory.get(key);
		if (cached != null) {
			if (view != null) {
				view.setImageBitmap(cached);
			}
			return;
		}
		if (view != null) {
			synchronized (this) {
				// Replaces the view's entry, so only the newest URL asked for a view is shown in
				// it.
				waiting.put(view, url);
			}
		}
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = decode(localFile(url), width, height);
				// A failed download or decode leaves the default picture in place and adds no
				// cache entry.
				if (bitmap == null) {
					return;
				}
				memory.put(key, bitmap);
				mainHandler.post(new Runnable() {
					public void run() {
						synchronized (ImageLoader.this) {
							// Checked on the main thread under the lock: a view that has asked for
							// another URL since, or was cleared, keeps what it shows.
							if (view == null || !url.equals(waiting.get(view))) {
								return;
							}
							waiting.remove(view);
						}
						view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/**
	 * The file with the picture: the path itself, or the cached download of the URL.
	 */
	private File localFile(String url) {
		if (!url.startsWith("http")) {
			return new File(url.startsWith("file://") ? url.substring(7) : url);
		}
		File file = new File(FileCache.getInstance(null).getLocalFileAbsoluteName(url, FileCache.FileEnum.IMAGE));
		// An empty file counts as missing and is downloaded again.
		if (file.exists() && file.length() > 0) {
			return file;
		}
		try {
			InputStream in = new URL(url).openStream();
			byte[] bytes = JHHttpClient.readStream(in);
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes);
			out.close();
		} catch (IOException e) {
			// After a failed download the partial file is removed, so decode finds nothing and
			// returns null.
			file.delete();
		}
		return file;
	}

	private static Bitmap decode(File file, int width, int height) {
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int sample = 1;
			// Doubles the sample while the halved picture still covers the target; for example,
			// 4000x3000 for 500x500 stops at 4 (1000x750), since 8 would give 500x375, which is
			// under 500 high.
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			// A new Options object clears inJustDecodeBounds, so the second decode returns pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		// With no target size the file decodes at full size; a file that cannot be decoded gives
		// null.
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
