package com.jh.common.download;

import android.os.Handler;
import android.os.Looper;

import com.jh.common.app.application.AppSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads files in the background and tells the listener, on the main thread, how each goes.
 * Resumable ("advance") downloads are remembered in DownloadDBCache until they finish, go on
 * from where a stopped one ended, and are also reported to every global listener.
 */
public class DownloadService {
	private static DownloadService instance;
	private static final int RETRY_TIMES = 3;
	private ExecutorService pool = Executors.newFixedThreadPool(3);
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private ArrayList<GlobalDownLoadListener> globalListeners = new ArrayList<GlobalDownLoadListener>();
	private HashMap<String, Future<?>> running = new HashMap<String, Future<?>>();

	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			instance = new DownloadService();
		}
		return instance;
	}

	public void executeDownloadTask(String url, String savePath, DownloadListener listener) {
		start(url, savePath, null, listener, 1, false);
	}

	/**
	 * Like executeDownloadTask, trying again when the network fails.
	 */
	public void executeRetryDownloadTask(String url, String savePath, DownloadListener listener) {
		start(url, savePath, null, listener, 1 + RETRY_TIMES, false);
	}

	public void executeAdvanceDownloadTask(String url, String savePath, DownloadListener listener) {
		start(url, savePath, null, listener, 1, true);
	}

	public void executeAdvanceDownloadTask(String url, String savePath, String id, DownloadListener listener) {
		start(url, savePath, id, listener, 1, true);
	}

	public synchronized void addGlobalListener(GlobalDownLoadListener listener) {
		if (listener != null && !globalListeners.contains(listener)) {
			globalListeners.add(listener);
		}
	}

	public synchronized void removeGlobalListener(GlobalDownLoadListener listener) {
		globalListeners.remove(listener);
	}

	/**
	 * Stops the download with this id (or URL); a resumable one goes on from there when started again.
	 */
	public synchronized void stopDownloadById(String id) {
		Future<?> future = running.remove(id);
		if (future != null) {
			future.cancel(true);
		}
	}

	private synchronized void start(final String url, final String savePath, String id,
			final DownloadListener listener, final int attempts, final boolean advance) {
		final String key = id != null ? id : url;
		Future<?> future = pool.submit(new Runnable() {
			public void run() {
				Exception error = null;
				for (int i = 0; i < attempts; i++) {
					try {
						download(url, savePath, key, listener, advance);
						error = null;
						break;
					} catch (InterruptedDownload e) {
						return;
					} catch (Exception e) {
						error = e;
					}
				}
				synchronized (DownloadService.this) {
					running.remove(key);
				}
				final Exception failure = error;
				post(new Runnable() {
					public void run() {
						if (failure == null) {
							if (listener != null) {
								listener.success(url, savePath);
							}
							for (GlobalDownLoadListener global : globals(advance)) {
								global.success(key, savePath);
							}
						} else {
							if (listener != null) {
								listener.failed(url, failure);
							}
							for (GlobalDownLoadListener global : globals(advance)) {
								global.failed(key, failure);
							}
						}
					}
				});
			}
		});
		running.put(key, future);
	}

	private void download(String url, String savePath, final String key, final DownloadListener listener,
			final boolean advance) throws IOException {
		File file = new File(savePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		DownloadDBCache cache = advance ? DownloadDBCache.getInstance(AppSystem.getInstance().getContext()) : null;
		long done = advance && savePath.equals(cache.getPath(url)) && file.exists() ? file.length() : 0;
		if (advance) {
			cache.insert(url, savePath);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (done > 0) {
			conn.setRequestProperty("Range", "bytes=" + done + "-");
		}
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			throw new IOException("download of " + url + " answered " + code);
		}
		if (code == HttpURLConnection.HTTP_OK) {
			done = 0;
		}
		final float all = conn.getContentLength() < 0 ? -1 : done + conn.getContentLength();
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.setDownAllSize(all);
				}
				for (GlobalDownLoadListener global : globals(advance)) {
					global.setDownloadAllSize(key, all);
				}
			}
		});
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file, done > 0);
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedDownload();
				}
				out.write(buffer, 0, length);
				done += length;
				final float loaded = done;
				post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.setDownloadedSize(loaded);
						}
						for (GlobalDownLoadListener global : globals(advance)) {
							global.setDownloadedSize(key, loaded, all);
						}
					}
				});
			}
		} finally {
			out.close();
			in.close();
		}
		if (advance) {
			cache.deleteTable(url);
		}
	}

	private synchronized ArrayList<GlobalDownLoadListener> globals(boolean advance) {
		return advance ? new ArrayList<GlobalDownLoadListener>(globalListeners) : new ArrayList<GlobalDownLoadListener>();
	}

	private void post(Runnable runnable) {
		mainHandler.post(runnable);
	}

	/**
	 * A download stopped by stopDownloadById.
	 */
	private static class InterruptedDownload extends IOException {
	}
}
