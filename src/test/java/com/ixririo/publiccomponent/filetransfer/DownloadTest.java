package com.ixririo.publiccomponent.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.ixririo.publiccomponent.db.DownloadDBService;
import com.ixririo.publiccomponent.db.StoryDBService;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.entity.MyDowloadStoryDTO;
import com.ixririo.publiccomponent.netapi.GetStoryAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private static final byte[] MEDIA = "ID3 a story's audio, as the file server keeps it".getBytes();
	private static StandInServer server;

	@BeforeClass
	public static void startServerWithTheStorysMedia() throws Exception {
		File files = Files.createTempDirectory("files").toFile();
		Files.write(new File(files, "send_audio.mp3").toPath(), MEDIA);
		System.setProperty("standin.files", files.getPath());
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("standin.files");
	}

	/** The story as the player fetches and keeps it. */
	private static CategoryStoryResponseDTO fetchStory(String id) {
		CategoryStoryResponseDTO[] story = new CategoryStoryResponseDTO[1];
		GetStoryAPI api = new GetStoryAPI(AppSystem.getInstance().getAppId(), id);
		new BBStoryHttpResponseHandler(api, (response, message) -> story[0] = ((GetStoryAPI.GetStoryResponse) response).getStory());
		BBStoryRestClient.execute(api);
		AppFlow.idleUntil(() -> story[0] != null);
		return story[0];
	}

	private static DownloadStoryDTO download(Activity main, String id) {
		CategoryStoryResponseDTO story = fetchStory(id);
		new StoryDBService(main).insertStory(ILoginService.getIntance().getLastUserId(), story);
		DownloadStoryDTO dto = new DownloadStoryDTO();
		dto.setId(id);
		dto.setMediaUrl(story.getMediaUrl());
		dto.setMediaType(story.getMediaType());
		StoryOperateUtils.downloadStory(main, dto, story.getDownloadCount(), null);
		return dto;
	}

	@Test
	public void aStorysMediaIsDownloadedToTheRecordFolderAndTheDownloadIsCounted() throws Exception {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		String user = ILoginService.getIntance().getLastUserId();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		int counted = fetchStory("story-core-audio").getDownloadCount();
		DownloadStoryDTO story = download(main, "story-core-audio");
		assertEquals(main.getString(R.string.added_load_list), ShadowToast.getTextOfLatestToast());
		DownloadDBService downloads = new DownloadDBService(main);
		AppFlow.idleUntil(() -> downloads.queryDownloadedStory(user, "story-core-audio").getId() != null);
		File file = new File(TransferManager.getDownloadPath(story.getMediaUrl(), FileServicerType.audio));
		assertTrue(file.getPath(), file.getPath().contains("/com.jh.mvp/record/"));
		assertArrayEquals(MEDIA, Files.readAllBytes(file.toPath()));
		MyDowloadStoryDTO row = downloads.queryDownloadedStory(user, "story-core-audio");
		assertEquals(200, row.getDownloadStatus());
		AppFlow.idleUntil(() -> fetchStory("story-core-audio").getDownloadCount() == counted + 1);
	}

	@Test
	public void withoutRoomOrWithoutANetworkItSaysSo() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		String user = ILoginService.getIntance().getLastUserId();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100, 100);
		download(main, "story-core-video");
		assertEquals(main.getString(R.string.download_no_memory), ShadowToast.getTextOfLatestToast());

		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		CategoryStoryResponseDTO story = fetchStory("story-core-text");
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new StoryDBService(main).insertStory(user, story);
		DownloadStoryDTO dto = new DownloadStoryDTO();
		dto.setId("story-core-text");
		dto.setMediaUrl("send_audio.mp3");
		StoryOperateUtils.downloadStory(main, dto, 0, null);
		AppFlow.idleUntil(() -> ShadowToast.showedToast(main.getString(R.string.download_failed, main.getString(R.string.download_no_network))));
		assertEquals(491, new DownloadDBService(main).queryUnDownloadStory(user, "story-core-text").getDownloadStatus());
	}
}
