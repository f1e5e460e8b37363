/*
 * Loads a captcha picture on a background thread when the view is built and on each tap. The
 * service's Data gives a CaptchaId and a Base64 image: the id is stored, and the decoded bitmap is
 * set on the main thread. getResCookie turns the latest id into a Cookie header. The static post
 * sends a JSON body with such headers, and AuthCodeTask and GetCaptchaTask use it for their code
 * requests.
 */
package com.jh.common.regisiter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The picture captcha of registration: it fetches a new picture from the user service when shown
 * and when tapped, and keeps the captcha's cookie, which the code requests send back.
 */
public class CaptchaView extends ImageView implements View.OnClickListener {
	private static final String URL = "Pelmedor.AMP.CBC.SV.UserSV.svc/GetCaptcha";
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Written by the loader thread and read by getResCookie on another thread, so it is volatile.
	 * It stays empty until the first load succeeds.
	 */
	private volatile String captchaId = "";

	public CaptchaView(Context context) {
		this(context, null);
	}

	public CaptchaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		// The first picture is requested as soon as the view is built, so it appears without a
		// tap.
		getCaptchaPic();
	}

	@Override
	public void onClick(View v) {
		getCaptchaPic();
	}

	/**
	 * Fetches a new captcha picture in the background.
	 */
	public void getCaptchaPic() {
		new Thread() {
			@Override
			public void run() {
				try {
					String answer = ContextDTO.getWebClient().request(
							AddressConfig.getInstance().getCBCAddress() + URL, "{}");
					JsonObject data = GsonUtil.parseMessage(answer, JsonObject.class).getAsJsonObject("Data");
					// The id is stored before the bitmap is posted, so for a moment the cookie
					// names the new captcha while the old picture is still shown.
					captchaId = data.get("CaptchaId").getAsString();
					// Data's Image is Base64 text. The decoded bytes become the bitmap, and a
					// decode or parse error lands in the catch.
					byte[] png = Base64.decode(data.get("Image").getAsString(), Base64.DEFAULT);
					final Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
					// View methods must run on the main thread, so the bitmap goes through a
					// Handler on the main looper.
					handler.post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// the old picture stays; a tap asks again
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The cookies of the captcha shown, to send with the code request.
	 */
	public Header[] getResCookie() {
		// Built from the id at call time, so it follows the latest loaded captcha.
		return new Header[] { new BasicHeader("Cookie", "CaptchaId=" + captchaId) };
	}

	/**
	 * Posts JSON to the service with the captcha's cookies and returns the answer's text.
	 */
	public static String post(String url, String json, Header[] headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting times out after 15 s and reading after 30 s, and either timeout surfaces as
		// an IOException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// The body is written as UTF-8 below, to match this content type.
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		// With null headers the request goes out without cookies.
		if (headers != null) {
			for (Header header : headers) {
				conn.addRequestProperty(header.getName(), header.getValue());
			}
		}
		OutputStream out = conn.getOutputStream();
		out.write(json.getBytes("UTF-8"));
		out.close();
		// getInputStream throws IOException for an HTTP error status, so only a successful
		// answer's text is returned.
		InputStream in = conn.getInputStream();
		return new String(JHHttpClient.readStream(in), "UTF-8");
	}
}
