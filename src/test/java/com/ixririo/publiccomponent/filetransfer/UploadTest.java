package com.ixririo.publiccomponent.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixririo.audiorecord.activity.RecordAudioActivity;
import com.ixririo.mystorys.activity.MyStoryActivity;
import com.ixririo.mystorys.view.TextProgressBar;
import com.jh.net.JHHttpClient;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import standin.ServerRecords;
import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A story recorded from my stories, with its category, goes up in pieces from its row's publish button. */
	@Test
	public void aRecordedStoryGoesUpInPiecesAndTheServerListsIt() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Activity main = AppFlow.loggedIn("13800000005", "123456");
		AppFlow.click(main, "我的故事");
		ShadowLooper.idleMainLooper();
		Activity hub = AppFlow.next(main);
		AppFlow.idleUntil(() -> hub.findViewById(R.id.record) != null);
		hub.findViewById(R.id.record).performClick();
		RecordAudioActivity record = AppFlow.next(hub);
		record.findViewById(R.id.recorder_pause).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		record.findViewById(R.id.recorder_stop).performClick();
		// The recorder writes no sound here: the clip's bytes are put in its file.
		byte[] media = new byte[10000];
		for (int i = 0; i < media.length; i++) {
			media[i] = (byte) (i * 7);
		}
		File[] recorded = new File(Environment.getExternalStorageDirectory(), "com.jh.mvp/record").listFiles();
		assertEquals(1, recorded.length);
		Files.write(recorded[0].toPath(), media);
		record.findViewById(R.id.commit).performClick();
		((EditText) record.findViewById(R.id.recordaudio_name)).setText("我的小故事");
		((EditText) record.findViewById(R.id.recordaudio_content)).setText("一个录下来的故事");
		AppFlow.idleUntil(() -> !record.getmCategory().isEmpty());
		record.findViewById(R.id.label_choose).performClick();
		ExpandableListView categories = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
		ShadowLooper.idleMainLooper();
		View tales = AppFlow.findText(categories, "童话");
		categories.performItemClick(tales, categories.getPositionForView(tales), 0);
		assertEquals("分类:童话", ((TextView) record.findViewById(R.id.label_choose)).getText().toString());
		record.findViewById(R.id.recordaudio_commit).performClick();

		// My published stories open with the recording's row; its publish button sends it.
		MyStoryActivity mine = AppFlow.next(record);
		AppFlow.idleUntil(() -> AppFlow.findText(mine.getWindow().getDecorView(), "我的小故事") != null);
		View row = AppFlow.findText(mine.getWindow().getDecorView(), "我的小故事");
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		assertEquals("发布", ((TextProgressBar) row.findViewById(R.id.progress)).getText());
		row.findViewById(R.id.progress).performClick();
		// Once the server says the app has room, the upload's service starts (after the message center's).
		assertEquals(TransferManager.UPLOAD_STORY, uploadStart().getStringExtra(TransferManager.TRANSFER_KEY));
		// Its 暂停 pauses it, and 发布 then goes on with it.
		TextProgressBar button = (TextProgressBar) row.findViewById(R.id.progress);
		assertEquals("暂停", button.getText());
		button.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("发布", button.getText());
		button.performClick();
		Robolectric.buildService(TransferService.class, uploadStart()).create().startCommand(0, 1);
		AppFlow.idleUntil(() -> AppFlow.findText(mine.getWindow().getDecorView(), "已发布") != null);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> created = null;
		for (Map<String, Object> s : ServerRecords.of(server, "stories")) {
			if ("我的小故事".equals(s.get("Name"))) {
				created = s;
			}
		}
		assertEquals("cat-tales", created.get("CategoryId"));
		byte[] kept = JHHttpClient.readStream(new URL("http://127.0.0.1:18765/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL="
				+ created.get("MediaUrl")).openStream());
		assertArrayEquals(media, kept);
	}

	/** The next start of the transfer service, skipping the other services' starts. */
	private static Intent uploadStart() {
		Intent[] start = new Intent[1];
		AppFlow.idleUntil(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (next != null && TransferService.class.getName().equals(next.getComponent().getClassName())) {
				start[0] = next;
			}
			return start[0] != null;
		});
		return start[0];
	}
}
