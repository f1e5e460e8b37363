/*
 * Covers the pattern lock and the shake screenshot, with a fresh StandInServer for each test. The
 * lock test sets a pattern by drawing touch events across the lock view. It then changes the
 * process importance that the shadow ActivityManager reports, which tells the app whether it
 * really left the foreground when the account screen stops and restarts. The shake test adds a
 * shadow accelerometer before the home screen is built. It feeds that sensor two readings a tenth
 * of a second apart and expects the screenshot screen only after the settings toggle is turned on.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jh.ccp.activity.AccountManagerActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.LockScreenActivity;
import com.jh.ccp.activity.LockSetupActivity;
import com.jh.ccp.activity.ScreencapActivity;
import com.jh.ccp.activity.SettingActivity;
import com.jh.ccp.utils.StoreUtils;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import testsupport.AppFlow;

/** The screen lock (set from the account screen, asked for when the app comes back) and the shake screenshot. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
		AppFlow.waitForQuiet();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Draws the cells (row * 3 + column) with one finger over the pattern view and lifts it. */
	private static void draw(View pattern, int... cells) {
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < cells.length; i++) {
			// Each cell maps to the centre of its third of the view. For cell 5 on a 300 by 300
			// view, the column is 5 % 3 = 2 and the row is 5 / 3 = 1, so x = 2.5 * 300 / 3 = 250
			// and y = 1.5 * 300 / 3 = 150.
			x = (cells[i] % 3 + 0.5f) * pattern.getWidth() / 3;
			y = (cells[i] / 3 + 0.5f) * pattern.getHeight() / 3;
			// The first cell sends a down and the rest send moves, all with one time stamp. The
			// last x and y are kept for the up that ends the gesture.
			pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The app's process as the device reports it: in front or in the background. */
	private static void appImportance(int importance) {
		// A single process under the app's package name. The shadow reports it as the only running
		// process, so its importance alone decides what the app sees.
		RunningAppProcessInfo process = new RunningAppProcessInfo(app().getPackageName(), 1, null);
		process.importance = importance;
		shadowOf((android.app.ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	@Test
	public void aPatternSetOnTheAccountScreenLocksTheAppWhenItComesBack() throws Exception {
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		SettingActivity settings = CcpFlow.explore(home, R.id.setting);
		SettingsTest.tap(settings.findViewById(R.id.bt_account_mine));
		ActivityController<AccountManagerActivity> account = Robolectric
				.buildActivity(AccountManagerActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
		account.get().findViewById(R.id.bt_lock_setting).performClick();
		LockSetupActivity setup = AppFlow.next(account.get());
		draw(setup.findViewById(R.id.lock_pattern), 0, 1, 2, 5, 8);
		assertTrue(setup.isFinishing());
		// The stored lock is the drawn cell indexes in order, so drawing 0, 1, 2, 5, 8 is saved as
		// "01258" for this user.
		assertEquals("01258", StoreUtils.getInstance().getDeviceLock(app(), CcpFlow.ZHANG_ID));

		// Moving between the app's screens doesn't lock; the app going to the background does.
		appImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		// Stopping while the process still reports foreground acts as a switch between the app's
		// own screens, so the lock state stays false.
		account.pause().stop();
		// Runs what the main looper has posted within the next second before the lock state is
		// read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(StoreUtils.getInstance().getLockState(app(), CcpFlow.ZHANG_ID));
		account.restart().start().resume();
		// This time the process reports background when the screen stops and foreground again
		// before it restarts, and the restart brings up the lock screen.
		appImportance(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		account.pause().stop();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		appImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		account.restart().start().resume();
		LockScreenActivity lock = AppFlow.next(account.get());
		assertNull(shadowOf(lock).getNextStartedActivity()); // not opened again over itself

		View pattern = lock.findViewById(R.id.lock_pattern);
		// A four-cell prefix of the stored pattern is refused with the wrong-pattern toast and
		// leaves the lock screen open. The full five cells finish it and clear the lock state.
		draw(pattern, 0, 1, 2, 5);
		assertEquals("图案错误，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing());
		draw(pattern, 0, 1, 2, 5, 8);
		assertTrue(lock.isFinishing());
		assertFalse(StoreUtils.getInstance().getLockState(app(), CcpFlow.ZHANG_ID));
	}

	@Test
	public void aShakeWithTheScreenshotToggleOnOpensTheScreenshot() throws Exception {
		// The accelerometer is registered with the shadow SensorManager before the home screen is
		// built.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		SettingActivity settings = CcpFlow.explore(home, R.id.setting);
		shake(sensors, accelerometer);
		assertNull(shadowOf(settings).getNextStartedActivity()); // the toggle starts off

		SettingsTest.tap(settings.findViewById(R.id.bt_shaking_screen));
		shake(sensors, accelerometer);
		// With the toggle on, the same shake starts the screenshot screen from the settings
		// screen, and that screen already holds a drawable.
		ScreencapActivity screenshot = AppFlow.next(settings);
		assertNotNull(((ImageView) screenshot.findViewById(R.id.iv_screencap)).getDrawable());
		screenshot.findViewById(R.id.bt_save_screencap).performClick();
		assertTrue(screenshot.isFinishing());
		// The save toast is a fixed prefix followed by the path. Removing the prefix leaves a path
		// that must lie under Constants.STORAGE_PATH_IMG and name a non-empty file.
		String saved = ShadowToast.getTextOfLatestToast().replace("截图已保存到", "");
		assertTrue(saved.startsWith(Constants.STORAGE_PATH_IMG) && new File(saved).length() > 0);
	}

	/** The accelerometer at rest, then a tenth of a second later swung hard. */
	private static void shake(SensorManager sensors, Sensor accelerometer) throws InterruptedException {
		// Two readings, all axes 0 and then all axes 60, each stamped with the current elapsed
		// time and each followed by a 100 ms sleep, so the second comes clearly after the first.
		for (float g : new float[] { 0, 60 }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { g, g, g }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			Thread.sleep(100);
		}
	}
}
