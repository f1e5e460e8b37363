/*
 * Opens an HttpURLConnection, writes the body as UTF-8 JSON and reads the reply into a UTF-8
 * string. A 200 goes to sendSuccess; any other status, and any IOException, goes to sendFailure.
 */
package com.ixririo.publiccomponent.netbase;

import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** One JSON POST; {@link #run()} sends it on the calling thread and hands the answer to the handler. */
public class JHHttpRequest implements Runnable {
	private final String url;
	private final Map<String, String> headers;
	private final String body;
	private final JHResponseHandler responseHandler;

	public JHHttpRequest(String url, Map<String, String> headers, String body, JHResponseHandler responseHandler) {
		this.url = url;
		this.headers = headers;
		this.body = body;
		this.responseHandler = responseHandler;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s for each read; a timeout raises an IOException and so
			// becomes a failure.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", BBStoryServerAPI.CONTENT_TYPE_JSON);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					// Caller headers are set after Content-Type, so a caller's Content-Type
					// replaces the JSON one.
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			// The user's context goes with each request, as JHHttpClient sends it.
			if (ContextDTO.getEncodedString() != null) {
				conn.setRequestProperty("ApplicationContext", ContextDTO.getEncodedString());
			}
			OutputStream out = conn.getOutputStream();
			// A null body is sent as zero bytes.
			out.write((body == null ? "" : body).getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// Any status other than 200, such as 201 or 204, becomes a failure with the
				// message "server answered 201".
				throw new IOException("server answered " + status);
			}
			String content = new String(JHHttpClient.readStream(conn.getInputStream()), "UTF-8");
			if (responseHandler != null) {
				responseHandler.sendSuccess(status, content);
			}
		} catch (IOException e) {
			// Only IOException is caught, and a bad URL also raises one. A RuntimeException,
			// including one thrown by onSuccess when it runs inline, is not caught here.
			if (responseHandler != null) {
				responseHandler.sendFailure(e, e.getMessage());
			}
		}
	}
}
