/*
 * Sends and receives pictures and voice clips in a one-to-one chat between Zhang and Li. Li is
 * played by a SocketPeer, and files travel through the StandInServer's upload and download
 * endpoints. The server runs once for the whole class. The single test runs in one ordered pass,
 * and each new message is checked at its adapter position: 0 Li's clip, 1 gallery picture, 2
 * camera photo, 3 recorded clip, 4 Li's picture. An outgoing file counts as sent once its
 * ChatEntity's content turns into an http link, because the link is what goes over the socket.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jh.ccp.activity.ChatActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.contact.view.NPCMessageViewNew;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.contact.util.AudioTool;
import com.pelmedor.commonlib.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import standin.StandInServer;
import testsupport.AppFlow;
import testsupport.SocketPeer;

/** Pictures and voice clips in the chat platform's chat: out through the file server and the socket, in, shown and played. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
	private static final String LI_ID = "5d1e0c1a-0000-4000-8000-000000000102";
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Puts a file on the stand-in file server as the other user's app does; its address. */
	static String upload(String name, String text) throws Exception {
		// Posts the raw text as the file body and expects HTTP 200. The returned address is built
		// from the same name, under /Files/ instead of /Files/Upload.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT
				+ "/Files/Upload?name=" + name).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(text.getBytes());
		}
		assertEquals(200, c.getResponseCode());
		return "http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/Files/" + name;
	}

	static String fetch(String link) throws Exception {
		try (InputStream in = new URL(link).openStream()) {
			return new String(in.readAllBytes());
		}
	}

	/** Runs the main looper until the file of the message is uploaded (its link is sent then). */
	private static void idleUntilSent(ChatEntity message) {
		// Before the upload finishes, the content is not yet a link.
		AppFlow.idleUntil(() -> message.getContent().startsWith("http"));
	}

	private static void press(View button, int action) {
		// The down time and the event time are both the current uptime, and the touch lands at
		// (10, 10). Idling the main looper afterwards lets the handler's posted work run before
		// the next step.
		button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPictureAndAVoiceClipGoAsTheirLinksAndTheOnesThatComeShowAndPlay() throws Exception {
		// Every media source reports a duration of 4000 ms and no preparation delay, so playback
		// can start immediately.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		AppFlow.idleUntil(() -> CcpFlow.ZHANG_ID.equals(OrgUserInfoDTO.getInstance().getUserId()));
		NPCMessageViewNew sessions = (NPCMessageViewNew) home.findViewById(R.id.home_message_view);
		try (SocketPeer li = new SocketPeer(LI_ID, "ccp")) {
			// Li's first message is a voice clip, filetype 1, whose content is the download link
			// of the uploaded file.
			li.send("xns", "CCP_CHAT_MSG", "cmd", "SEND_MSG", "fromuid", LI_ID, "touid", CcpFlow.ZHANG_ID, "msgid",
					"5c3e0a10-0000-4000-8000-000000000921", "msg", "{\"content\":\"" + upload("li.amr", "li says")
							+ "\",\"filetype\":1}");
			AppFlow.idleUntil(() -> sessions.getSummaries().size() == 1);
			((ListView) sessions.findViewById(R.id.lv_news)).performItemClick(null, 1, 0);
			ChatActivity chat = AppFlow.next(home);
			ListView messages = (ListView) chat.findViewById(R.id.chat_list);

			// His voice clip is downloaded on the first tap and plays.
			messages.performItemClick(null, 0, 0);
			AppFlow.idleUntil(() -> AudioTool.getInstance().isPlaying());
			// Playing the clip downloads it; the local path of item 0 must hold the uploaded
			// bytes.
			assertEquals("li says", new String(Files.readAllBytes(Paths.get(((ChatEntity) messages.getAdapter().getItem(0)).getLocalpath()))));

			// A picture from the gallery goes as its link.
			chat.findViewById(R.id.chat_picture).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			File picture = new File(chat.getCacheDir(), "photo.png");
			Files.write(picture.toPath(), "png bytes".getBytes());
			// Returns a file URI as the gallery result, as if the user had picked that file.
			shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			idleUntilSent((ChatEntity) messages.getAdapter().getItem(1));
			JSONObject sent = new JSONObject(li.read("SEND_MSG").get("msg"));
			assertEquals(2, sent.getInt("filetype"));
			assertEquals("png bytes", fetch(sent.getString("content")));

			// So does a photo from the camera.
			chat.findViewById(R.id.chat_camera).performClick();
			ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
			Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The camera was asked to write to EXTRA_OUTPUT. The test fills that file itself and
			// returns a null data intent, as a camera does when it was given an output location.
			Files.write(Paths.get(photo.getPath()), "jpg bytes".getBytes()); // what the camera gave
			shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
			idleUntilSent((ChatEntity) messages.getAdapter().getItem(2));
			sent = new JSONObject(li.read("SEND_MSG").get("msg"));
			assertEquals("jpg bytes", fetch(sent.getString("content")));

			// Held for less than a second, a clip is refused; held for three, it goes as its link.
			View talk = chat.findViewById(R.id.chat_voice);
			press(talk, MotionEvent.ACTION_DOWN);
			// Pressing and releasing with no time passing is below one second, so a toast is shown
			// and nothing is added at position 3.
			press(talk, MotionEvent.ACTION_UP);
			assertEquals(chat.getString(R.string.str_chat_voice_short), ShadowToast.getTextOfLatestToast());
			press(talk, MotionEvent.ACTION_DOWN);
			// The recording path is private to ChatActivity and is read by reflection so the test
			// can put the clip's bytes where the recorder writes.
			Field recording = ChatActivity.class.getDeclaredField("recording");
			recording.setAccessible(true);
			Files.write(Paths.get((String) recording.get(chat)), "amr clip".getBytes()); // what the microphone gave
			// Advancing the looper clock by three seconds is what makes the recorded duration 3.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			press(talk, MotionEvent.ACTION_UP);
			sent = new JSONObject(li.read("SEND_MSG").get("msg"));
			assertEquals(1, sent.getInt("filetype"));
			assertEquals("amr clip", fetch(sent.getString("content")));
			assertEquals(3, ((ChatEntity) messages.getAdapter().getItem(3)).getDuration());

			// His picture shows on tap.
			li.send("xns", "CCP_CHAT_MSG", "cmd", "SEND_MSG", "fromuid", LI_ID, "touid", CcpFlow.ZHANG_ID, "msgid",
					"5c3e0a10-0000-4000-8000-000000000922", "msg", "{\"content\":\"" + upload("li.png", "his picture")
							+ "\",\"filetype\":2}");
			// Li's picture becomes the fifth message, at index 4, after the four earlier ones.
			AppFlow.idleUntil(() -> messages.getAdapter().getCount() == 5);
			messages.performItemClick(null, 4, 0);
			Intent shown = shadowOf(chat).getNextStartedActivity();
			assertEquals(ImageShowActivity.class.getName(), shown.getComponent().getClassName());
			// The image viewer gets the link itself in its extra, and fetching that link returns
			// the uploaded content.
			assertEquals("his picture", fetch(shown.getStringExtra("image")));
		}
	}
}
