/*
 * Shares one loader per process that caches decoded bitmaps in an LRU cache and fetches misses on
 * a pool of three threads. DisplayImage records in imageViews which url each view last asked for,
 * shows a cached hit at once, and otherwise sets a placeholder and queues getBitmap. The result is
 * posted to the main thread and set only if the view still maps to the same url, so a reused list
 * row never shows a stale picture. The scroll and wifiLoader flags stop new fetches, and group
 * headers follow the same path with the members' JSON text as the key.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the chat platform's pictures (a url or a local path) in the background into their views,
 * keeping them in a memory cache. A view shows the picture last asked for it; while the list
 * scrolls, or off Wi-Fi when pictures load on Wi-Fi only, nothing new is fetched.
 */
public class ImageLoader {
	private static ImageLoader instance;
	/**
	 * The limit is in bytes because sizeOf returns each bitmap's byte count; with a 256 MB heap
	 * the cache holds about 32 MB.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * Weak keys let a discarded view leave the map without being removed by hand.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Results are posted through this main-looper handler because views may be touched only on the
	 * main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	/**
	 * While true, DisplayImage shows only cached pictures and placeholders and starts no fetch.
	 */
	private boolean scroll;
	private boolean wifiLoader;

	private ImageLoader(Context context) {
		// Keeping the application context keeps the singleton from holding an activity for as long
		// as it lives.
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/**
	 * The pictures already loaded, by address; a user without a picture (no address) has none.
	 */
	public MemoryCache getMemoryCache() {
		// Each call returns a new view over the same shared cache, not a copy of it.
		return new MemoryCache();
	}

	public class MemoryCache {
		public Bitmap get(String url) {
			return url == null ? null : memoryCache.get(url);
		}
	}

	public Map<ImageView, String> getImageViews() {
		return imageViews;
	}

	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	/**
	 * Whether pictures are fetched only on Wi-Fi.
	 */
	public void setWifiLoader(boolean wifiLoader) {
		this.wifiLoader = wifiLoader;
	}

	public void clearCache() {
		memoryCache.evictAll();
	}

	public void DisplayImage(String url, ImageView view) {
		DisplayImage(url, view, 0);
	}

	public void DisplayImage(String url, ImageView view, int defaultRes) {
		DisplayImage(url, view, 0, defaultRes, ImageLoaderType.Picture);
	}

	public void DisplayImage(final String url, final ImageView view, int loadingRes, int defaultRes,
			ImageLoaderType type) {
		// Recorded before anything else so that a load already in flight for this view sees a
		// different url and does not overwrite the newer request; null becomes "" so it never
		// equals a later url.
		imageViews.put(view, url == null ? "" : url);
		Bitmap cached = url == null ? null : memoryCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// With defaultRes 0 the view keeps what it already showed; loadingRes takes precedence
		// over defaultRes when both are set.
		if (defaultRes != 0) {
			view.setImageResource(loadingRes != 0 ? loadingRes : defaultRes);
		}
		// Local files still load off Wi-Fi because they need no network: with wifiLoader on and
		// only mobile data, "/sdcard/a.jpg" loads but a web url does not.
		if (TextUtils.isEmpty(url) || scroll || (wifiLoader && !NetUtils.isUseWifi(context) && !isLocal(url))) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url, 0, 0);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The equality check drops the result if the view was rebound in the
						// meantime; getBitmap has still cached it for the next request.
						if (bitmap != null && url.equals(imageViews.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Shows the picture at the given size (the loader scales to the view).
	 */
	public void DisplayImage(String url, ImageView view, int loadingRes, int size, int defaultRes) {
		DisplayImage(url, view, loadingRes, defaultRes, ImageLoaderType.Picture);
	}

	/**
	 * Shows the first of a share's pictures.
	 */
	public void DisplayShareImage(ImageView view, String[] urls) {
		// Only urls[0] is read, so the array must hold at least one entry.
		DisplayImage(urls[0], view, 0);
	}

	/**
	 * Shows a group's picture: its members' pictures side by side.
	 */
	public void DisplayGroupHeader(final ImageView view, final String members) {
		final ArrayList<String> userIds = StringUtils.json2List(members);
		// The raw members text, not a url, is the key that guards this view against stale results.
		imageViews.put(view, members);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getGroupHeader(userIds);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && TextUtils.equals(members, imageViews.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * The members' pictures (up to four) side by side, or null when none can be had. Call it off
	 * the main thread.
	 */
	public Bitmap getGroupHeader(List<String> userIds) {
		List<Bitmap> parts = new ArrayList<Bitmap>();
		// Only users that the local store returns are drawn, so members it does not hold are
		// skipped.
		List<UserInfoDTO> users = UserInfoDao.getInstance(context).getUserInfosByIds(new ArrayList<String>(userIds));
		for (UserInfoDTO user : users) {
			Bitmap part = getBitmap(user.getHeaderIcon(), 0, 0);
			if (part != null) {
				parts.add(part);
			}
			// Stops after four usable pictures; members with no picture, or whose load fails, do
			// not count.
			if (parts.size() == 4) {
				break;
			}
		}
		if (parts.isEmpty()) {
			return null;
		}
		int size = 96;
		// The 96-pixel square is split into equal vertical strips: two pictures give 48-pixel
		// strips, three give 32 and four give 24.
		int cell = size / parts.size();
		Bitmap header = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(header);
		for (int i = 0; i < parts.size(); i++) {
			// A null source rect draws the whole member picture, stretched to fill its strip.
			canvas.drawBitmap(parts.get(i), null, new Rect(i * cell, 0, (i + 1) * cell, size), null);
		}
		return header;
	}

	/**
	 * The picture, from the cache, the file or the server, scaled down to about the size (0 for
	 * none); null when it cannot be had. Call it off the main thread.
	 */
	public Bitmap getBitmap(String url, int width, int height) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 1 decodes at full size; any scaling comes later, from width and
			// height.
			options.inSampleSize = 1;
			if (isLocal(url)) {
				bitmap = BitmapFactory.decodeFile(url, options);
			} else {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// Fifteen seconds to connect and thirty to read limit how long one picture can
				// hold a worker thread.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				InputStream in = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
			// Any failure, such as a bad url or a network error, yields null and nothing is
			// cached.
			return null;
		}
		// Scales only down, and to exactly width by height without keeping the aspect ratio, so
		// 400x300 asked for at 200x200 becomes 200x200; a 0 for either size skips scaling.
		if (bitmap != null && width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		if (bitmap != null) {
			// Cached under the url alone, so a later call asking for another size gets this same
			// bitmap back.
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	/**
	 * Loads the picture into the cache ahead of its view.
	 */
	public void preLoadImage(final String url, final int width, final int height) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				getBitmap(url, width, height);
			}
		});
	}

	private static boolean isLocal(String url) {
		// Anything that starts with "/" or names an existing file counts as local; everything else
		// is fetched over HTTP.
		return url.startsWith("/") || new File(url).exists();
	}
}
