package com.ixririo.mystorys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.ixririo.publiccomponent.db.UserDBService;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.pay.db.SSChargeInfoDBService;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.pelmedor.commonlib.R;

import com.jh.enterpriseTemplate.activity.EnterpriseTemplateContentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
// Tall enough that the hub shows all its rows at once.
@Config(qualifiers = "w360dp-h1200dp")
public class MyStorysTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The main screen's "我的故事" item, for a logged-in user: the hub with the user's lists. */
	static EnterpriseTemplateContentActivity hub(String account, String password) {
		Activity main = AppFlow.loggedIn(account, password);
		AppFlow.click(main, "我的故事");
		ShadowLooper.idleMainLooper();
		EnterpriseTemplateContentActivity content = AppFlow.next(main);
		waitForText(content, "我的上传");
		return content;
	}

	static void waitForText(Activity activity, String text) {
		AppFlow.idleUntil(() -> text(activity, text) != null);
	}

	static View text(Activity activity, String text) {
		return AppFlow.findText(activity.getWindow().getDecorView(), text);
	}

	/** A call of the test's own to the stand-in server (what another device or screen did). */
	static void post(String method, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT
				+ "/Pelmedor.AMP.MVP.SV." + method).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	/** The row that shows {@code text} in a list, and its position there. */
	private static View row(Activity activity, String text) {
		View row = text(activity, text);
		while (!(row.getParent() instanceof AbsListView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	static void longClickRow(Activity activity, String text) {
		View row = row(activity, text);
		AbsListView list = (AbsListView) row.getParent();
		int position = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
	}

	/** Taps the list row that shows {@code text}, as the list's item click. */
	static void clickRow(Activity activity, String text) {
		View row = row(activity, text);
		AbsListView list = (AbsListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void myUploadsListTheStoriesTheServerHasByTheUser() {
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		clickRow(hub, "我的上传");
		Activity list = AppFlow.next(hub);
		waitForText(list, "我讲的小兔子");
	}

	@Test
	public void favouritesListTheCollectedStoriesAndAStoryOpensThroughThePayGate() throws Exception {
		post("UserSV.svc/ReviewStory", "{\"arg\":[{\"Type\":3,\"StoryId\":\"story-core-paid\",\"AppId\":\"" + APP + "\"}]}");
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		UserDBService users = new UserDBService(hub);
		AppFlow.idleUntil(() -> users.queryUserInfo(ILoginService.getIntance().getLastUserId()) != null);
		// What the story lists keep of the paid story's charge settings: 2000 gold, no free preview.
		new SSChargeInfoDBService(hub).insertStoryChargeInfo("story-core-paid", 2000, 0, 1);
		PayManager.getInstance().refreshCache();
		clickRow(hub, "我的收藏");
		Activity list = AppFlow.next(hub);
		waitForText(list, "西游记第一回");
		while (shadowOf(list).getNextStartedActivity() != null) {
			// What was started before the tap.
		}
		clickRow(list, "西游记第一回");
		// The open-story gate asks for the price before anything plays.
		AppFlow.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void recentPlaysListWhatTheUserListenedTo() throws Exception {
		post("UserSV.svc/AddListenHistory", "{\"StoryId\":\"story-core-audio\",\"AppId\":\"" + APP + "\"}");
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		clickRow(hub, "最近播放");
		waitForText(AppFlow.next(hub), "三只小猪");
	}

	@Test
	public void aNewPlaylistIsMadeOnTheServerAndAFavouriteIsAddedToIt() throws Exception {
		post("UserSV.svc/ReviewStory", "{\"arg\":[{\"Type\":3,\"StoryId\":\"story-core-audio\",\"AppId\":\"" + APP + "\"}]}");
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		clickRow(hub, "新建列表");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.story_type_edit)).setText("睡前");
		ShadowDialog.getLatestDialog().findViewById(R.id.story_type_ok).performClick();
		waitForText(hub, "睡前");

		clickRow(hub, "我的收藏");
		Activity favourites = AppFlow.next(hub);
		waitForText(favourites, "三只小猪");
		longClickRow(favourites, "三只小猪");
		ShadowDialog.getLatestDialog().findViewById(R.id.story_operate_add).performClick();
		android.app.Dialog move = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper();
		AppFlow.findText(move.getWindow().getDecorView(), "睡前").performClick();
		move.findViewById(R.id.story_move_ok).performClick();
		AppFlow.idleUntil(() -> favourites.getString(R.string.add_story_success).equals(ShadowToast.getTextOfLatestToast()));

		clickRow(hub, "睡前");
		waitForText(AppFlow.next(hub), "1. 三只小猪");
	}

	private static final String APP = "8a5b3c2d-0000-4000-8000-000000000001";
}
