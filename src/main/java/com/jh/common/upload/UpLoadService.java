/*
 * Keeps one Future per file path in running, guarded by the instance lock, so stopUpload and
 * cancelAll can interrupt a background upload. A background job tries up to its attempt count and
 * stops trying once interrupted. It reports only if it was not cancelled, and removes its own
 * entry before posting the result. Progress is reported per chunk of up to 8192 bytes: posted to
 * the main thread for background jobs, and called directly for the synchronous path.
 */
package com.jh.common.upload;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.app.application.AddressConfig;
import com.jh.net.JHHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Uploads files to the file server: posts the file's bytes to the upload address with its name
 * (name=...), and hands on the address the server answers (its Data), or the download prefix
 * followed by the name. executeXxx run in the background and report on the main thread;
 * syncRetryUploadTask runs and reports in the caller's thread.
 */
public class UpLoadService {
	private static UpLoadService instance;
	/**
	 * Extra tries after the first, so the retrying uploads make 1 + 3 = 4 attempts.
	 */
	private static final int RETRY_TIMES = 3;
	/**
	 * At most three uploads run at once; later ones wait in the pool's queue.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(3);
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by file path, so a second upload of the same path replaces the first's entry, and
	 * stopUpload then reaches only the newer job.
	 */
	private HashMap<String, Future<?>> running = new HashMap<String, Future<?>>();
	// The public file server's, until a caller sets its own (the contact chat's uploads use it).
	private String uploadServiceUrl = AddressConfig.getInstance().getFileServerAddress() + "/Files/Upload";
	/**
	 * Computed once, when the single instance is built.
	 */
	private String downloadPrefix = AddressConfig.getInstance().getFileServerAddress() + "/Files/";

	/**
	 * Synchronized, so two threads asking first both get the same instance.
	 */
	public static synchronized UpLoadService getInstance() {
		if (instance == null) {
			instance = new UpLoadService();
		}
		return instance;
	}

	/**
	 * The upload address used by the retrying uploads.
	 */
	public void setUPLOAD_SERVICE_URL(String url) {
		uploadServiceUrl = url;
	}

	/**
	 * The download address prefix used by the retrying uploads.
	 */
	public void setDownloadPREFIX(String prefix) {
		downloadPrefix = prefix;
	}

	/**
	 * One attempt with the caller's addresses; the instance's upload address and prefix play no
	 * part.
	 */
	public void executeUploadTask(String uploadUrl, String downloadPrefix, String filePath, String fileName,
			UploadListener listener) {
		start(uploadUrl, downloadPrefix, filePath, fileName, listener, 1);
	}

	/**
	 * Four attempts with the instance's upload address and prefix, which setUPLOAD_SERVICE_URL and
	 * setDownloadPREFIX change.
	 */
	public void executeRetryUploadTask(String filePath, String fileName, String guid, UploadListener listener) {
		start(uploadServiceUrl, downloadPrefix, filePath, fileName, listener, 1 + RETRY_TIMES);
	}

	/**
	 * Runs in the caller's thread and is not kept in running, so stopUpload cannot stop it. i runs
	 * from 0 to 3, which gives four attempts, and only the last error reaches failed.
	 */
	public void syncRetryUploadTask(String filePath, String fileName, String guid, UploadListener listener) {
		Exception error = null;
		for (int i = 0; i <= RETRY_TIMES; i++) {
			try {
				String src = upload(uploadServiceUrl, downloadPrefix, filePath, fileName, listener, false);
				listener.success(filePath, src);
				return;
			} catch (Exception e) {
				error = e;
			}
		}
		listener.failed(filePath, error);
	}

	/**
	 * Stops the upload of the file.
	 */
	public synchronized void stopUpload(String filePath) {
		Future<?> future = running.remove(filePath);
		if (future != null) {
			// cancel(true) interrupts the job's thread. The job then returns without reporting, so
			// the listener hears nothing.
			future.cancel(true);
		}
	}

	/**
	 * Counts background jobs that have neither finished nor been stopped.
	 */
	public synchronized int getTaskSize() {
		return running.size();
	}

