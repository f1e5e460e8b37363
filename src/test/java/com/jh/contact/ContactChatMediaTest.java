/*
 * Sends a picture and voice clips from the logged-in user's contact chat and receives one of each
 * from the other user, whose side is played by a SocketPeer. openChat mounts external storage with
 * space on it, logs in, goes to the contacts tab and opens the first contact's chat through an
 * ActivityController kept in chatScreen, which closeChat tears down after every test. Outgoing
 * media must reach the peer's socket as a message whose text is a link to the uploaded file.
 * Incoming media is first uploaded with upload and then announced with fromLisi. press delivers
 * touch events to a button and runs the main looper after each one.
 */
package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jh.ccp.contact.view.SoundRecordingView;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.util.AudioTool;
import com.jh.market.contact.activity.HomePagerActivity;
import com.pelmedor.commonlib.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;
import testsupport.SocketPeer;

/** Pictures and voice clips in the contact chat: out through the file server and the socket, in and played. */
@RunWith(RobolectricTestRunner.class)
public class ContactChatMediaTest {
	/**
	 * The id that account 13800000001 logs in as (LoginTest asserts the same value); outgoing
	 * messages must carry it as fromuid.
	 */
	private static final String ZHANGSAN = "5d1e0c1a-0000-4000-8000-000000000101";
	/**
	 * The other user's id: the peer socket connects as it, and incoming messages name it as
	 * fromid.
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
	 * Set only by openChat and used by closeChat, so every test must open the chat before it ends,
	 * or closeChat fails on null.
	 */
	private ActivityController<ContactDetailActivity> chatScreen;

	/** The chat stops listening for messages when it closes (the next test is a fresh start). */
	@After
	public void closeChat() {
		chatScreen.pause().stop().destroy();
		AppFlow.waitForQuiet();
	}

