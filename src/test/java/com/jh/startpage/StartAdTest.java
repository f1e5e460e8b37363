/*
 * Checks that an advertisement listed by the server is shown on the launcher, with a visible
 * count-down at 3, and that the main screen opens three seconds later. Before the server starts, a
 * JSON data file is written and passed through the standin.data system property. The property is
 * cleared after the server stops. Time is driven by idling Robolectric's main looper in fixed
 * steps rather than by real waiting.
 */
package com.jh.startpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jh.enterpriseTemplate.activity.EnterpriseTemplateMainActivity;
import com.jh.startpage.activity.InitAcitivity;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartAdTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServerWithAnAdvertisement() throws Exception {
		File data = File.createTempFile("standin", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), ("{\"apps\":[],\"ads\":[{\"AppId\":\"8a5b3c2d-0000-4000-8000-000000000001\",\"ADId\":\"ad1\","
				+ "\"ImageUrl\":\"http://127.0.0.1:18765/Files/start_img.png\",\"URL\":\"http://127.0.0.1:18765/ad1\"}]}").getBytes("UTF-8"));
		// Set before start so the server starts with this data; stopServer clears it so later test
		// classes are not affected.
		System.setProperty("standin.data", data.getPath());
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("standin.data");
	}

	@Test
	public void aListedAdvertisementSlidesInAtThreeAndTheCountRunsToTheMainScreen() throws Exception {
		InitAcitivity activity = Robolectric.buildActivity(InitAcitivity.class).setup().get();
		ViewGroup advertise = activity.findViewById(R.id.advertiseview);
		ImageView image = (ImageView) ((ViewGroup) advertise.getChildAt(0)).getChildAt(0);
		// Polls up to 100 times, 50 ms apart (about five seconds), until the ad image has a
		// drawable. The sleep lets background work finish, and the idle runs what it posted to the
		// main thread.
		for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Advances the looper clock three seconds from the moment the image appeared; the
		// assertions expect the ad pager and count image visible with the count drawable at level
		// 3.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.startpager_ll).getVisibility());
		ImageView count = activity.findViewById(R.id.imgAdCount);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals(3, count.getDrawable().getLevel());

		// After two more seconds nothing has started; one more second starts the main screen, so
		// the switch falls exactly on that boundary.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EnterpriseTemplateMainActivity.class.getName(), next.getComponent().getClassName());
	}
}
