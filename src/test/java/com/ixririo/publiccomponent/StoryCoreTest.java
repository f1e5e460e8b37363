/*
 * Calls the shared story operations the way the story screens do, after the app's start and a
 * login. Each test checks both the copy kept on the device and what the local server reports back.
 * call() turns the app's asynchronous request path into a blocking one, and serverStory() reads a
 * story through it. keepStory() stores that story for the current user, so later local checks have
 * a row to compare against.
 */
package com.ixririo.publiccomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixririo.publiccomponent.comment.entity.CollectShareInfoTask;
import com.ixririo.publiccomponent.comment.entity.ShareInfoDTO;
import com.ixririo.publiccomponent.db.MyCollectStorysDBService;
import com.ixririo.publiccomponent.db.StoryDBService;
import com.ixririo.publiccomponent.db.UserDBService;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.netapi.GetRecentListenedAPI;
import com.ixririo.publiccomponent.netapi.GetStoryAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BBStoryServerAPI;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.pay.db.SSChargeInfoDBService;
import com.ixririo.publiccomponent.util.Constants;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
import com.ixririo.publiccomponent.view.ShareDialog;
import com.ixririo.publiccomponent.view.StoryReportDialog;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.share.ShareView;
import com.jh.common.login.ILoginService;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.ServerRecords;
import standin.StandInServer;
import testsupport.AppFlow;

