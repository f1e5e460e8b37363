/*
 * Two tasks share one inner class. Each posts the app id to the theme address, checks IsSuccess,
 * reads the image address under its key in Data, and writes the downloaded bytes to a file in the
 * app's files directory. The start-image task also shows the image from its success override.
 * setStartPagerImg can be called on its own to show an image kept from an earlier run. Every
 * failure surfaces from doTask as a JHException.
 */
package com.jh.startpage.service;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * The start page's tasks: fetch the app's icon and start image from the app server and keep them
 * in the app's files, and show the kept start image.
 */
public class ServiceImpl {
	public static final String APP_ICON_FILE = "app_icon.png";
	/**
	 * The start-image task writes this name and setStartPagerImg reads it, so both depend on the
	 * same value.
	 */
	public static final String START_FACE_FILE = "start_face.png";
	private Activity activity;

	public ServiceImpl(Activity activity) {
		this.activity = activity;
	}

	public BaseTask getGetAppIconTask() {
		return new GetAppThemeImageTask("AppIcon", APP_ICON_FILE);
	}

	public BaseTask getGetStartFaceTask() {
		return new GetAppThemeImageTask("StartImg", START_FACE_FILE) {
			@Override
			public void success() {
				setStartPagerImg();
			}
		};
	}

	/**
	 * Shows the kept start image behind the start page; without one the page keeps its own look.
	 */
	public void setStartPagerImg() {
		File file = new File(activity.getFilesDir(), START_FACE_FILE);
		if (file.exists()) {
			// Paints the first child of the content view, which is the root of the activity's own
			// layout.
			Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
			((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Asks the app server for the app's theme images and keeps the one under the given key.
	 */
	private class GetAppThemeImageTask extends BaseTask {
		private String key;
		private String fileName;

		GetAppThemeImageTask(String key, String fileName) {
			this.key = key;
			this.fileName = fileName;
		}

		@Override
		public void doTask() throws JHException {
			JsonObject request = new JsonObject();
			request.addProperty("appId", AppSystem.getInstance().getAppId());
			// The body is the JSON object {"appId": ...}. The answer is parsed as an object
			// carrying IsSuccess, Message and Data.
			String result = ContextDTO.getWebClient().request(UrlHelpers.GETAPPTHEME_PATH, request.toString());
			JsonObject answer = JsonParser.parseString(result).getAsJsonObject();
			// A false IsSuccess becomes a JHException carrying the server's Message, and no file
			// is touched.
			if (!answer.get("IsSuccess").getAsBoolean()) {
				throw new JHException(answer.get("Message").getAsString());
			}
			try {
				// Data holds one image address per key, such as "AppIcon" or "StartImg". The bytes
				// are read in full before the file is opened, so a failed download leaves any kept
				// image as it was.
				byte[] image = JHHttpClient.readStream(new URL(answer.getAsJsonObject("Data").get(key).getAsString()).openStream());
				// Replaces any earlier file of the same name. An IO failure here or in the
				// download is wrapped as a JHException.
				FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), fileName));
				out.write(image);
				out.close();
			} catch (IOException e) {
				throw new JHException(e);
			}
		}
	}
}
