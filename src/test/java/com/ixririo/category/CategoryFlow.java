/*
 * Shared steps for the category tests: reach the logged-in story platform, wait for and find text
 * on a screen, drag a refreshable list with two touch events, and write to the StandInServer
 * directly. post lets a test change server data between two loads of a screen.
 */
package com.ixririo.category;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.jh.enterpriseTemplate.activity.EnterpriseTemplateContentActivity;

import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;
import testsupport.AppFlow;

/** The way into the story platform and the gestures its tests share. */
final class CategoryFlow {
	/**
	 * Not instantiated; only the static helpers are used.
	 */
	private CategoryFlow() {
	}

	/**
	 * The story platform's entry, for a user who has logged in (the stories are kept per user): the main
	 * screen's "故事" item opens the content page with the top-level categories.
	 */
	static EnterpriseTemplateContentActivity categories() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "故事");
		ShadowLooper.idleMainLooper();
		EnterpriseTemplateContentActivity content = AppFlow.next(main);
		// 寓言 is a top-level category name; its text showing means the server's categories have
		// loaded.
		waitForText(content, "寓言");
		return content;
	}

	static void waitForText(Activity activity, String text) {
		// Polls until a view showing the text exists anywhere in the window's decor view.
		AppFlow.idleUntil(() -> text(activity, text) != null);
	}

	static View text(Activity activity, String text) {
		return AppFlow.findText(activity.getWindow().getDecorView(), text);
	}

	/** Drags the list by dy pixels (down to refresh, up to load more), once it is laid out. */
	static void pull(RefreshableListView list, int dy) {
		ShadowLooper.idleMainLooper();
		// Down at (100, 300), up at (100, 300 + dy) ten milliseconds later, with no move events;
		// dy = 200 ends at y = 500, a downward drag.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
	}

	/** A call of the test's own to the stand-in server. */
	static void post(String method, String body) throws Exception {
		// The method is appended to a fixed service prefix; for example StorySV.svc/CreateStory
		// names the story-creating call, always on localhost at the default port.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT
				+ "/Pelmedor.AMP.MVP.SV." + method).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code sends the request; anything but 200 fails the calling test.
		assertEquals(200, c.getResponseCode());
	}
}
