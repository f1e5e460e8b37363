/*
 * Loads a picture into a view in three steps: a memory-cache hit is shown at once; otherwise the
 * provider's default picture is applied first. Then, if a network load is wanted and loading is
 * not paused, a pool of two threads downloads, decodes and shapes the bitmap, caches it and posts
 * it back to the main thread. The view's content description holds the url it last asked for, and
 * the posted result is shown only while it still matches, so a reused view never shows a picture
 * meant for an earlier url.
 */
package com.ixririo.publiccomponent.photoload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.ixririo.publiccomponent.util.Helpers;
import com.jh.net.JHHttpClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the default picture at once, then fetches the picture from its url on a background thread
 * and shows it in the shape asked for, unless the view was given another url meanwhile. Fetched
 * pictures are kept in memory.
 */
public class PhotoManagerImpl extends PhotoManager {
	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	/**
	 * The budget is counted in bytes through sizeOf, so 4 * 1024 * 1024 keeps about 4 MB of
	 * decoded pixels. For example, a 200×200 ARGB_8888 bitmap costs 200*200*4 = 160000 bytes of
	 * it.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * When true, cache hits are still shown but misses get only the default picture and start no
	 * download.
	 */
	private volatile boolean mPaused;

	public PhotoManagerImpl(Context context) {
		mContext = context;
	}

	@Override
	public void loadPhoto(final View vImageView, final String strSrcImgUrl, final DefaultImageProvider defImgProvider,
			final PhotoShapeType shapeType, boolean bIsRequestNet, final boolean bIsImgView) {
		if (vImageView == null) {
			return;
		}
		// Set before any early return, so a download still running for an older url sees the
		// mismatch and does not overwrite this request.
		vImageView.setContentDescription(strSrcImgUrl);
		// The key is the url plus the shape type's string form, so one url asked for in two shapes
		// is cached as two separate bitmaps.
		Bitmap cached = TextUtils.isEmpty(strSrcImgUrl) ? null : mCache.get(strSrcImgUrl + shapeType);
		if (cached != null) {
			show(vImageView, cached, bIsImgView);
			return;
		}
		if (defImgProvider != null) {
			defImgProvider.applyDefaultImage(vImageView, shapeType, bIsImgView);
		}
		// Checked after the default picture is applied, so a skipped or paused load still leaves
		// the view showing the default rather than an older picture.
		if (!bIsRequestNet || TextUtils.isEmpty(strSrcImgUrl) || mPaused) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A failed connection, a non-200 answer or undecodable data all give null from
				// fetch, and the load ends with the default picture still showing.
				final Bitmap bitmap = shape(fetch(strSrcImgUrl), shapeType);
				if (bitmap == null) {
					return;
				}
				mCache.put(strSrcImgUrl + shapeType, bitmap);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// removePhoto sets the description to null, which String.valueOf turns
						// into "null", so a cleared view no longer matches and keeps its empty
						// state.
						if (strSrcImgUrl.contentEquals(String.valueOf(vImageView.getContentDescription()))) {
							show(vImageView, bitmap, bIsImgView);
						}
					}
				});
			}
		});
	}

	@Override
	public void loadPhoto(ImageView vImageView, String strImgId, String strSrcImgUrl, DefaultImageProvider defImgProvider,
			PhotoShapeType shapeType) {
		// Always asks the network and targets the image itself rather than its background.
		loadPhoto(vImageView, strSrcImgUrl, defImgProvider, shapeType, true, true);
	}

	@Override
	public void removePhoto(ImageView vImageView) {
		if (vImageView != null) {
			// Clearing the description means a download still running for this view will not be
			// shown when it finishes.
			vImageView.setContentDescription(null);
			vImageView.setImageDrawable(null);
		}
	}

	@Override
	public void refreshCache() {
		mCache.evictAll();
	}

	@Override
	public void resume() {
		mPaused = false;
	}

	@Override
	public void pause() {
		mPaused = true;
	}

	@Override
	public void preloadPhotosInBackground() {
	}

	private void show(View view, Bitmap bitmap, boolean isImgView) {
		// A view that is not an ImageView gets the bitmap as its background even when isImgView is
		// true.
		if (isImgView && view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}

	private static Bitmap shape(Bitmap bitmap, PhotoShapeType shapeType) {
		if (bitmap == null) {
			return null;
		}
		if (shapeType == PhotoShapeType.circle) {
			return Helpers.getRoundedBitmap(bitmap);
		}
		if (shapeType == PhotoShapeType.fillet) {
			return Helpers.getRoundedCornerBitmap(bitmap);
		}
		return bitmap;
	}

	private static Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits at most 15 s to connect and 30 s for reads; a timeout lands in the catch below
			// and counts as no picture.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			byte[] data = JHHttpClient.readStream(in);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}
}