/** The story core's jobs as the story screens call them, after the app's start and a login. */
@RunWith(RobolectricTestRunner.class)
public class StoryCoreTest {
	private static final String AUDIO = "story-core-audio";
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Sends the request as the screens do and waits for its answer. */
	public static BasicResponse call(BBStoryServerAPI api) {
		// One-element arrays are holders the anonymous callback can write into.
		final BasicResponse[] answer = new BasicResponse[1];
		final boolean[] done = new boolean[1];
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				answer[0] = response;
				done[0] = true;
			}
		});
		BBStoryRestClient.execute(api);
		AppFlow.idleUntil(() -> done[0]);
		return answer[0];
	}

	/** The story as the server has it now. */
	public static CategoryStoryResponseDTO serverStory(String id) {
		return ((GetStoryAPI.GetStoryResponse) call(new GetStoryAPI(AppSystem.getInstance().getAppId(), id))).getStory();
	}

	/** The story fetched and kept for the user, as a story list keeps what it shows. */
	public static StoryExpandDTO keepStory(Activity activity, String id) {
		// The story is stored under the last logged-in user id and read back by story id alone, so
		// the returned copy is what the local story table now holds.
		new StoryDBService(activity).insertStory(ILoginService.getIntance().getLastUserId(), serverStory(id));
		return new StoryDBService(activity).queryStory(id);
	}

	/** Logs the account in and waits for its profile, as the story screens have it fetched before they open. */
	public static Activity loggedInWithProfile() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		String user = ILoginService.getIntance().getLastUserId();
		// Starts the profile read, then polls the user table until a row for the logged-in id
		// appears.
		UserManager.getInstance().getUserInfo();
		AppFlow.idleUntil(() -> new UserDBService(main).queryUserInfo(user) != null);
		return main;
	}

	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void likeCollectAndUncollectChangeTheStoryAtOnceAndOnTheServer() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		String user = ILoginService.getIntance().getLastUserId();
		StoryExpandDTO story = keepStory(main, AUDIO);
		int praises = story.getPraiseCount();
		int collects = story.getCollectCount();

		// false says the story is not liked yet, and the current count is passed in. The local row
		// is checked with no wait, so it is updated at once, while the server's count is polled.
		StoryOperateUtils.likedStory(main, AUDIO, false, praises, null);
		StoryExpandDTO kept = new StoryDBService(main).queryStory(AUDIO);
		assertTrue(kept.isHasPraised());
		assertEquals(praises + 1, kept.getPraiseCount());
		AppFlow.idleUntil(() -> serverStory(AUDIO).getPraiseCount() == praises + 1);

		// Favouriting follows the same pattern and also adds a row to the user's collected
		// stories.
		StoryOperateUtils.favoriteStory(main, AUDIO, false, collects, null);
		kept = new StoryDBService(main).queryStory(AUDIO);
		assertTrue(kept.isHasCollected());
		assertEquals(collects + 1, kept.getCollectCount());
		assertNotNull(new MyCollectStorysDBService(main).queryMyCollectStory(user, AUDIO));
		AppFlow.idleUntil(() -> serverStory(AUDIO).getCollectCount() == collects + 1);

		// Removal takes the kept story object rather than an id and a count. The collected row is
		// gone at once, and the server count falls back to its starting value.
		StoryOperateUtils.removeFavoriteStory(main, kept, null);
		assertNull(new MyCollectStorysDBService(main).queryMyCollectStory(user, AUDIO));
		AppFlow.idleUntil(() -> serverStory(AUDIO).getCollectCount() == collects);
	}

	@Test
	public void listeningIsCountedAndTheStoryComesBackInTheRecentList() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		keepStory(main, AUDIO);
		int plays = serverStory(AUDIO).getPlayCount();
		long begin = System.currentTimeMillis();
		// Begin raises the playing count to 1. Add-to-history and end, sent with the same begin
		// time and the values 12 and 12, then raise the play count by one and bring the playing
		// count back to 0.
		StoryOperateUtils.statisticStoryPlay(AUDIO, StoryOperateUtils.STATISTIC_ACTION_BEGIN_LISTEN, begin, 0, 0);
		AppFlow.idleUntil(() -> serverStory(AUDIO).getPlayingCount() == 1);
		StoryOperateUtils.statisticStoryPlay(AUDIO, StoryOperateUtils.STATISTIC_ACTION_ADD_HISTERAY, begin, 12, 12);
		StoryOperateUtils.statisticStoryPlay(AUDIO, StoryOperateUtils.STATISTIC_ACTION_END_LISTEN, begin, 12, 12);
		AppFlow.idleUntil(() -> serverStory(AUDIO).getPlayCount() == plays + 1);
		assertEquals(0, serverStory(AUDIO).getPlayingCount());

		List<CategoryStoryResponseDTO> recent = ((GetRecentListenedAPI.GetRecentListenedResponse) call(
				new GetRecentListenedAPI(AppSystem.getInstance().getAppId(), 20, null))).getRecentListenedList();
		assertEquals(AUDIO, recent.get(0).getId());
		// The story must lead the recent list and not appear again right after it, so the two
		// closing calls leave one entry.
		assertFalse(recent.size() > 1 && AUDIO.equals(recent.get(1).getId()));
	}

	@Test
	public void theProfileIsFetchedAfterLoginAndTheAnonymousCollectsMoveToTheAccount() {
		Activity main = AppFlow.mainScreen();
		boolean[] anonymous = new boolean[1];
		// The anonymous login runs on the bare main screen, and only its success callback ends the
		// wait.
		ILoginService.getIntance().reAnonymousLogin(main, false, "", new ILoginService.AnonyLoginCallBack() {
			public void success() {
				anonymous[0] = true;
			}

			public void fail() {
			}
		});
		AppFlow.idleUntil(() -> anonymous[0]);
		String anonymousId = ILoginService.getIntance().getLastUserId();
		UserDBService users = new UserDBService(main);
		UserManager.getInstance().getUserInfo();
		AppFlow.idleUntil(() -> users.queryUserInfo(anonymousId) != null);
		assertTrue(users.queryUserInfo(anonymousId).getmAnonyUser());
		StoryExpandDTO story = keepStory(main, AUDIO);
		// This favourite is made under the anonymous id. After the account login below, it must be
		// found under the account's id.
		StoryOperateUtils.favoriteStory(main, AUDIO, false, story.getCollectCount(), null);
		AppFlow.idleUntil(() -> serverStory(AUDIO).getCollectCount() == story.getCollectCount() + 1);

		main = AppFlow.loggedIn("13800000001", "123456");
		String account = ILoginService.getIntance().getLastUserId();
		UserManager.getInstance().getUserInfo();
		Application app = RuntimeEnvironment.getApplication();
		// Polls the broadcasts the app has sent until one with action Login_save_userinfo appears,
		// and only then reads the account's stored profile.
		AppFlow.idleUntil(() -> {
			for (Intent sent : shadowOf(app).getBroadcastIntents())
				if ("Login_save_userinfo".equals(sent.getAction())) return true;
			return false;
		});
		UserInfo user = users.queryUserInfo(account);
		assertEquals("张三", user.getmNickName());
		assertFalse(user.getmAnonyUser());
		assertEquals(user.getmID(), UserManager.getInstance().getUserInfo().getmID());
		assertNotNull(new MyCollectStorysDBService(main).queryMyCollectStory(account, AUDIO));
		assertTrue(new StoryDBService(main).checkStoryExist(AUDIO, account));
	}

	@Test
	public void eachReportReasonReachesTheServerWithItsType() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		// These arrays run in parallel: the reason at index i must reach the server with types[i],
		// so 违法 is sent as 1 and 其他 as 0.
		String[] reasons = { "违法", "侵权", "违规", "其他" };
		int[] types = { 1, 2, 3, 0 };
		for (int i = 0; i < reasons.length; i++) {
			StoryReportDialog dialog = new StoryReportDialog(main, AUDIO);
			dialog.show();
			AppFlow.findText(dialog.getWindow().getDecorView(), reasons[i]).performClick();
			// Toasts are cleared before the confirm, so the wait below ends only on the toast this
			// report produces.
			ShadowToast.reset();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
			assertEquals(main.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
			List<java.util.Map<String, Object>> reports = ServerRecords.of(server, "reports");
			assertEquals(AUDIO, reports.get(reports.size() - 1).get("StoryId"));
			// The server's record holds the type as a Long, so the expected value is cast for
			// assertEquals to compare equal objects.
			assertEquals((long) types[i], reports.get(reports.size() - 1).get("Type"));
		}
		// A report on an id the server does not know must end in the failure toast.
		StoryReportDialog unknown = new StoryReportDialog(main, "no-such-story");
		unknown.show();
		ShadowToast.reset();
		AppFlow.findText(unknown.getWindow().getDecorView(), "其他").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(main.getString(R.string.report_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStoryIsSharedThroughThePickedAppAndCountedButAPaidOneIsNot() {
		// One app is registered for plain-text ACTION_SEND, so the share panel has a target and
		// checkSupportShare can be true.
		ResolveInfo notes = new ResolveInfo();
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = "com.example.notes";
		notes.activityInfo.name = "com.example.notes.Share";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		// After the cache refresh, the charge settings make hasShareAuthor false for the paid
		// story, while the audio story stays shareable.
		new SSChargeInfoDBService(main).insertStoryChargeInfo("story-core-paid", 2000, 30, 1);
		PayManager.getInstance().refreshCache();
		assertFalse(PayManager.getInstance().hasShareAuthor("story-core-paid"));
		assertTrue(PayManager.getInstance().hasShareAuthor(AUDIO));
		StoryExpandDTO story = keepStory(main, AUDIO);
		int shares = story.getShareCount();

		// As the players share a story: its link on the share panel, the share counted when it went out.
		String link = Constants.HTTP_BASE + "/Story/GetShared?svid=" + AUDIO + "&appId=" + AppSystem.getInstance().getAppId();
		ShareDialog dialog = new ShareDialog(main);
		assertTrue(dialog.checkSupportShare());
		dialog.setShareContent(link, story.getName(), "我正在播放《" + story.getName() + "》" + link, null, null, "故事",
				new ShareView.shareResult() {
					public void success(String appname) {
						ShareInfoDTO info = new ShareInfoDTO();
						info.setDescription(appname);
						info.setLink(link);
						info.setStoryId(AUDIO);
						info.setWay(1);
						info.setAppId(AppSystem.getInstance().getAppId());
						// The task gets the share count at the moment of sharing, and its callback
						// stores count plus one on the device: 5 shares become 6.
						CollectShareInfoTask task = new CollectShareInfoTask(info, main, story.getShareCount());
						task.setCallback((id, count) -> new StoryDBService(main).updateStoryShareCount(id, count + 1));
						ConcurrenceExcutor.getInstance().executeTaskIfNotExist(task);
						dialog.dismiss();
					}

					public void faild() {
					}

					public void cancle() {
					}
				});
		dialog.show();
		// Item 0 is the only registered app. The started activity carries the actual send intent
		// in EXTRA_INTENT, so the package and text are read from that intent.
		findGrid(dialog.getWindow().getDecorView()).performItemClick(null, 0, 0);
		AppFlow.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.notes", send.getPackage());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("《三只小猪》"));
		// The local count is polled because the share task runs in the background. The server
		// count must then already be raised.
		AppFlow.idleUntil(() -> new StoryDBService(main).queryStory(AUDIO).getShareCount() == shares + 1);
		assertEquals(shares + 1, serverStory(AUDIO).getShareCount());
		List<java.util.Map<String, Object>> sent = ServerRecords.of(server, "shares");
		assertEquals(link, sent.get(sent.size() - 1).get("Link"));
	}

	/**
	 * Searches depth-first from root and returns the first GridView it meets, trying children in
	 * order, or null if the tree has none.
	 */
	private static GridView findGrid(View root) {
		if (root instanceof GridView) return (GridView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			GridView found = findGrid(((ViewGroup) root).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}
