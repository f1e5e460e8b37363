/*
 * Drives the contacts tab of the message home under Robolectric against a StandInServer on the
 * default port, which both tests share. One test logs in and uses the service header row to send a
 * chat message, which a SocketPeer connected as LISI reads back; it then opens the groups row. The
 * other test runs without a login and follows the groups row's prompt to the login screen. Both
 * reach the contacts through the main screen's 消息 item and the home's 联系人 tab, and they read
 * header rows straight from the list's adapter.
 */
package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.login.LoginActivity;
import com.jh.contact.group.web.GroupWebActivity;
import com.jh.market.contact.activity.HomePagerActivity;
import com.pelmedor.commonlib.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import testsupport.AppFlow;
import testsupport.SocketPeer;

/** The contacts tab's header rows: the customer service and the groups; the groups ask for a login first. */
@RunWith(RobolectricTestRunner.class)
public class ContactRowsTest {
	/**
	 * LISI is the user id the SocketPeer connects as, so messages the app sends to that user
	 * arrive on that peer.
	 */
	private static final String LISI = "5d1e0c1a-0000-4000-8000-000000000102";
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Returns the same HomePagerActivity after switching it to the contacts tab; AppFlow.next
	 * takes the activity that the click on main started.
	 */
	private static HomePagerActivity contacts(Activity main) {
		AppFlow.click(main, "消息");
		HomePagerActivity home = AppFlow.next(main);
		AppFlow.click(home, "联系人");
		return home;
	}

	/** The header row of the contact list at that place (the square, the service, the groups). */
	private static View header(HomePagerActivity home, int index) {
		ListView list = (ListView) home.findViewById(R.id.list_view);
		// The adapter returns the header view itself for a position below getHeaderViewsCount, so
		// indexes 1 and 2 reach the second and third header rows without scrolling.
		return list.getAdapter().getView(index, null, list);
	}

	/**
	 * Runs after every test so the app's pending work does not spill into the next test, which
	 * shares the static server.
	 */
	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void theServiceRowsChatReachesTheServiceUserAndTheGroupsRowOpensTheGroupsPage() throws Exception {
		HomePagerActivity home = contacts(AppFlow.loggedIn("13800000003", "123456"));
		// The app has one scene, so the service row bears its name and opens its chat, whose
		// message goes to the scene's service user (李四) as a visitor's.
		AppFlow.idleUntil(() -> AppFlow.findText(home.findViewById(R.id.list_view), "售前咨询") != null);
		header(home, 1).performClick();
		ContactDetailActivity service = AppFlow.next(home);
		assertEquals("客服", service.getTitle().toString());
		// The peer connects before the send so it is already listening when the message goes out;
		// the connection closes at the end of the block.
		try (SocketPeer lisi = new SocketPeer(LISI, "center")) {
			((EditText) service.findViewById(R.id.et_message)).setText("这本书还有货吗");
			service.findViewById(R.id.btn_send).performClick();
			AppFlow.idleUntil(() -> true);
			// The SEND_MSG frame's msg field is a JSON array of arrays, and element [0][0] is the
			// one message the app sent.
			JSONObject got = new JSONArray(lisi.read("SEND_MSG").get("msg")).getJSONArray(0).getJSONObject(0);
			assertEquals("这本书还有货吗", got.getString("message"));
			assertEquals(1, got.getInt("source"));
		}

		Thread.sleep(500);
		header(home, 2).performClick();
		GroupWebActivity groups = AppFlow.next(home);
		assertTrue(groups.getIntent().toUri(0).contains("sessionId"));
	}

	@Test
	public void withoutALoginTheGroupsRowOffersTheLoginScreen() {
		HomePagerActivity home = contacts(AppFlow.mainScreen());
		// The header count minus one picks the last header row, the groups row, however many
		// headers the logged-out list has.
		header(home, ((ListView) home.findViewById(R.id.list_view)).getHeaderViewsCount() - 1).performClick();
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("请登录后进入群组", ((TextView) ask.findViewById(R.id.alert_content)).getText().toString());
		ask.findViewById(R.id.alert_ok).performClick();
		// Waits until the OK button has started an activity, then peeks at it without consuming it
		// to check that it is LoginActivity.
		AppFlow.idleUntil(() -> org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
	}
}
