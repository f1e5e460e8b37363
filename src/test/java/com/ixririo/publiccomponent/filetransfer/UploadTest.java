package com.ixririo.publiccomponent.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixririo.publiccomponent.db.MySpeakStorysDBService;
import com.ixririo.publiccomponent.entity.MyUploadStoryDTO;
import com.jh.common.login.ILoginService;
import com.jh.net.JHHttpClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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

	@Test
	public void aRecordedStoryGoesUpInPiecesAndTheServerListsIt() throws Exception {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		String user = ILoginService.getIntance().getLastUserId();
		byte[] media = new byte[10000];
		for (int i = 0; i < media.length; i++) {
			media[i] = (byte) (i * 7);
		}
		File recorded = new File(main.getFilesDir(), "Record_1.mp3");
		Files.write(recorded.toPath(), media);
		// What the record screen keeps of a story to publish.
		MyUploadStoryDTO story = new MyUploadStoryDTO();
		story.setId("local-1");
		story.setToldID("local-1");
		story.setName("我的小故事");
		story.setHtml("一个录下来的故事");
		story.setCategoryId("cat-tales");
		story.setCategoryName("童话");
		story.setCreatorId(user);
		story.setMediaType(0);
		story.setMediaFileName(recorded.getPath());
		story.setToldLocalAdudioUrl(recorded.getPath());
		story.setSeconds(10);
		story.setStatus(2);
		new MySpeakStorysDBService(main).insertUnUploadSpeakStory(user, story);
		List<Integer> statuses = new ArrayList<>();
		UploadStoryThread.setListener((storyId, status, total, uploaded) -> statuses.add(status));

		assertTrue(TransferManager.getInstance(main).resumeUpload("local-1"));
		Intent start;
		do { // the message center's service started with the app comes first
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!TransferService.class.getName().equals(start.getComponent().getClassName()));
		assertEquals(TransferManager.UPLOAD_STORY, start.getStringExtra(TransferManager.TRANSFER_KEY));
		Robolectric.buildService(TransferService.class, start).create().startCommand(0, 1);
		AppFlow.idleUntil(() -> statuses.contains(7));
		assertTrue(statuses.toString(), statuses.indexOf(6) < statuses.indexOf(7) && !statuses.contains(8));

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
}
