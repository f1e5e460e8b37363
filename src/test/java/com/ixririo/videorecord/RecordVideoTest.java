/*
 * Walks the video recording path from the my-stories hub. With too little free storage, the record
 * button only shows a toast. With enough, it opens VideoCamera, records about 12 simulated seconds
 * and lands on RecordVideoActivity. There the preview, the required description and the save are
 * checked. The result must appear among the user's un-uploaded stories with the recorded length,
 * the typed text and an ITOLD_ id.
 */
package com.ixririo.videorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.ixririo.publiccomponent.db.MySpeakStorysDBService;
import com.ixririo.publiccomponent.entity.MyUploadStoryDTO;
import com.ixririo.videorecord.activity.RecordVideoActivity;
import com.ixririo.videorecord.activity.VideoCamera;
import com.jh.common.login.ILoginService;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest {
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
	public void aVideoNeedsRoomIsRecordedDescribedAndSavedAsMyStory() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "我的故事");
		ShadowLooper.idleMainLooper();
		Activity hub = AppFlow.next(main);
		// The hub fills its views after starting, so the wait is for the video button to exist.
		AppFlow.idleUntil(() -> hub.findViewById(R.id.video) != null);

		// Less than 100 MB free: recording is refused.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
		hub.findViewById(R.id.video).performClick();
		assertEquals(hub.getString(R.string.record_check), ShadowToast.getTextOfLatestToast());
		// Refused: no activity was started.
		assertNull(shadowOf(hub).getNextStartedActivity());

		// 50000 available blocks of 4096 bytes give about 204.8 MB, so recording is allowed.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		hub.findViewById(R.id.video).performClick();
		VideoCamera camera = AppFlow.next(hub);
		camera.findViewById(R.id.video_camera_record).performClick();
		// Twelve simulated seconds pass between start and stop, which become the recording length
		// checked below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		camera.findViewById(R.id.video_camera_record).performClick();
		RecordVideoActivity edit = AppFlow.next(camera);

		// The preview plays the file.
		edit.findViewById(R.id.recordvideo_preview).performClick();
		Intent preview = shadowOf(edit).getNextStartedActivity();
		// The preview is started with the recorded file's address, which ends in .mp4.
		assertTrue(preview.getDataString(), preview.getDataString().endsWith(".mp4"));

		((EditText) edit.findViewById(R.id.story_name)).setText("我的视频");
		edit.findViewById(R.id.recordvideo_commit).performClick();
		// Saving with a name but no description is refused, and the wait is on that toast text.
		AppFlow.idleUntil(() -> "视频描述不能为空".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) edit.findViewById(R.id.recordvideo_content)).setText("小熊在河边");
		edit.findViewById(R.id.recordvideo_commit).performClick();
		AppFlow.idleUntil(edit::isFinishing);

		MyUploadStoryDTO saved = null;
		// Scans the user's un-uploaded stories for the typed name. If the name repeats, the last
		// match wins.
		for (MyUploadStoryDTO s : new MySpeakStorysDBService(edit).queryUnUploadSpeakStorys(ILoginService.getIntance().getLastUserId())) {
			if ("我的视频".equals(s.getName())) {
				saved = s;
			}
		}
		assertNotNull(saved);
		// The saved row has media type 1 and keeps the typed description in its html field.
		assertEquals(1, saved.getMediaType());
		assertEquals("小熊在河边", saved.getHtml());
		// The range allows the twelve simulated seconds to round down to 11.
		assertTrue(saved.getSeconds() >= 11 && saved.getSeconds() <= 12);
		assertTrue(saved.getId().startsWith("ITOLD_"));
		assertTrue(camera.isFinishing());
		// My published stories open.
		assertNotNull(shadowOf(edit).getNextStartedActivity());
	}
}
