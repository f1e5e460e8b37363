/*
 * Drives the audio player end to end under Robolectric against a local StandInServer. Each test
 * logs in or starts as a guest, walks the screens to a story and taps it, then checks the
 * PlayController singleton, the MediaPlayer's data source and the records the server kept.
 * Playback is never real: every source is given a 60-second length, and time moves only when a
 * test idles the main looper, so 5600 ms passes the five-second listening mark and 60 or 61
 * seconds reaches a story's end. Service starts are queued by Robolectric and reach
 * MediaPlayerService only when deliver() runs. One server serves every test in the class, so
 * listen counts are compared as before-and-after differences.
 */
package com.ixririo.audioplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixririo.audioplay.activity.AudioPlayActivity;
import com.ixririo.audioplay.playcontrol.MediaPlayerService;
import com.ixririo.audioplay.playcontrol.PlayController;
import com.ixririo.audioplay.view.wheel.WheelView;
import com.ixririo.publiccomponent.pay.db.SSChargeInfoDBService;
import com.ixririo.publiccomponent.db.FileDBService;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.pelmedor.audioplayinterface.constants.PlayControlType;
import com.pelmedor.audioplayinterface.constants.PlayMode;
import com.pelmedor.audioplayinterface.constants.PlayState;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.ServerRecords;
import standin.StandInServer;
import testsupport.AppFlow;

