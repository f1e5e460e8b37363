/*
 * Starts the app from InitAcitivity against a StandInServer, or one already listening on its port,
 * and follows the launcher to the activity it starts next. It prints the visible texts of both
 * screens and draws the main screen's decor view into target/screenshot.png. NATIVE graphics mode
 * makes Canvas drawing produce real pixels for the saved image.
 */
package com.jh.startpage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.startpage.activity.InitAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.net.BindException;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Runs the app in Robolectric, its host here (README: "Start the app"): the launcher with the
 * stand-in server running, on to the main screen; prints each screen's visible texts and saves the
 * main screen to target/screenshot.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		// Stays null when the port is already taken, so the finally block stops only a server this
		// method started.
		StandInServer server = null;
		try {
			server = StandInServer.start(StandInServer.DEFAULT_PORT);
		} catch (BindException e) {
			// The README's server command is already running on the port: the app uses that one.
			System.out.println("using the stand-in server already running on port " + StandInServer.DEFAULT_PORT);
		}
		try {
			InitAcitivity start = Robolectric.buildActivity(InitAcitivity.class).setup().get();
			// A wall-clock pause before the looper runs, unlike the looper idling on the following
			// lines.
			Thread.sleep(1000);
			ShadowLooper.idleMainLooper();
			print(start);
			// Moves the main looper's clock three seconds ahead, by which the launcher is expected
			// to have started the next activity.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			Intent next = shadowOf(start).getNextStartedActivity();
			// The next screen's class comes from the started intent, so this follows whichever
			// target the launcher picks; the intent is passed on so the activity keeps its extras.
			Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			print(main);
			View root = main.getWindow().getDecorView();
			// Uses the decor view's laid-out size; setup() has already measured and laid out the
			// view.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// A path relative to the working directory; FileOutputStream throws
			// FileNotFoundException if the target directory does not exist.
			FileOutputStream out = new FileOutputStream("target/screenshot.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: target/screenshot.png");
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	private void print(Activity activity) {
		// Prints a header with the class name ahead of that screen's texts.
		System.out.println("== " + activity.getClass().getName());
		printTexts(activity.getWindow().getDecorView());
	}

	private void printTexts(View view) {
		// isShown is false for a hidden view or one with a hidden ancestor, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		// Views with empty text print nothing, but their children are still visited.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