	public synchronized void cancelAll() {
		for (Future<?> future : running.values()) {
			future.cancel(true);
		}
		running.clear();
	}

	private synchronized void start(final String uploadUrl, final String prefix, final String filePath,
			final String fileName, final UploadListener listener, final int attempts) {
		// The put happens while start holds the lock the job needs before its removal, so even a
		// job that ends at once cannot remove its entry before the entry is added.
		running.put(filePath, pool.submit(new Runnable() {
			public void run() {
				String src = null;
				Exception error = null;
				// The loop also ends once the thread is interrupted, so a stopped job makes no
				// further attempts.
				for (int i = 0; i < attempts && !Thread.currentThread().isInterrupted(); i++) {
					try {
						src = upload(uploadUrl, prefix, filePath, fileName, listener, true);
						// Cleared so that a success after failed tries reports success. For
						// example, a failed first attempt followed by a successful second leaves
						// error null.
						error = null;
						break;
					} catch (Exception e) {
						error = e;
					}
				}
				// The interrupt check and the removal share stopUpload's lock. A stopped job
				// therefore neither reports nor removes a newer entry for the same path.
				synchronized (UpLoadService.this) {
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					running.remove(filePath);
				}
				final String uploadSrc = src;
				final Exception failure = error;
				mainHandler.post(new Runnable() {
					public void run() {
						if (failure == null) {
							listener.success(filePath, uploadSrc);
						} else {
							listener.failed(filePath, failure);
						}
					}
				});
			}
		}));
	}

	private String upload(String uploadUrl, String prefix, String filePath, String fileName,
			final UploadListener listener, boolean onMain) throws IOException {
		File file = new File(filePath);
		// Total size as a float for the listener. A missing file gives 0 here and then fails with
		// an IOException when opened.
		final float all = file.length();
		report(onMain, new Runnable() {
			public void run() {
				listener.setUpAllSize(all);
			}
		});
		// Encoded so that spaces and other characters survive in the query; URLEncoder turns a
		// space into '+'.
		String name = URLEncoder.encode(fileName, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl
				+ (uploadUrl.contains("?") ? "&" : "?") + "name=" + name).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// Fixed-length streaming sends the bytes as they are written, instead of buffering the
		// whole file in memory.
		conn.setFixedLengthStreamingMode(file.length());
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		InputStream in = new FileInputStream(file);
		OutputStream out = conn.getOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int length;
			long sent = 0;
			// Each chunk posts one progress report; a 20000-byte file reports 8192, 16384 and
			// 20000.
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
				sent += length;
				final float uploaded = sent;
				report(onMain, new Runnable() {
					public void run() {
						listener.setUploadedSize(uploaded);
					}
				});
			}
		} finally {
			// Both streams are closed even when a write fails, and the answer is read only after
			// the body is complete.
			in.close();
			out.close();
		}
		// Any status other than 200 counts as a failed attempt.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("upload answered " + conn.getResponseCode());
		}
		String answer = new String(JHHttpClient.readStream(conn.getInputStream()), "UTF-8");
		JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
		// A missing IsSuccess counts as success; only an explicit false fails the attempt.
		if (json.has("IsSuccess") && !json.get("IsSuccess").getAsBoolean()) {
			throw new IOException("upload refused: " + json.get("Message"));
		}
		JsonElement data = json.get("Data");
		// Without Data, the given file name is used as the stored name.
		String stored = data != null && !data.isJsonNull() ? data.getAsString() : fileName;
		// A full address starting with http, or a null prefix, returns the name as is. Otherwise
		// the prefix is added: prefix ".../Files/" and Data "ab.png" give ".../Files/ab.png".
		return stored.startsWith("http") || prefix == null ? stored : prefix + stored;
	}

	/**
	 * Background jobs post progress to the main thread; the synchronous path calls the listener
	 * directly in the caller's thread.
	 */
	private void report(boolean onMain, Runnable runnable) {
		if (onMain) {
			mainHandler.post(runnable);
		} else {
			runnable.run();
		}
	}
}
