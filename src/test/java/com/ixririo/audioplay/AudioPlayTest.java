package com.ixririo.audioplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixririo.audioplay.activity.AudioPlayActivity;
import com.ixririo.audioplay.playcontrol.MediaPlayerService;
import com.ixririo.audioplay.playcontrol.PlayController;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.UrlHelpers;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.ServerRecords;
import standin.StandInServer;
import testsupport.AppFlow;

/** The audio player, opened as a person does: a story tapped in a category's list after the start. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayTest {
	private static StandInServer server;
	private ServiceController<MediaPlayerService> service;
	private MediaPlayer player;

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
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	/** Logs in, opens the story platform, the category 童话 and taps the story; returns the player. */
	static Activity openPlayer(AudioPlayTest test, String story) {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "故事");
		ShadowLooper.idleMainLooper();
		Activity content = AppFlow.next(main);
		AppFlow.idleUntil(() -> AppFlow.findText(content.getWindow().getDecorView(), "童话") != null);
		AppFlow.click(content, "童话");
		Activity stories = AppFlow.next(content);
		AppFlow.idleUntil(() -> AppFlow.findText(stories.getWindow().getDecorView(), story) != null);
		tapRow(stories, story);
		ShadowLooper.idleMainLooper();
		AudioPlayActivity playerScreen = AppFlow.next(stories);
		test.deliver();
		return playerScreen;
	}

	/** Taps the list row that shows {@code text}. */
	static void tapRow(Activity activity, String text) {
		View row = AppFlow.findText(activity.getWindow().getDecorView(), text);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Hands the intents the app started to the player service, as the system does. */
	void deliver() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(MediaPlayerService.class).create();
			}
			service.get().onStartCommand(intent, 0, 1);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void aTappedStoryPlaysFromTheFileServerAndListeningIsCounted() {
		Activity screen = openPlayer(this, "三只小猪");
		assertEquals(PlayState.Playing, PlayController.getInstance().getPlayState());
		assertEquals(DataSource.toDataSource(UrlHelpers.getOriginalFileUrl("send_audio.mp3", FileServicerType.audio)),
				shadowOf(player).getDataSource());
		assertEquals("三只小猪", ((TextView) screen.findViewById(R.id.audioplay_title)).getText().toString());

		// After five seconds of play the server hears that the story is being listened to.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5600));
		AppFlow.idleUntil(() -> listens("Begin") == 1);

		// Pause, and play on.
		screen.findViewById(R.id.ctrl_pause_play).performClick();
		deliver();
		assertEquals(PlayState.Paused, PlayController.getInstance().getPlayState());
		screen.findViewById(R.id.ctrl_pause_play).performClick();
		deliver();
		assertEquals(PlayState.Playing, PlayController.getInstance().getPlayState());

		// At its end the play is counted and the list goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		deliver();
		AppFlow.idleUntil(() -> listens("End") >= 1);
		assertTrue(!"story-core-audio".equals(PlayController.getInstance().getCurrentPlayMedia().getId()));
	}

	private static long listens(String kind) {
		List<Map<String, Object>> all = ServerRecords.of(server, "listens");
		return all.stream().filter(l -> kind.equals(l.get("Kind")) && "story-core-audio".equals(l.get("StoryId"))).count();
	}
}