/** The audio player, opened as a person does: a story tapped in a category's list after the start. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayTest {
	/**
	 * Started once for all tests in the class and queried for the listens, reviews and accounts it
	 * records.
	 */
	private static StandInServer server;
	/**
	 * Created lazily by deliver() on the first queued service intent and destroyed after each
	 * test; null while a test has started no service.
	 */
	private ServiceController<MediaPlayerService> service;
	/**
	 * The most recently created MediaPlayer, kept by the create listener, so assertions read the
	 * player of the latest story rather than an earlier one.
	 */
	private MediaPlayer player;
	/**
	 * The logged-in main screen, set by openPlayer so a test can return to it for other tabs.
	 */
	private Activity main;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void media() {
		// Every source is a minute of sound here; the device's decoder is Robolectric's.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The listener runs for every new player, so after a next or a retry this field points at
		// the newest one.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
	}

	@After
	public void stopService() {
		// A test that never delivered an intent has no service to destroy.
		if (service != null) {
			service.destroy();
		}
		AppFlow.waitForQuiet();
	}

	/** Logs in, opens the story platform, the category 童话 and taps the story; returns the player. */
	static Activity openPlayer(AudioPlayTest test, String story) {
		// Sets test.main as a side effect, which is why this static method takes the test
		// instance.
		Activity stories = tales(test.main = AppFlow.loggedIn("13800000001", "123456"));
		// The category list is filled from the server asynchronously, so the row must exist before
		// it can be tapped.
		AppFlow.idleUntil(() -> AppFlow.findText(stories.getWindow().getDecorView(), story) != null);
		tapRow(stories.getWindow().getDecorView(), story);
		// Runs the click's posted work so the player activity has been started before next() reads
		// it.
		ShadowLooper.idleMainLooper();
		AudioPlayActivity playerScreen = AppFlow.next(stories);
		// The tap only queued a service intent; play begins once deliver() hands it over, which
		// the PlayState assertions in the tests rely on.
		test.deliver();
		return playerScreen;
	}

	/** Opens the main screen's 故事 and its category 童话; returns the category's list screen. */
	static Activity tales(Activity main) {
		AppFlow.click(main, "故事");
		// Lets the click start the content activity before next() picks it up.
		ShadowLooper.idleMainLooper();
		Activity content = AppFlow.next(main);
		AppFlow.idleUntil(() -> AppFlow.findText(content.getWindow().getDecorView(), "童话") != null);
		AppFlow.click(content, "童话");
		return AppFlow.next(content);
	}

	/** Taps the list row that shows {@code text}. */
	static void tapRow(View root, String text) {
		View row = row(root, text);
		ListView list = (ListView) row.getParent();
		// getPositionForView maps the row view to its adapter position, which differs from its
		// child index once the list has scrolled.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Hands the intents the app started to the player service, as the system does. */
	void deliver() {
		Intent intent;
		// Drains the queue: handling one intent can start more services, and the same loop picks
		// those up until none is left.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service == null) {
				// The service is built and created only on the first intent, then reused for every
				// later one in the test.
				service = Robolectric.buildService(MediaPlayerService.class).create();
			}
			service.get().onStartCommand(intent, 0, 1);
			// Idling after each intent lets the service's posted work run, which may queue the
			// next intent.
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	// Tall enough that 我的故事 shows all its rows at once.
	@Config(qualifiers = "w360dp-h1200dp")
	public void aTappedStoryPlaysFromTheFileServerAndListeningIsCountedAndTheListGoesOn() {
		Activity screen = openPlayer(this, "三只小猪");
		assertEquals(PlayState.Playing, PlayController.getInstance().getPlayState());
		// The first story's source is the file-server URL of send_audio.mp3, not a local copy.
		assertEquals(DataSource.toDataSource(UrlHelpers.getOriginalFileUrl("send_audio.mp3", FileServicerType.audio)),
				shadowOf(player).getDataSource());
		assertEquals("三只小猪", ((TextView) screen.findViewById(R.id.audioplay_title)).getText().toString());

		// Counts are read first so the checks below look only at differences, whatever earlier
		// tests left on the server.
		long begun = listens("story-core-audio", "Begin");
		long ended = listens("story-core-audio", "End");
		// After five seconds of play the server hears that the story is being listened to.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5600));
		AppFlow.idleUntil(() -> listens("story-core-audio", "Begin") == begun + 1);

		// Pause, and play on.
		screen.findViewById(R.id.ctrl_pause_play).performClick();
		// Each button press reaches the service only as a queued intent, so deliver() must run
		// before the state changes.
		deliver();
		assertEquals(PlayState.Paused, PlayController.getInstance().getPlayState());
		screen.findViewById(R.id.ctrl_pause_play).performClick();
		deliver();
		assertEquals(PlayState.Playing, PlayController.getInstance().getPlayState());

		// A praise reaches the server and counts on the button.
		screen.findViewById(R.id.ll_praise).performClick();
		// The server write is asynchronous, so the review of this story with Type 0 is polled for
		// rather than asserted at once.
		AppFlow.idleUntil(() -> ServerRecords.of(server, "reviews").stream().anyMatch(
				r -> "story-core-audio".equals(r.get("StoryId")) && ((Number) r.get("Type")).intValue() == 0));
		assertTrue(!screen.findViewById(R.id.ll_praise).isEnabled());

		// At its end the play is counted once and the list goes on with its next story.
		MediaDTO next = neighbour("story-core-audio", 1);
		long nextBegun = listens(next.getId(), "Begin");
		// Sixty seconds of looper time equals the length every source was given, so the story
		// completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		deliver();
		// One listening ended at the pause, one at the end.
		AppFlow.idleUntil(() -> listens("story-core-audio", "End") == ended + 2);
		assertEquals(next.getName(), ((TextView) screen.findViewById(R.id.audioplay_title)).getText().toString());
		assertEquals(PlayState.Playing, PlayController.getInstance().getPlayState());
		// Another 5600 ms on the next story crosses its own five-second mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5600));
		AppFlow.idleUntil(() -> listens(next.getId(), "Begin") == nextBegun + 1);
		// And no more when the next story began.
		assertEquals(ended + 2, listens("story-core-audio", "End"));

		// 我的故事's 最近播放 lists what was played.
		AppFlow.click(main, "我的故事");
		ShadowLooper.idleMainLooper();
		Activity hub = AppFlow.next(main);
		AppFlow.idleUntil(() -> AppFlow.findText(hub.getWindow().getDecorView(), "最近播放") != null);
		// The recent-plays entry is a list row, so it is tapped through the list rather than
		// clicked.
		tapRow(hub.getWindow().getDecorView(), "最近播放");
		Activity recent = AppFlow.next(hub);
		AppFlow.idleUntil(() -> AppFlow.findText(recent.getWindow().getDecorView(), "三只小猪") != null);
		// Both the first story and the one that followed appear in the recent list.
		assertTrue(AppFlow.findText(recent.getWindow().getDecorView(), next.getName()) != null);
	}

	@Test
	public void thePlayListShowsPricesAndATappedPaidStoryStopsAtItsFreeSecondsAndRepeatModePlaysAStoryAgain() {
		Activity screen = openPlayer(this, "三只小猪");
		// Writes a charge row for story-core-paid into the local database; its 30 is the
		// free-second count that the 31-second wait below goes past.
		new SSChargeInfoDBService(screen).insertStoryChargeInfo("story-core-paid", 2000, 30, 1);
		// The inserted row reaches PayManager only after this refresh.
		PayManager.getInstance().refreshCache();
		screen.findViewById(R.id.audioplay_list).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = ((RefreshableListView) screen.findViewById(R.id.audioplaylist_fragment)).getRefreshableView();
		// One row for every story in the controller's play list.
		assertEquals(PlayController.getInstance().getPlayMedias().size(), list.getAdapter().getCount());
		View paidRow = row(list, "西游记第一回");
		// The buy marker shows only on the charged story; INVISIBLE keeps the free row's layout
		// space without showing it.
		assertEquals(View.VISIBLE, paidRow.findViewById(R.id.ll_buy).getVisibility());
		assertEquals(View.INVISIBLE, row(list, "三只小猪").findViewById(R.id.ll_buy).getVisibility());

		long audioEnded = listens("story-core-audio", "End");
		long paidBefore = listens("story-core-paid", "End");
		// Switching stories ends the current story's listening; that is the End counted for
		// story-core-audio below.
		tapRow(list, "西游记第一回");
		ShadowLooper.idleMainLooper();
		deliver();
		assertEquals("story-core-paid", PlayController.getInstance().getCurrentPlayMedia().getId());
		// The tap starts the player activity again for the newly chosen story.
		assertEquals(AudioPlayActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.onBackPressed();
		// Not bought, it stops at its 30 free seconds and offers to buy it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		deliver();
		assertEquals(PlayState.Paused, PlayController.getInstance().getPlayState());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The server has heard both ends: 三只小猪's at the tap and the paid story's at its stop.
		AppFlow.idleUntil(() -> listens("story-core-audio", "End") == audioEnded + 1
				&& listens("story-core-paid", "End") == paidBefore + 1);

		// Previous goes to the story before it; in repeat mode its end is counted on it and plays it again.
		MediaDTO previous = neighbour("story-core-paid", -1);
		// Step -1 wraps to the last story if the paid one is first.
		long paidEnded = listens("story-core-paid", "End");
		screen.findViewById(R.id.ctrl_previous).performClick();
		deliver();
		assertEquals(previous.getId(), PlayController.getInstance().getCurrentPlayMedia().getId());
		// The first click on the mode button gives Repeat; two more bring it round to ListCycle at
		// the end.
		screen.findViewById(R.id.play_mode).performClick();
		assertEquals(PlayMode.Repeat, PlayController.getInstance().getPlayMode());
		long previousEnded = listens(previous.getId(), "End");
		// 61 seconds passes the 60-second end; in Repeat the same story starts again instead of
		// the next one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		deliver();
		AppFlow.idleUntil(() -> listens(previous.getId(), "End") == previousEnded + 1);
		// No new End on the paid story, so the End just counted belongs to the repeated story.
		assertEquals(paidEnded, listens("story-core-paid", "End"));
		assertEquals(previous.getId(), PlayController.getInstance().getCurrentPlayMedia().getId());
		assertEquals(PlayState.Playing, PlayController.getInstance().getPlayState());
		screen.findViewById(R.id.play_mode).performClick();
		screen.findViewById(R.id.play_mode).performClick();
		assertEquals(PlayMode.ListCycle, PlayController.getInstance().getPlayMode());
	}

	@Test
	public void aGuestSeesACategorysStoriesAndAPaidOneSendsThemToLoginAtItsFreeSeconds() {
		// A fresh start with nobody logged in: the guest gets an anonymous account on the server.
		Activity main = AppFlow.mainScreen();
		Activity stories = tales(main);
		ListView list = ((RefreshableListView) stories.findViewById(R.id.storystyletwo_refresh)).getRefreshableView();
		AppFlow.idleUntil(() -> AppFlow.findText(list, "三只小猪") != null);
		// The anonymous account's id is the one the login service reports as the last user.
		String guest = ILoginService.getIntance().getLastUserId();
		assertTrue(ServerRecords.of(server, "accounts").stream()
				.anyMatch(a -> guest.equals(a.get("UserId")) && Boolean.TRUE.equals(a.get("Anonymous"))));
		// Scrolls to the last row, since a ListView builds views only for rows on screen and the
		// paid story lies below them.
		list.setSelection(list.getCount() - 1);
		AppFlow.idleUntil(() -> AppFlow.findText(list, "西游记第一回") != null);
		tapRow(list, "西游记第一回");
		ShadowLooper.idleMainLooper();
		Activity screen = AppFlow.next(stories);
		deliver();
		assertEquals(PlayState.Playing, PlayController.getInstance().getPlayState());
		// Not bought, it stops at its 30 free seconds, and buying it starts with logging in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		deliver();
		assertEquals(PlayState.Paused, PlayController.getInstance().getPlayState());
		// For a guest, the stop leads to the login screen.
		LoginActivity login = AppFlow.next(screen);
		// The user who logs in there gets the category's stories, without a pull.
		((EditText) login.findViewById(R.id.login_account)).setText("13800000003");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		// Login finishes asynchronously; the activity finishing marks its end.
		AppFlow.idleUntil(login::isFinishing);
		Activity again = tales(main);
		AppFlow.idleUntil(() -> AppFlow.findText(again.getWindow().getDecorView(), "三只小猪") != null);
	}

	@Test
	public void theSleepTimerPausesAfterItsMinutesAndTheCountStopsAfterItsStories() {
		Activity screen = openPlayer(this, "三只小猪");
		screen.findViewById(R.id.timer).performClick();
		// The timer button shows a picker dialog whose two wheels choose an amount and a kind of
		// limit.
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.value)).setCurrentItem(1);
		((WheelView) picker.findViewById(R.id.type)).setCurrentItem(1);
		// Item 1 on both wheels gives a timer of value 1, scheduled as an RTC_WAKEUP alarm, as the
		// asserts below show.
		picker.findViewById(R.id.chooselables_ok).performClick();
		AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
		assertEquals(AlarmManager.RTC_WAKEUP, shadowOf(alarms).peekNextScheduledAlarm().getType());
		assertEquals(PlayControlType.PLAY_TIMER, PlayController.getInstance().getPlayControlType());
		assertEquals(1, PlayController.getInstance().getPlayControlValue(PlayControlType.PLAY_TIMER));
		// Robolectric's AlarmManager never fires an alarm by itself, and 30 seconds is short of
		// the 60-second end, so the story is still playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		deliver();
		assertEquals(PlayState.Playing, PlayController.getInstance().getPlayState());
		// At its time the system fires the alarm.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		deliver();
		assertEquals(PlayState.Paused, PlayController.getInstance().getPlayState());
		// Once spent, the limit returns to PLAY_NULL.
		assertEquals(PlayControlType.PLAY_NULL, PlayController.getInstance().getPlayControlType());

		// One more story: the next one plays, the one after that is refused and play pauses.
		screen.findViewById(R.id.ctrl_pause_play).performClick();
		// Resumes play before the second limit is set.
		deliver();
		// On reopening, type item 0 with value item 1 sets a limit of one story.
		screen.findViewById(R.id.timer).performClick();
		((WheelView) picker.findViewById(R.id.value)).setCurrentItem(1);
		((WheelView) picker.findViewById(R.id.type)).setCurrentItem(0);
		picker.findViewById(R.id.chooselables_ok).performClick();
		MediaDTO next = neighbour("story-core-audio", 1);
		screen.findViewById(R.id.ctrl_next).performClick();
		deliver();
		assertEquals(next.getId(), PlayController.getInstance().getCurrentPlayMedia().getId());
		assertEquals(PlayState.Playing, PlayController.getInstance().getPlayState());
		screen.findViewById(R.id.ctrl_next).performClick();
		deliver();
		assertEquals(next.getId(), PlayController.getInstance().getCurrentPlayMedia().getId());
		assertEquals(PlayState.Paused, PlayController.getInstance().getPlayState());
		assertEquals(PlayControlType.PLAY_NULL, PlayController.getInstance().getPlayControlType());
	}

	@Test
	public void aDownloadedStoryThatWillNotPlayIsPlayedOnceFromTheFileServer() throws Exception {
		Activity screen = openPlayer(this, "三只小猪");
		MediaDTO next = neighbour("story-core-audio", 1);
		// An empty file registered as the next story's download, so it cannot be decoded.
		File broken = new File(screen.getFilesDir(), "broken.mp3");
		broken.createNewFile();
		// The file cache maps the next story's media URL to this path for the current user, which
		// leads the player to the local copy first.
		new FileDBService(screen).insertFileCache(ILoginService.getIntance().getLastUserId(), next.getMediaUrl(), broken.getPath());
		// Setting this file as a data source now throws IOException in the shadow player.
		ShadowMediaPlayer.addException(DataSource.toDataSource(Uri.fromFile(broken).toString()), new IOException("cannot decode"));
		// The service already exists from openPlayer's deliver(), which the loop below relies on.
		screen.findViewById(R.id.ctrl_next).performClick();
		// The few intents of a retry, not an endless row of them.
		for (int i = 0; i < 10; i++) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (intent == null) {
				break;
			}
			service.get().onStartCommand(intent, 0, 1);
			ShadowLooper.idleMainLooper();
		}
		// An empty queue within ten intents shows the retry stopped.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(PlayState.Playing, PlayController.getInstance().getPlayState());
		// The data source ended on the file server's URL for that story: the failed local file
		// gave way to the remote one.
		assertEquals(DataSource.toDataSource(UrlHelpers.getOriginalFileUrl(next.getMediaUrl(), FileServicerType.audio)),
				shadowOf(player).getDataSource());
	}

	/** The story {@code step} places from the given one in the play list, going round it. */
	private static MediaDTO neighbour(String id, int step) {
		List<MediaDTO> list = PlayController.getInstance().getPlayMedias();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(id)) {
				// Adding list.size() keeps the sum non-negative for step -1: with five stories and
				// i = 0 it is (0 - 1 + 5) % 5 = 4, the last story.
				return list.get((i + step + list.size()) % list.size());
			}
		}
		// Fails the test when the id is absent instead of returning null.
		throw new AssertionError(id + " is not in the play list");
	}

	/**
	 * Climbs from the view showing the text to the child of the ListView, the view the list treats
	 * as a row and can position.
	 */
	private static View row(View root, String text) {
		View row = AppFlow.findText(root, text);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/**
	 * Counts the server's listen records of one kind (Begin or End) for one story; the list is
	 * fetched on every call, so idleUntil polls see new records.
	 */
	private static long listens(String story, String kind) {
		List<Map<String, Object>> all = ServerRecords.of(server, "listens");
		return all.stream().filter(l -> kind.equals(l.get("Kind")) && story.equals(l.get("StoryId"))).count();
	}
}
