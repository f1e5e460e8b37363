/*
 * Checks the About screen and app sharing, both reached from the chat platform's explore tab while
 * an org member is logged in. Each test starts its own StandInServer and stops it afterwards, then
 * waits for background work to settle so the next test does not start mid-request. The About test
 * walks through the help panel, the privacy panel and the update check in one pass. The share test
 * registers a fake share target first and then reads the content the app sends to it.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jh.ccp.activity.AboutActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.ShareAppActivity;
import com.jh.common.share.ShareView;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.AppFlow;

/** About (version, FAQ, privacy, update check) and sharing the app, from the explore tab. */
@RunWith(RobolectricTestRunner.class)
public class AboutShareTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		// Stopped before waitForQuiet so that pending app work fails fast against a closed server
		// rather than hanging on it.
		server.stop();
		AppFlow.waitForQuiet();
	}

	/**
	 * Throws a ClassCastException if the view is not a TextView, and a NullPointerException if the
	 * id is not on the screen.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsTheVersionTheFaqThePrivacyTextAndANewerVersion() {
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		AboutActivity about = CcpFlow.explore(home, R.id.about);
		assertEquals("故事平台 V1.0", text(about, R.id.app_version));
		// The FAQ and the privacy text share one overlay, layout_declare, and the same tv_content
		// view. Which button opened the overlay decides which text starts tv_content.
		about.findViewById(R.id.about_help).performClick();
		assertEquals(View.VISIBLE, about.findViewById(R.id.layout_declare).getVisibility());
		assertTrue(text(about, R.id.tv_content).startsWith("常见问题"));
		about.findViewById(R.id.btn_close).performClick();
		about.findViewById(R.id.use_policy).performClick();
		assertTrue(text(about, R.id.tv_content).startsWith("隐私声明"));
		// Back is expected to close the overlay rather than the activity, which leaves
		// layout_declare GONE while the screen stays open.
		about.onBackPressed();
		assertEquals(View.GONE, about.findViewById(R.id.layout_declare).getVisibility());

		about.findViewById(R.id.about_update).performClick();
		// The update check answers asynchronously from the server, so the test idles until a toast
		// exists before reading it.
		AppFlow.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("发现新版本 V1.1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theShareContentFromTheServerGoesToThePickedApp() {
		// Gives the package manager exactly one app that resolves ACTION_SEND with text/plain.
		// That app becomes the only share target, at grid position 0.
		ResolveInfo notes = new ResolveInfo();
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = "com.example.notes";
		notes.activityInfo.name = "com.example.notes.Share";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		ShareAppActivity share = CcpFlow.explore(home, R.id.share_app);
		assertEquals("把故事平台推荐给好友", text(share, R.id.tv_share_friend));
		ShareView panel = (ShareView) share.findViewById(R.id.qrcode_shareview);
		// Reaches the target grid by position inside ShareView: the third child of its first
		// child. Any change to ShareView's layout moves the grid and breaks this cast.
		GridView targets = (GridView) ((android.view.ViewGroup) panel.getChildAt(0)).getChildAt(2);
		targets.performItemClick(null, 0, 0);
		AppFlow.idleUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
		// The started activity wraps the real send intent in EXTRA_INTENT. The package and text
		// are read from that inner intent.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.notes", send.getPackage());
		// The full text is passed as the assertion message so that a failure shows what the server
		// actually supplied.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("我在用故事平台，推荐给你"));
	}
}
