/*
 * Sends JSON by POST over HttpURLConnection, returns the UTF-8 response text and turns every
 * failure into a JHException. request calls send in a loop and retries only failures caused by an
 * IOException. send sets timeouts, headers and the encoded application context, tells a
 * process-wide session handler about a 401, and rejects any status other than 200.
 */
package com.jh.net;

import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to the app's services and returns the answer's text.
 */
public class JHHttpClient {
	/**
	 * In milliseconds, as HttpURLConnection takes them: 15 s to connect and 30 s to read.
	 */
	private int connectTimeout = 15000;
	private int readTimeout = 30000;
	private int retryTimes = 0;
	/**
	 * Static, so one handler serves every client instance.
	 */
	private static SessionInvalideHandler sessionHandler;

	/**
	 * Called when the server answers that the session is no longer valid (HTTP 401).
	 */
	public interface SessionInvalideHandler {
		void process();
	}

	public static void setSessionHandler(SessionInvalideHandler handler) {
		sessionHandler = handler;
	}

	/**
	 * How many times a request that fails on the network is sent again.
	 */
	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public String request(String url, String json) throws JHException {
		for (int attempt = 0;; attempt++) {
			try {
				return send(url, json);
			} catch (JHException e) {
				// With retryTimes 2 a request is sent up to three times (attempts 0, 1, 2). A
				// non-200 status has no cause, so it is thrown at once.
				if (attempt >= retryTimes || !(e.getCause() instanceof IOException)) {
					throw e;
				}
			}
		}
	}

	private String send(String url, String json) throws JHException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (ContextDTO.getEncodedString() != null) {
				conn.setRequestProperty("ApplicationContext", ContextDTO.getEncodedString());
			}
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			// The handler runs before the status check, so a 401 both notifies it and still throws
			// below.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && sessionHandler != null) {
				sessionHandler.process();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new JHException("server answered " + conn.getResponseCode());
			}
			return new String(readStream(conn.getInputStream()), "UTF-8");
		} catch (IOException e) {
			throw new JHException(e);
		}
	}

	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		// The stream passed in is closed once it has been read to the end.
		in.close();
		return out.toByteArray();
	}
}
