/*
 * Follows a web page's share from the mall page out to another app. An activity that accepts
 * plain-text sends is registered with the package manager, the mall web activity is opened from
 * the main screen, and the page's JavaScript bridge gets share info before onPageFinished is
 * called as the web view would call it. Pressing share shows a grid of targets. Choosing its one
 * entry must start a chooser wrapping an ACTION_SEND for that package, whose text ends in a short
 * link made by the server that redirects to the shared page. The second half moves to another page
 * and checks that the text and the link follow it.
 */
package com.jh.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.jh.normalwebcomponent.NormalWebActivity;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void aPagesShareGoesThroughAShortLinkToThePickedApp() throws Exception {
		// Only this one activity answers a plain-text send, so the share grid is expected to hold
		// exactly one entry.
		ResolveInfo notes = new ResolveInfo();
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = "com.example.notes";
		notes.activityInfo.name = "com.example.notes.Share";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);

		Activity main = AppFlow.mainScreen();
		AppFlow.click(main, "商城");
		ShadowLooper.idleMainLooper();
		NormalWebActivity web = AppFlow.next(main);
		WebView view = (WebView) web.findViewById(R.id.custom_webview);
		ShadowWebView page = shadowOf(view);
		String pageUrl = "http://127.0.0.1:18765/Mobile/Index?linkmall=1";
		// The bridge is registered under the name "JHWebJs"; setShareInfo is called by reflection,
		// the way page script would call it, with a JSON string of url, title and content.
		Object bridge = page.getJavascriptInterface("JHWebJs");
		bridge.getClass().getMethod("setShareInfo", String.class).invoke(bridge,
				"{\"shareUrl\":\"" + pageUrl + "\",\"shareTitle\":\"商城\",\"shareContent\":\"好物\"}");
		// Called after setShareInfo, so when the page is reported finished its share info is
		// already set.
		page.getWebViewClient().onPageFinished(view, pageUrl);
		web.findViewById(R.id.custom_share).performClick();
		ShadowLooper.idleMainLooper();

		GridView targets = findGrid(web.getWindow().getDecorView());
		assertEquals(1, targets.getCount());
		targets.performItemClick(null, 0, 0);
		// The chooser is started only after the short link has come back, so the test idles until
		// an activity start is queued.
		AppFlow.idleUntil(() -> shadowOf(web).peekNextStartedActivity() != null);

		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.notes", send.getPackage());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The page's text for the other apps (id 2003), wrapped around the short link the server made.
		assertTrue(text, text.startsWith("商城\n好物 " + pageUrl + " http://127.0.0.1:18765/ShareSV.svc/S?id="));
		// The short link is the last space-separated word of the text. Redirects are turned off so
		// that the 302 and its Location header can be read instead of followed.
		HttpURLConnection link = (HttpURLConnection) new URL(text.substring(text.lastIndexOf(' ') + 1)).openConnection();
		link.setInstanceFollowRedirects(false);
		assertEquals(302, link.getResponseCode());
		assertEquals(pageUrl, link.getHeaderField("Location"));

		// A link to another page, shared to the same app: its own text and short link go.
		String otherUrl = "http://127.0.0.1:18765/Mobile/Index?linkmall=1&page=2";
		// Routing the second address through shouldOverrideUrlLoading moves the page there, as
		// tapping a link would.
		page.getWebViewClient().shouldOverrideUrlLoading(view, otherUrl);
		bridge.getClass().getMethod("setShareInfo", String.class).invoke(bridge,
				"{\"shareUrl\":\"" + otherUrl + "\",\"shareTitle\":\"特价\",\"shareContent\":\"新品\"}");
		page.getWebViewClient().onPageFinished(view, otherUrl);
		web.findViewById(R.id.custom_share).performClick();
		ShadowLooper.idleMainLooper();
		// The grid reference found on the first share is clicked again, so the share view is
		// expected to reuse that grid.
		targets.performItemClick(null, 0, 0);
		AppFlow.idleUntil(() -> shadowOf(web).peekNextStartedActivity() != null);
		text = ((Intent) shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("特价\n新品 " + otherUrl + " http://127.0.0.1:18765/ShareSV.svc/S?id="));
		link = (HttpURLConnection) new URL(text.substring(text.lastIndexOf(' ') + 1)).openConnection();
		link.setInstanceFollowRedirects(false);
		// Only the target is checked this time; the 302 status was already shown for the first
		// link.
		assertEquals(otherUrl, link.getHeaderField("Location"));
	}

	/**
	 * Depth-first search of the view tree that returns the first GridView found, or null if there
	 * is none, in which case the count check above fails with a NullPointerException.
	 */
	private static GridView findGrid(View root) {
		if (root instanceof GridView) {
			return (GridView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				GridView found = findGrid(((ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
