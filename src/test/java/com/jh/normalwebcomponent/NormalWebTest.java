/*
 * Robolectric tests of NormalWebActivity, which is reached by logging in and clicking "商城". The
 * first test checks the title, the loaded URL carrying the user id and session id, the
 * ApplicationContext header, and the script bridge that returns "userId,sessionId". It then marks
 * a payment page as finished and presses return, expecting a dialog whose positive button finishes
 * the activity. The second test shows that once a page outside the mall starts loading, the bridge
 * returns an empty string.
 */
package com.jh.normalwebcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class NormalWebTest {
	/**
	 * Started once before any test and stopped after all of them.
	 */
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	private static NormalWebActivity mall() throws Exception {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "商城");
		// Runs the main looper so the activity started by the click is in place before
		// AppFlow.next reads it.
		ShadowLooper.idleMainLooper();
		return AppFlow.next(main);
	}

	@Test
	public void mallItemOpensThePageWithTheUserAndAsksBeforeLeavingPayment() throws Exception {
		NormalWebActivity web = mall();
		assertEquals("商城", ((android.widget.TextView) web.findViewById(R.id.custom_title)).getText().toString());

		WebView view = (WebView) web.findViewById(R.id.custom_webview);
		ShadowWebView shadow = shadowOf(view);
		String userId = ILoginService.getIntance().getLoginUserId();
		String sessionId = ContextDTO.getCurrentSessionId();
		// Expected form: the server address with linkmall=1, then the user and session; for
		// example, user u1 and session s1 give ...&userId=u1&sessionId=s1.
		assertEquals("http://127.0.0.1:18765/Mobile/Index?linkmall=1&userId=" + userId + "&sessionId=" + sessionId,
				shadow.getLastLoadedUrl());
		assertEquals(ContextDTO.getEncodedString(), shadow.getLastAdditionalHttpHeaders().get("ApplicationContext"));

		Object bridge = shadow.getJavascriptInterface("getUserIdAndSessionId");
		assertEquals(userId + "," + sessionId,
				bridge.getClass().getMethod("getUserIdAndSessionId").invoke(bridge));

		String payment = "http://127.0.0.1:18765/Mobile/Payment?orderId=1";
		// Calling the client directly makes the payment URL the page that finished loading, which
		// the return click below then acts on.
		shadow.getWebViewClient().onPageFinished(view, payment);
		web.findViewById(R.id.custom_return).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the dialog's click handling before isFinishing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(web.isFinishing());
	}

	@Test
	public void anOutsidePageThatTheMallLeadsToGetsNoUser() throws Exception {
		NormalWebActivity web = mall();
		WebView view = (WebView) web.findViewById(R.id.custom_webview);
		ShadowWebView shadow = shadowOf(view);
		Object bridge = shadow.getJavascriptInterface("getUserIdAndSessionId");
		// Only the start of a load at an outside address is needed for the bridge to stop
		// returning the user.
		shadow.getWebViewClient().onPageStarted(view, "https://www.example.com/", null);
		assertEquals("", bridge.getClass().getMethod("getUserIdAndSessionId").invoke(bridge));
	}
}
