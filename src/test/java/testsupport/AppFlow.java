/*
 * Drives the app from its launcher through Robolectric. mainScreen resets process-wide state in
 * freshProcess, builds the launcher and skips its count-down. loggedIn continues through the login
 * screen. next builds whichever activity a screen started, and click and findText find views by
 * their text. Time moves only by idling the main looper; idleUntil and waitForQuiet mix idling
 * with real sleeps so that background threads can post their results.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.common.login.LoginActivity;
import com.jh.startpage.activity.InitAcitivity;
import com.pelmedor.commonlib.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Walks the app as a person would, for the tests of each part: from the launcher to the screens it opens. */
public final class AppFlow {
	private AppFlow() {
	}

	/** Starts the launcher, skips the count-down and returns the main screen it opens. */
	public static Activity mainScreen() {
		// freshProcess must run before the launcher is built, so the launcher starts against an
		// application whose startup has just run again.
		freshProcess();
		InitAcitivity start = Robolectric.buildActivity(InitAcitivity.class).setup().get();
		start.findViewById(R.id.btnSkip).performClick();
		return next(start);
	}

	/**
	 * Singletons that keep the first context or connection they get for the life of the process.
	 * Each test is a fresh start of the app, so they are dropped (their sockets closed) and the
	 * application starts again before it.
	 */
	private static final String[] SINGLETONS = { "com.jh.templateinterface.menu.clickbinder.MenuBinder",
			"com.jh.ccp.CCPAppinit", "com.jh.ccp.plug_in.PlatformPlug_in", "com.jh.ccp.message.protocol.CCPSocketApi",
			"com.jh.common.messagecenter.protocal.SocketApi", "com.jh.common.login.ILoginService",
			"com.jh.common.login.SharedPreferencesUtil", "com.jh.ccp.database.DBHelper", "com.jh.ccp.dao.UserInfoDao",
			"com.jh.ccp.dao.ChatContentDao", "com.jh.ccp.dao.SummaryDao", "com.jh.ccp.dao.GroupDao",
			"com.jh.ccp.dao.DeptInfoDao", "com.jh.ccp.dao.NoticeMainDao", "com.jh.ccp.dao.NoticeCommentDao", "com.jh.ccp.dao.NoticePraiseDao", "com.jh.ccp.utils.ImageLoader",
			"com.jh.app.util.ConcurrenceExcutor", "com.jh.ccp.org.utils.dao.ApplyMessageDao",
			"com.jh.ccp.utils.NotifcationUtils", "com.jh.ccp.message.CCPMessageHandler",
			"com.ixririo.audioplay.playcontrol.PlayController", "android.support.v4.content.LocalBroadcastManager",
			"com.ixririo.publiccomponent.util.CacheRefreshManager", "com.jh.contact.model.db.ContactDBHelper",
			"com.jh.contact.model.db.ContactDetailHelper", "com.jh.contact.model.db.NewlyContactsHelper",
			"com.jh.contact.model.db.SceneDBHelper", "com.jh.contact.model.db.SquareDBHelper",
			"com.jh.contact.model.db.MultiMediaLocalMappingHelper" };

