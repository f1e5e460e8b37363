/*
 * Drives the app under Robolectric against a local StandInServer and a SocketPeer playing 李四, then
 * reads the chat notification through the shadow NotificationManager. Each test clears the static
 * org user and starts a fresh server before it runs, and stops the server afterwards. message() is
 * the shared step: it cancels every notification and sends one text with a new message id. It then
 * waits until SummaryDao holds that text as the latest summary for 李四, and only then reads the
 * notification posted under CHAT. The quiet hours and switches are written per user through
 * StoreUtils before a message is sent, so that message is judged by them.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.jh.ccp.activity.ChatActivity;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.contact.view.NPCMessageViewNew;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.utils.StoreUtils;
import com.jh.common.login.LoginActivity;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.StandInServer;
import testsupport.AppFlow;
import testsupport.SocketPeer;

/** The chat platform's notifications of a message, as the reminder settings and the quiet hours say. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
	/**
	 * Shares 李四's id with SessionsTest, so the peer, the chat id and the stored summaries all use
	 * the same value.
	 */
	private static final String LI_ID = SessionsTest.LI_ID;
	/**
	 * The id that getNotification looks the chat notification up by, here the value of a layout
	 * resource.
	 */
	private static final int CHAT = R.layout.notifcation_layout;
	private StandInServer server;
	/**
	 * Counts the messages sent in this test so each gets its own id; JUnit makes a new instance
	 * per test, so it starts at 0 each time.
	 */
	private int sent;

	@Before
	public void startServer() throws Exception {
		// A fresh process holds no org user yet (an earlier test's stays in the static).
		OrgUserInfoDTO.getInstance().setUserId(null);
		// Started before any login so the app's first connection finds it; stopServer stops it.
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
		AppFlow.waitForQuiet();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The time of day this many minutes from now, as the quiet hours are kept. */
	private static String inMinutes(int minutes) {
		// Formats now plus the offset as HH:mm, the form the quiet-hours store takes. For example,
		// at 23:30, inMinutes(60) gives 00:30 and inMinutes(-1) gives 23:29. The 60000L makes the
		// product a long.
		return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}

	private static void quietHours(String start, String end) {
		// Stored under 张三's id, the user every test here logs in as.
		StoreUtils.getInstance().saveStartTime(app(), CcpFlow.ZHANG_ID, start);
		StoreUtils.getInstance().saveEndTime(app(), CcpFlow.ZHANG_ID, end);
	}

	private static Activity loggedIn() {
		// 张三's phone and password; the wait below checks that this login made 张三 the org user.
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		CcpFlow.waitForStatus(1);
		// The settings are keyed by 张三's id, so the test must not send before that id is the one
		// the app holds.
		AppFlow.idleUntil(() -> CcpFlow.ZHANG_ID.equals(OrgUserInfoDTO.getInstance().getUserId()));
		return main;
	}

	/** 李四 sends a text; returns the chat notification once the message's summary is stored (null if none was shown). */
	private Notification message(SocketPeer li, String text) throws Exception {
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The counter fills the last two digits, so the first call sends an id ending 1901 and the
		// second an id ending 1902, and no message reuses an earlier id.
		SessionsTest.chat(li, LI_ID, String.format("5c3e0a10-0000-4000-8000-0000000019%02d", ++sent), text);
		// Waits on the stored summary, not on the notification, so a message that shows none
		// (switch off, chat open) still returns, with null.
		AppFlow.idleUntil(() -> {
			MessageSummary last = SummaryDao.getInstance(app()).getMessageSummary(CcpFlow.ZHANG_ID, LI_ID);
			return last != null && text.equals(last.getContent());
		});
		return notifications().getNotification(CHAT);
	}

	private static int sound(Notification n) {
		// Keeps only the sound and vibrate bits: a full alert gives DEFAULT_SOUND|DEFAULT_VIBRATE,
		// shake off gives DEFAULT_SOUND, and quiet hours give 0.
		return n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
	}

	@Test
	public void aMessageWhileItsChatIsClosedNotifiesWithSoundAndVibration() throws Exception {
		loggedIn();
		// Quiet hours from one to two hours ahead, so now is outside them and the full alert is
		// expected.
		quietHours(inMinutes(60), inMinutes(120));
		try (SocketPeer li = new SocketPeer(LI_ID, "ccp")) {
			Notification n = message(li, "在吗");
			assertEquals("在吗", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
			assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, sound(n));
			// Tapping the notification opens the chat: the saved intent carries 李四's id as chatId.
			assertEquals(LI_ID, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("chatId"));
		}
	}

	@Test
	public void theSwitchesAndTheQuietHoursDecideTheNotification() throws Exception {
		loggedIn();
		StoreUtils store = StoreUtils.getInstance();
		try (SocketPeer li = new SocketPeer(LI_ID, "ccp")) {
			// Inside the quiet hours, across midnight and within one day, it is shown without a sound.
			quietHours(inMinutes(-1), inMinutes(-2));
			// At 10:00 this range is 09:59 to 09:58, which wraps past midnight and holds 10:00.
			assertEquals(0, sound(message(li, "一")));
			// At 10:00 this range is 09:59 to 10:01, a same-day range holding now.
			quietHours(inMinutes(-1), inMinutes(1));
			assertEquals(0, sound(message(li, "二")));
			// Outside them, the tone without the shake.
			quietHours(inMinutes(1), inMinutes(2));
			store.saveStateShake(app(), CcpFlow.ZHANG_ID, false);
			// With shake off and sound on, only DEFAULT_SOUND is left.
			assertEquals(Notification.DEFAULT_SOUND, sound(message(li, "三")));
			// New messages off: none.
			store.saveStateNewInform(app(), CcpFlow.ZHANG_ID, false);
			assertNull(message(li, "四"));
			// Turned back on so the open-chat case below depends only on the open chat.
			store.saveStateNewInform(app(), CcpFlow.ZHANG_ID, true);
			// The chat open in front takes the message: none, only a short vibration.
			store.saveStateShake(app(), CcpFlow.ZHANG_ID, true);
			// chatType 1 with 李四's chatId makes it the chat the next message belongs to; setup()
			// takes the activity through resume.
			Activity chat = Robolectric.buildActivity(ChatActivity.class,
					new Intent(app(), ChatActivity.class).putExtra("chatType", 1).putExtra("chatId", LI_ID)).setup().get();
			assertNull(message(li, "五"));
			// 300 ms is the duration the shadow Vibrator recorded last.
			assertEquals(300, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
			chat.finish();
		}
	}

	@Test
	public void messagesKeptWhileOfflineNotifyAndALoginElsewhereClearsThem() throws Exception {
		// Set before the login so the offline message is judged outside the quiet hours.
		quietHours(inMinutes(60), inMinutes(120));
		try (SocketPeer li = new SocketPeer(LI_ID, "ccp")) {
			// Sent while 张三 is not logged in; the login below has to bring it.
			SessionsTest.chat(li, LI_ID, "5c3e0a10-0000-4000-8000-000000001990", "离线");
		}
		Activity main = loggedIn();
		// No message() call here, so the test waits on the notification itself.
		AppFlow.idleUntil(() -> notifications().getNotification(CHAT) != null);
		assertEquals("离线", notifications().getNotification(CHAT).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// Stored too: the home lists 李四's chat with it.
		AppFlow.click(main, "企业沟通");
		NPCMessageViewNew sessions = (NPCMessageViewNew) AppFlow.next(main).findViewById(R.id.home_message_view);
		// Exactly one summary, since the offline text is the only message in this test.
		AppFlow.idleUntil(() -> sessions.getSummaries().size() == 1);
		assertEquals("离线", sessions.getSummaries().get(0).getContent());

		// A second connection under 张三's own id plays the login on another device.
		try (SocketPeer elsewhere = new SocketPeer(CcpFlow.ZHANG_ID, "ccp")) {
			AppFlow.idleUntil(() -> "账号在别处登录".equals(ShadowToast.getTextOfLatestToast()));
		}
		// The notifications are cleared and the login screen is started as the result of that
		// second login.
		assertTrue(notifications().getAllNotifications().isEmpty());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
