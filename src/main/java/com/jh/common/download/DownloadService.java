/*
 * Runs at most two downloads at a time on a fixed pool, each named by its id or by its URL, and
 * posts every event to the main thread through one Handler. The running map does two jobs: it
 * blocks a second start under the same name, and it carries stop requests. stopDownloadById sets
 * the name's value to FALSE, the copy loop sees that and throws, and the failure path then deletes
 * the partial file. DownloadDBCache holds the URL and its path from the start of a download until
 * it succeeds.
 */
package com.jh.common.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.jh.common.app.application.AppSystem;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP in the background, one task per url or id, and tells the task's
 * listener and every global listener of its size, progress and end, on the main thread.
 */
public class DownloadService {
	private static DownloadService instance;
	/**
	 * Two threads, so a third task waits in the pool's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The copy-on-write list lets listeners be added or removed while the main thread iterates
	 * over it.
	 */
	private final List<GlobalDownLoadListener> globalListeners = new CopyOnWriteArrayList<GlobalDownLoadListener>();
	/**
	 * The value is TRUE while a task runs or waits, and FALSE once a stop is asked; the entry is
	 * removed when the task ends.
	 */
	private final Map<String, Boolean> running = new ConcurrentHashMap<String, Boolean>();

	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			instance = new DownloadService();
		}
		return instance;
	}

	public void addGlobalListener(GlobalDownLoadListener listener) {
		globalListeners.add(listener);
	}

	public void removeGlobalListener(GlobalDownLoadListener listener) {
		globalListeners.remove(listener);
	}

	public void executeDownloadTask(String url, String savePath, DownloadListener listener) {
		executeAdvanceDownloadTask(url, savePath, null, listener);
	}

	/**
	 * Behaves the same as executeDownloadTask; none of these overloads passes an id, so their
	 * tasks are named by URL.
	 */
	public void executeRetryDownloadTask(String url, String savePath, DownloadListener listener) {
		executeAdvanceDownloadTask(url, savePath, null, listener);
	}

	public void executeAdvanceDownloadTask(String url, String savePath, DownloadListener listener) {
		executeAdvanceDownloadTask(url, savePath, null, listener);
	}

	/**
	 * Downloads url to savePath; the global listeners hear it under id, or under url without one.
	 * A task already running under the same name is not started twice.
	 */
	public void executeAdvanceDownloadTask(final String url, final String savePath, String id,
			final DownloadListener listener) {
		final String name = id != null ? id : url;
		// put returns the previous value, so a non-null answer means the name is already in use;
		// for example, a second call with the same URL and no id returns with no callback at all.
		if (running.put(name, Boolean.TRUE) != null) {
			return;
		}
		final DownloadDBCache cache = DownloadDBCache.getInstance(AppSystem.getInstance().getContext());
		// The row is written before the task is queued, so it exists even while the task waits.
		cache.insert(url, savePath);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					download(name, url, savePath, listener);
					// The name is removed before the callbacks are posted, so a listener may start
					// the same name again from success.
					running.remove(name);
					cache.deleteTable(url);
					post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.success(url, savePath);
							}
							for (GlobalDownLoadListener global : globalListeners) {
								// Global listeners get the name, which is the id when one was
								// given, while the task's own listener gets the URL.
								global.success(name, savePath);
							}
						}
					});
				} catch (final Exception e) {
					// Comparing by identity with Boolean.FALSE tells a stop apart from other
					// errors, since only stopDownloadById stores that constant; the entry is
					// removed either way.
					boolean stopped = running.remove(name) == Boolean.FALSE;
					post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.failed(url, e);
							}
							for (GlobalDownLoadListener global : globalListeners) {
								global.failed(name, e);
							}
						}
					});
					// Only a stopped download loses its partial file; after other errors the file
					// and its cache row stay.
					if (stopped) {
						new File(savePath).delete();
					}
				}
			}
		});
	}

	/**
	 * Stops the download that runs under this id; its listeners hear that it failed.
	 */
	public void stopDownloadById(String id) {
		// An unknown or finished id is ignored, so no entry is left behind to block a later start.
		if (running.containsKey(id)) {
			running.put(id, Boolean.FALSE);
		}
	}

	private void download(final String name, String url, String savePath, final DownloadListener listener) throws IOException {
		Context context = AppSystem.getInstance().getContext();
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no connected network the task fails early with a localized message, which reaches
		// the listeners like any other failure.
		if (network == null || !network.isConnected()) {
			throw new IOException(context.getString(R.string.download_no_network));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Allows 15 seconds to connect and 30 seconds per read; past either, the call throws and
		// the task fails.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		// Any answer other than 200 fails, so partial-content answers are not accepted either.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("server answered " + connection.getResponseCode());
		}
		// getContentLength gives -1 when the server sends no length, and the listeners then get -1
		// as the total.
		final float total = connection.getContentLength();
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.setDownAllSize(total);
				}
				for (GlobalDownLoadListener global : globalListeners) {
					global.setDownloadAllSize(name, total);
				}
			}
		});
		File file = new File(savePath);
		// A bare file name has no parent, so mkdirs is skipped.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		InputStream in = connection.getInputStream();
		// FileOutputStream truncates any earlier file at this path, so each download starts from
		// zero.
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long done = 0;
			int length;
			while ((length = in.read(buffer)) != -1) {
				// The flag is checked after each read, so a stop takes effect within one chunk,
				// and the bytes just read are not written.
				if (running.get(name) == Boolean.FALSE) {
					throw new IOException("download stopped");
				}
				out.write(buffer, 0, length);
				done += length;
				// A final copy for the posted runnable; for example, after two full 8192-byte
				// reads the listeners see 16384.
				final float downloaded = done;
				post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.setDownloadedSize(downloaded);
						}
						for (GlobalDownLoadListener global : globalListeners) {
							global.setDownloadedSize(name, downloaded, total);
						}
					}
				});
			}
		} finally {
			// Runs on success, stop and error alike, closing the file before the network stream.
			out.close();
			in.close();
		}
	}

	private void post(Runnable runnable) {
		// Every listener call goes through here to the main looper and runs in the order it was
		// posted.
		handler.post(runnable);
	}
}