	/**
	 * The steps run in order: close the sockets, drop each listed singleton (closing socket and
	 * database holders first), clear the chat platform's activity list, unregister runtime
	 * receivers, remove location listeners, and only then rerun Application.onCreate.
	 */
	private static void freshProcess() {
		// Called before the loop nulls PlatformPlug_in's instance, so it reaches the instance that
		// the previous start used.
		com.jh.ccp.plug_in.PlatformPlug_in.getInstance().closeAllSocket();
		for (String name : SINGLETONS) {
			try {
				Class<?> cls = Class.forName(name);
				for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
					// Only static fields whose declared type is exactly the class itself count as
					// the instance; a field typed as an interface or another class is left alone.
					if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
						field.setAccessible(true);
						Object old = field.get(null);
						if (old instanceof com.jh.common.messagecenter.protocal.SocketApi) {
							((com.jh.common.messagecenter.protocal.SocketApi) old).closeSocket();
						}
						if (old instanceof android.database.sqlite.SQLiteOpenHelper) {
							((android.database.sqlite.SQLiteOpenHelper) old).close();
						}
						// If such a field were static final, set would throw
						// IllegalAccessException even after setAccessible, and that becomes the
						// AssertionError below.
						field.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				// A class name that no longer loads fails at once instead of leaving stale state
				// behind.
				throw new AssertionError(e);
			}
		}
		// Nor does a fresh process list the chat platform's screens (those of the test before stay open, unlisted).
		try {
			// The static activities field must hold a List; it is cleared in place, so the same
			// list object stays in use.
			java.lang.reflect.Field screens = com.jh.ccp.ActivityManager.class.getDeclaredField("activities");
			screens.setAccessible(true);
			((java.util.List<?>) screens.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// The application starts its components again, now with fresh singletons (and without the
		// receivers that the dropped ones registered).
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// Receivers are kept by class name if the manifest declares them. Every other registered
		// receiver is unregistered so that onCreate below can register fresh ones without
		// duplicates.
		java.util.Set<String> declared = new java.util.HashSet<>();
		try {
			for (android.content.pm.ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
					android.content.pm.PackageManager.GET_RECEIVERS).receivers) {
				declared.add(info.name);
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
		for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			// Matching is by class name, so a receiver registered at runtime whose class also
			// appears in the manifest is kept as well.
			if (!declared.contains(receiver.broadcastReceiver.getClass().getName())) { // the manifest's stay
				app.unregisterReceiver(receiver.broadcastReceiver);
			}
		}
		// Nor the location listener that the start before registered.
		android.location.LocationManager locations = (android.location.LocationManager) app
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// Every listener that the shadow LocationManager knows of is removed, whoever registered
		// it.
		for (android.location.LocationListener listener : shadowOf(locations).getLocationUpdateListeners()) {
			locations.removeUpdates(listener);
		}
		// Calling onCreate directly reruns startup on the same Application object; Robolectric
		// does not create a new one within a test.
		app.onCreate();
	}

	/** Starts the app and logs the account in through the login screen; returns the main screen. */
	public static Activity loggedIn(String account, String password) {
		Activity main = mainScreen();
		// The start logs the guest in anonymously (InitAcitivity.initNetTask); a person logs in after its answer, where
		// one comes (for a few seconds at most: a start with a saved user has none).
		for (int i = 0; i < 300 && !hasStatus(4); i++) {
			// 300 rounds with a 10 ms sleep bound the wait at about three seconds plus idling
			// time, and the loop ends without failing when status 4 never comes.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		LoginActivity.startLogin(main);
		LoginActivity login = next(main);
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		// idleUntil fails after ten seconds if the login screen never finishes.
		idleUntil(login::isFinishing);
		return main;
	}

	/** Waits until the chat platform has set the status of the user who logged in (1 org, 3 visitor, 4 anonymous). */
	public static void waitForStatus(int status) {
		idleUntil(() -> hasStatus(status));
	}

	private static boolean hasStatus(int status) {
		// getLastUserId must not return null, since isEmpty is called on it. An empty id gives
		// false before any preferences are read.
		String id = com.jh.common.login.ILoginService.getIntance().getLastUserId();
		return !id.isEmpty() && org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(id, 0)
				.contains("UserStatusCode") && com.jh.ccp.utils.StoreUtils.getInstance().getUserStatusCode(
						org.robolectric.RuntimeEnvironment.getApplication(), id) == status;
	}

	/** Builds and shows the activity that {@code from} started last; fails if it started none. */
	public static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity takes an intent off the shadow's list, so each started screen can
		// be built by next only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// An implicit intent without a component also fails, because the class to build is taken
		// from the component name.
		if (intent == null || intent.getComponent() == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		try {
			@SuppressWarnings("unchecked")
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// The activity is built with the starter's own intent, so it sees the extras that were
			// set, and setup takes it through to the visible state.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The shown view under {@code root} whose text is {@code text}, or null. */
	public static View findText(View root, String text) {
		// contentEquals compares whatever CharSequence type the TextView holds. The search is
		// depth-first in child order and returns the first match.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the view that holds {@code text} in the activity, or its nearest clickable parent. */
	public static void click(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text, activity.getClass().getSimpleName());
	}

	/** Clicks the view that holds {@code text} under {@code root} (a row, a dialog), or its nearest clickable parent. */
	public static void click(View root, String text) {
		click(root, text, root.getClass().getSimpleName());
	}

	private static void click(View root, String text, String where) {
		View view = findText(root, text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on " + where);
		}
		// Climbs to the nearest clickable ancestor; if none is clickable, the walk stops at the
		// top view and performClick is called there anyway.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** Runs the main looper until {@code done} holds (a server call ended), failing after ten seconds. */
	public static void idleUntil(BooleanSupplier done) {
		// 1000 rounds with a 10 ms sleep give the ten seconds. done is checked only after an idle,
		// so even a condition that is already true idles the looper once.
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Runs the main looper until the app's background work has posted nothing to it for half a second (ten seconds at
	 * most). Each test of a class ends with it: a late answer would otherwise run in the next test's start, before
	 * that test's application exists.
	 */
	public static void waitForQuiet() {
		// still counts consecutive idle checks: 25 rounds of 20 ms make the half second, and 500
		// rounds cap the wait at ten seconds. Any busy check resets still to zero. Reaching the
		// cap ends the wait without failing.
		for (int i = 0, still = 0; i < 500 && still < 25; i++) {
			still = shadowOf(android.os.Looper.getMainLooper()).isIdle() ? still + 1 : 0;
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