	/** The chat with 李四, from the start: 消息, 联系人, the first contact. */
	private ContactDetailActivity openChat() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 blocks with 50000 free and 50000 available, so free-space queries on
		// external storage report room instead of none.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "消息");
		HomePagerActivity home = AppFlow.next(main);
		AppFlow.click(home, "联系人");
		final ListView contacts = (ListView) home.findViewById(R.id.list_view);
		// Header views come first in the list, so the first contact is at position
		// getHeaderViewsCount(); the wait lasts until at least one real row has loaded.
		AppFlow.idleUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > contacts.getHeaderViewsCount());
		contacts.performItemClick(null, contacts.getHeaderViewsCount(), 0);
		// The chat is built from the started intent through a controller, not through
		// AppFlow.next, so that closeChat can drive pause, stop and destroy.
		chatScreen = Robolectric.buildActivity(ContactDetailActivity.class, shadowOf(home).getNextStartedActivity());
		return chatScreen.setup().get();
	}

	private static void press(View button, int action) {
		// A y of 10 is on the button itself, the same point as x.
		press(button, action, 10);
	}

	/** A touch at the height y over the button (below 0: slid up above it). */
	private static void press(View button, int action, float y) {
		// Down time and event time are both the current uptime, with x fixed at 10 and no modifier
		// state.
		button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
		// Idling after each event runs whatever the touch posted before the caller asserts
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Puts a file on the stand-in file server as the other user's app does; its address. */
	private static String upload(String name, byte[] bytes) throws Exception {
		// The file goes straight to the server over HTTP, not through the app; the address
		// returned is built from the same name under /Files/.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT
				+ "/Files/Upload?name=" + name).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(bytes);
		}
		assertEquals(200, c.getResponseCode());
		return "http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/Files/" + name;
	}

	/** The chat's own messages go to 李四's socket; a message of his arrives as the app's socket gets it. */
	private static void fromLisi(SocketPeer lisi, String msgid, int type, String link) throws Exception {
		// The msg field is a JSON array holding an array of message objects: type picks the kind
		// (3 for pictures and 2 for voice in these tests), soundtime is always 4, and message
		// carries the link.
		lisi.send("xns", "XNS_CHAT_MSG", "cmd", "SEND_MSG", "touid", ZHANGSAN, "msgid", msgid, "msg", "[[{\"msgId\":\""
				+ msgid + "\",\"fromid\":\"" + LISI + "\",\"userName\":\"李四\",\"type\":" + type + ",\"soundtime\":4,"
				+ "\"message\":\"" + link + "\",\"sceneType\":\"1920af7d-2aae-416c-a5e7-bcd108f91455\"}]]");
	}

	private static String fetch(String link) throws Exception {
		try (InputStream in = new URL(link).openStream()) {
			// The bytes are decoded with the default charset, which is enough for the ASCII
			// contents used in these tests.
			return new String(in.readAllBytes());
		}
	}

	@Test
	public void aPickedPictureGoesAsItsLinkAndOneThatComesOpensOnTap() throws Exception {
		ContactDetailActivity chat = openChat();
		final ListView messages = (ListView) chat.findViewById(R.id.contactlistview);
		chat.findViewById(R.id.btn_send_picture).performClick();
		// The picture button must start an ACTION_PICK for a result; the test answers it itself
		// below.
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(chat.getCacheDir(), "photo.png");
		Files.write(picture.toPath(), "png bytes".getBytes());
		try (SocketPeer lisi = new SocketPeer(LISI, "center")) {
			// The pick result is a file Uri for the picture written above; the app must upload it
			// and send its link before the peer's read returns.
			shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			shadowOf(Looper.getMainLooper()).idle();
			Map<String, String> got = lisi.read();
			assertEquals(ZHANGSAN, got.get("fromuid"));
			JSONObject body = new JSONArray(got.get("msg")).getJSONArray(0).getJSONObject(0);
			assertEquals(3, body.getInt("type"));
			// Fetching the link proves that the uploaded bytes are those of the picked file.
			assertEquals("png bytes", fetch(body.getString("message")));

			// Sent inside the try block so the message goes out before the peer's socket closes.
			fromLisi(lisi, "5c3e0a10-0000-4000-8000-000000000812", 3, upload("lisi.png", "his picture".getBytes()));
		}
		// Two rows: the sent picture at index 0 and the received one at index 1.
		AppFlow.idleUntil(() -> messages.getAdapter().getCount() == 2);
		// getView builds the row for position 1 directly, so its image view can be clicked.
		View row = messages.getAdapter().getView(1, null, messages);
		row.findViewById(R.id.chat_message_image).performClick();
		Intent shown = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), shown.getComponent().getClassName());
		// The image viewer gets the remote link in its "image" extra; fetching it returns the
		// bytes that were uploaded.
		assertEquals("his picture", fetch(shown.getStringExtra("image")));
	}

	@Test
	public void aVoiceClipGoesAsItsLinkAndOneThatComesIsDownloadedAndPlaysOnTap() throws Exception {
		// Every media source reports a length of 4000 ms and no preparation delay, so playback can
		// start at once on tap.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		ContactDetailActivity chat = openChat();
		final ListView messages = (ListView) chat.findViewById(R.id.contactlistview);
		View talk = chat.findViewById(R.id.btn_send_audio);
		SoundRecordingView recorder = (SoundRecordingView) chat.findViewById(R.id.recordingview);
		// Clicked first so that voice input is shown before the talk button is pressed.
		chat.findViewById(R.id.iv_switch).performClick();
		try (SocketPeer lisi = new SocketPeer(LISI, "center")) {
			// Held for less than a second: refused.
			press(talk, MotionEvent.ACTION_DOWN);
			press(talk, MotionEvent.ACTION_UP);
			// No looper time passes between down and up, so the press counts as too short: a toast
			// appears and no row is added.
			assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast());
			assertEquals(0, messages.getAdapter().getCount());

			press(talk, MotionEvent.ACTION_DOWN);
			assertEquals(View.VISIBLE, recorder.getVisibility());
			// Written after the press starts, so the recorder's current path holds known bytes for
			// the upload to read.
			Files.write(Paths.get(recorder.getAudioPath()), "amr clip".getBytes()); // what the microphone gave
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			press(talk, MotionEvent.ACTION_UP);
			assertEquals(View.GONE, recorder.getVisibility());
			JSONObject body = new JSONArray(lisi.read().get("msg")).getJSONArray(0).getJSONObject(0);
			assertEquals(2, body.getInt("type"));
			// soundtime counts whole seconds of looper time between press and release: 3 seconds
			// idled gives 3.
			assertEquals(3, body.getInt("soundtime"));
			assertEquals("amr clip", fetch(body.getString("message")));

			// Slid up before letting go: dropped. Held past the minute: ended and sent at 60 seconds.
			press(talk, MotionEvent.ACTION_DOWN);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// A y of -50 is above the button; releasing there leaves the list at one row, so the
			// clip is dropped, and nothing is read from the socket for it.
			press(talk, MotionEvent.ACTION_UP, -50);
			assertEquals(1, messages.getAdapter().getCount());
			press(talk, MotionEvent.ACTION_DOWN);
			Files.write(Paths.get(recorder.getAudioPath()), "a long clip".getBytes());
			// 61 seconds is past the one-minute limit: the recorder hides itself before the finger
			// is lifted, and the clip is sent with soundtime 60.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			assertEquals(View.GONE, recorder.getVisibility());
			press(talk, MotionEvent.ACTION_UP);
			body = new JSONArray(lisi.read().get("msg")).getJSONArray(0).getJSONObject(0);
			assertEquals(60, body.getInt("soundtime"));
			// Two rows in the end, so lifting the finger after the time limit added nothing more.
			assertEquals(2, messages.getAdapter().getCount());

			fromLisi(lisi, "5c3e0a10-0000-4000-8000-000000000811", 2, upload("lisi.amr", "lisi says".getBytes()));
		}
		// Downloaded as it comes, then played from the copy on tap.
		AppFlow.idleUntil(() -> messages.getAdapter().getCount() == 3
				&& !((ChatMsgEntity) messages.getAdapter().getItem(2)).getMessage().startsWith("http"));
		// Once the clip is downloaded, the entity's message is a local file path instead of the
		// http link, which is why the wait above checks the prefix.
		String copy = ((ChatMsgEntity) messages.getAdapter().getItem(2)).getMessage();
		assertEquals("lisi says", new String(Files.readAllBytes(Paths.get(copy))));
		messages.getAdapter().getView(2, null, messages).findViewById(R.id.chat_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the row's chat_layout plays the local copy through the shared AudioTool, whose
		// player gets the 4000 ms media info set at the top.
		assertTrue(AudioTool.getInstance().isPlaying());
	}
}
