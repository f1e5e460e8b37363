/*
 * Follows the recording screen from the stories hub under Robolectric. Storage space is faked with
 * ShadowStatFs, time moves only when the main looper is idled, and the saved story is read back
 * from the local database. The test checks the free-space gate, that paused time is not counted,
 * that a recording under ten seconds is refused, and what the saved row holds.
 */
package com.ixririo.audiorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixririo.audiorecord.activity.RecordAudioActivity;
import com.ixririo.publiccomponent.db.MySpeakStorysDBService;
import com.ixririo.publiccomponent.entity.MyUploadStoryDTO;
import com.jh.common.login.ILoginService;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;
import testsupport.AppFlow;

/** Recording a story, from the record button of my stories after the start. */
@RunWith(RobolectricTestRunner.class)
public class RecordAudioTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void aRecordingNeedsRoomAndTenSecondsThenIsHeardAndSavedAsMyStory() {
		// Every source reports an 11-second length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(11000, 0));
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "我的故事");
		ShadowLooper.idleMainLooper();
		Activity hub = AppFlow.next(main);
		// The record button appears only after the hub has loaded, so it is polled for.
		AppFlow.idleUntil(() -> hub.findViewById(R.id.record) != null);

		// Less than 100 MB free: recording is refused.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
		hub.findViewById(R.id.record).performClick();
		assertEquals(hub.getString(R.string.record_check), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(hub).getNextStartedActivity());

		// 50000 blocks of 4096 bytes are about 195 MB, above the 100 MB limit, so the recording
		// screen opens.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		hub.findViewById(R.id.record).performClick();
		RecordAudioActivity record = AppFlow.next(hub);
		// The first press starts recording; later presses toggle between pausing and resuming.
		record.findViewById(R.id.recorder_pause).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// A pause is not counted.
		record.findViewById(R.id.recorder_pause).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		record.findViewById(R.id.recorder_pause).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Counted time is 4 + 4 = 8 seconds, under ten, so the stop is refused with a toast and
		// the record button stays.
		record.findViewById(R.id.recorder_stop).performClick();
		assertEquals(record.getString(R.string.record_save_error_short), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, record.findViewById(R.id.recordaudio_record).getVisibility());

		// Three more seconds bring the count to 11, so this stop succeeds and the play view shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		record.findViewById(R.id.recorder_stop).performClick();
		assertEquals(View.VISIBLE, record.findViewById(R.id.recordaudio_play).getVisibility());
		// Commit opens the naming step; the name is typed and then submitted.
		record.findViewById(R.id.commit).performClick();
		((EditText) record.findViewById(R.id.recordaudio_name)).setText("我的录音");
		record.findViewById(R.id.recordaudio_commit).performClick();

		MyUploadStoryDTO saved = null;
		// Among the user's recordings not yet uploaded, the one with the typed name is kept; a
		// later match replaces an earlier one.
		for (MyUploadStoryDTO s : new MySpeakStorysDBService(record)
				.queryUnUploadSpeakStorys(ILoginService.getIntance().getLastUserId())) {
			if ("我的录音".equals(s.getName())) {
				saved = s;
			}
		}
		assertNotNull(saved);
		assertEquals(0, saved.getMediaType());
		// The range allows the 11 counted seconds to be stored rounded down.
		assertTrue(saved.getSeconds() >= 10 && saved.getSeconds() <= 11);
		// The local file lies under external storage's com.jh.mvp/record folder, named by the
		// story's id.
		assertEquals(saved.getToldLocalAdudioUrl(), Environment.getExternalStorageDirectory() + "/com.jh.mvp/record/" + saved.getId());
		// Saving also starts a further activity.
		assertNotNull(shadowOf(record).getNextStartedActivity());
	}
}
