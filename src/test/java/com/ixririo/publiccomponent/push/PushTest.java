/*
 * Follows a story push from the server to the screen. After logging in and waiting for the message
 * socket, the test creates a story over HTTP as the same user. It then expects two notifications,
 * a new-message flag for the category and a stored row for the created story. Next it sends the
 * story notification's content intent, builds the MVPMessageActivity that was started and waits
 * for it to finish, after which the category's stored audio stories must not be empty. The shown
 * helper finds a notification by inflating its content view and reading the message text.
 */
package com.ixririo.publiccomponent.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixririo.category.push.MVPMessageActivity;
import com.ixririo.publiccomponent.db.CategoryStorysDBService;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.net.JHHttpClient;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The notification whose content line reads {@code text}, or null. */
	private static Notification shown(Application app, String text) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// The text exists only inside the notification's RemoteViews, so each one is applied
			// against the application to get real views to read.
			View v = n.contentView.apply(app, null);
			if (text.equals(((TextView) v.findViewById(R.id.message_newstory_content)).getText().toString())) return n;
		}
		// Returning null lets callers poll with idleUntil until the notification appears.
		return null;
	}

	@Test
	public void aPublishedStoryIsPushedNotifiedMarkedAndOpensThroughTheGate() throws Exception {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		Application app = RuntimeEnvironment.getApplication();
		String user = ILoginService.getIntance().getLastUserId();
		AppFlow.idleUntil(() -> SocketApi.getInstance(app).isConnected());
		Thread.sleep(300); // the socket's login packet reaches the server

		// The account publishes a story from another phone: the server pushes it to the app's users.
		String created = new JHHttpClient().request("http://127.0.0.1:18765/Pelmedor.AMP.MVP.SV.StorySV.svc/CreateStory",
				"{\"AppId\":\"" + AppSystem.getInstance().getAppId() + "\",\"CategoryId\":\"cat-tales\",\"CreatorId\":\""
						+ user + "\",\"Name\":\"小熊过河\",\"MediaType\":0,\"MediaUrl\":\"send_audio.mp3\",\"Status\":\"3\"}");
		// Both notifications must appear: one whose text is the story name and one announcing the
		// reward for the upload.
		AppFlow.idleUntil(() -> shown(app, "小熊过河") != null && shown(app, "上传小熊过河成功，奖励10个金币") != null);
		assertTrue(MVPMessageManager.getInstance().hasNewMessage("cat-tales"));
		// The id is cut out of the raw JSON answer: the whole text is replaced by the Data field's
		// string value. For example, {"Code":0,"Data":"s9"} gives s9. With no Data string the
		// answer comes back unchanged.
		String storyId = created.replaceAll(".*\"Data\":\"([^\"]+)\".*", "$1");
		// The pushed story must already be stored locally for this user.
		assertNotNull(new CategoryStorysDBService(main).queryCategoryStory(user, storyId));

		// Tapping the new story's notification opens it through the message screen and the open-story gate.
		shown(app, "小熊过河").contentIntent.send();
		// peekNextStartedActivity only looks, so polling does not consume the intent.
		// getNextStartedActivity then takes it.
		AppFlow.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MVPMessageActivity.class.getName(), open.getComponent().getClassName());
		// Robolectric records the start without running it, so the activity is built from the
		// recorded intent here.
		MVPMessageActivity message = Robolectric.buildActivity(MVPMessageActivity.class, open).setup().get();
		AppFlow.idleUntil(message::isFinishing);
		// Queried by user, category, submit-time sort order and audio media type. The list's text
		// serves as the failure message.
		List<?> stored = new CategoryStorysDBService(main).queryCategoryStorys(user, "cat-tales",
				"" + StoryUtil.StorySortID.submittime.value(), StoryUtil.MediaType.audio.value());
		assertTrue(stored.toString(), stored.size() > 0);
	}
}
