/*
 * Checks which list ads the app asks for and places, against a StandInServer whose ad data each
 * test writes itself. startServer writes the ads to a temporary JSON file, points the standin.data
 * property at it and starts the server. loadListAds opens the main screen, runs a LoadADsTask
 * through ADManager and idles until the task's callback fills answer. The test then reads what
 * ADsArrangementManager placed.
 */
package com.ixririo.publiccomponent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixririo.publiccomponent.ad.controller.ADManager;
import com.ixririo.publiccomponent.ad.controller.ADsArrangementManager;
import com.ixririo.publiccomponent.ad.controller.ITurnADsLoad;
import com.ixririo.publiccomponent.ad.net.LoadADsTask;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class ListAdsTest {
	/**
	 * AppId given to every ad record, so all the ads in a test belong to one app.
	 */
	private static final String APP = "8a5b3c2d-0000-4000-8000-000000000001";
	private StandInServer server;
	/**
	 * Null until the task reports back: the raw JSON on success, or the literal "failed", which
	 * never starts with "[".
	 */
	private String answer;

	private void startServer(String ads) throws Exception {
		File dir = Files.createTempDirectory("standin").toFile();
		File data = new File(dir, "data.json");
		// With ads "" the file holds an empty ads array, which is how the second test lists
		// nothing.
		Files.write(data.toPath(), ("{\"apps\":[],\"ads\":[" + ads + "]}").getBytes("UTF-8"));
		System.setProperty("standin.data", data.getPath());
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
		// Clearing the property and waiting for quiet keep one test's ad file and background work
		// out of the next test.
		System.clearProperty("standin.data");
		AppFlow.waitForQuiet();
	}

	private void loadListAds() {
		AppFlow.mainScreen();
		// Reset before each load so idleUntil waits for this task's callback and not a leftover
		// value.
		answer = null;
		LoadADsTask task = new LoadADsTask();
		task.setTurnADsLoad(new ITurnADsLoad() {
			@Override
			public void LoadADsSuccess(String resJson) {
				answer = resJson;
			}

			@Override
			public void LoadADsFailed() {
				answer = "failed";
			}
		});
		ADManager.getInstance(RuntimeEnvironment.getApplication()).execLoadADsTask(task);
		AppFlow.idleUntil(() -> answer != null);
	}

	@Test
	public void theTwoListAdsOfTheAppAreAskedForAndPlaced() throws Exception {
		// Four ads of ProductType 8, 9, 8, 8; the test expects list1 and list2 placed, so the
		// type-9 ad is skipped and list3, a third type-8 ad, is left out.
		startServer("{\"AppId\":\"" + APP + "\",\"ProductType\":8,\"ADId\":\"list1\",\"ImageUrl\":\"http://127.0.0.1:18765/Files/start_img.png\"},"
				+ "{\"AppId\":\"" + APP + "\",\"ProductType\":9,\"ADId\":\"player1\"},"
				+ "{\"AppId\":\"" + APP + "\",\"ProductType\":8,\"ADId\":\"list2\"},"
				+ "{\"AppId\":\"" + APP + "\",\"ProductType\":8,\"ADId\":\"list3\"}");
		loadListAds();
		List<AdvertiseResponseDTO> placed = ADsArrangementManager.getInstance().getTurnADs();
		assertEquals(2, placed.size());
		assertEquals("list1", placed.get(0).getADId());
		assertEquals("list2", placed.get(1).getADId());
		// Passing answer as the message shows the JSON if the check fails.
		assertTrue(answer, answer.startsWith("[") && answer.contains("list2"));
	}

	@Test
	public void withNoAdsListedNothingIsPlaced() throws Exception {
		startServer("");
		loadListAds();
		// No ads gives the callback the JSON "[]", not "failed".
		assertEquals("[]", answer);
		assertTrue(ADsArrangementManager.getInstance().getTurnADs().isEmpty());
	}
}
