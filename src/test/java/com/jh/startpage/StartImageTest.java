/*
 * Checks the launcher's download of the app icon and start image. With a network, both files are
 * written into the app's files directory with exactly the bytes of the files under
 * stubs/server/files, and the start image becomes a background in the content view. With no active
 * network, neither file is written. One server serves the whole class, and each test ends with
 * AppFlow.waitForQuiet so that late background answers run before the next test starts.
 */
package com.jh.startpage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.jh.startpage.activity.InitAcitivity;
import com.jh.startpage.service.ServiceImpl;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class StartImageTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void withANetworkTheStartPageFetchesTheIconAndStartImageAndShowsIt() throws Exception {
		InitAcitivity activity = Robolectric.buildActivity(InitAcitivity.class).setup().get();
		File icon = new File(activity.getFilesDir(), ServiceImpl.APP_ICON_FILE);
		File face = new File(activity.getFilesDir(), ServiceImpl.START_FACE_FILE);
		// Waits up to five seconds (100 rounds of 50 ms) for both files to exist. It then sleeps
		// 100 ms more and idles the looper before comparing bytes and checking the background.
		for (int i = 0; i < 100 && !(icon.exists() && face.exists()); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/app_icon.png")), Files.readAllBytes(icon.toPath()));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/start_img.png")), Files.readAllBytes(face.toPath()));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void withoutANetworkNothingIsFetched() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info makes the app see no connection for this test only, since
		// Robolectric resets the shadow between tests.
		shadowOf(manager).setActiveNetworkInfo(null);
		InitAcitivity activity = Robolectric.buildActivity(InitAcitivity.class).setup().get();
		// There is no file to wait for here, so a fixed 500 ms sleep and one idle give any fetch
		// the chance to show up before checking that none happened.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertFalse(new File(activity.getFilesDir(), ServiceImpl.APP_ICON_FILE).exists());
		assertFalse(new File(activity.getFilesDir(), ServiceImpl.START_FACE_FILE).exists());
	}
}
