/*
 * Holds the navigation steps the platform tests share: reaching the chat platform's home from the
 * main screen, logging in, and opening explore rows. The static field main records the main screen
 * from the last home() or loggedIn(), and explore() depends on it for menu rows. For that reason,
 * one of those methods must run before explore() is called with a MENU_ITEMS id. Logging in goes
 * through AppFlow and then waits for both the status code and the OrgUserInfoDTO reload, so
 * callers see a settled user.
 */
package com.jh.ccp;

import android.app.Activity;
import android.widget.EditText;

import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.StoreUtils;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.pelmedor.commonlib.R;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import testsupport.AppFlow;

/** The steps the chat platform's tests share: its home from the main screen, and a login. */
final class CcpFlow {
	static final String ZHANG_ID = "5d1e0c1a-0000-4000-8000-000000000101";
	static final String WANG_ID = "5d1e0c1a-0000-4000-8000-000000000103";

	private CcpFlow() {
	}

	/** The chat platform's home, opened from its item of the main screen's menu. */
	static HomePagerActivity home() {
		// Sets main here too, so explore() works after a guest-only home().
		main = AppFlow.mainScreen();
		AppFlow.click(main, "企业沟通");
		return AppFlow.next(main);
	}

	/** Logs the account in from the main screen and opens the chat platform's home with its status. */
	static HomePagerActivity home(String account, String password, int status) {
		// Reuses the main screen that loggedIn stored rather than opening a new one.
		loggedIn(account, password, status);
		AppFlow.click(main, "企业沟通");
		return AppFlow.next(main);
	}

	/** Logs the account in from the main screen and waits for its status and platform user; 企业沟通 stays unopened. */
	static void loggedIn(String account, String password, int status) {
		main = AppFlow.loggedIn(account, password);
		waitForStatus(status);
		// Read back as the screens read it, from this app's store: a task left from an earlier test may have set the
		// shared OrgUserInfoDTO from another app's store.
		AppFlow.idleUntil(() -> {
			// The store is read on every poll because the read itself refreshes the OrgUserInfoDTO
			// singleton. The loop ends once that singleton's id matches the last logged-in user
			// id.
			StoreUtils.getInstance().getOrgUserInfo(RuntimeEnvironment.getApplication());
			return ILoginService.getIntance().getLastUserId().equals(OrgUserInfoDTO.getInstance().getUserId());
		});
	}

	/** The main screen that the last home() or loggedIn() started from. */
	private static Activity main;

	/** Explore's rows that ExploreView hides for every user, and the main screen's menu items (as shown) that open their screens. */
	private static final Map<Integer, String> MENU_ITEMS = Map.of(R.id.setting, "设置", R.id.about, "关于我们", R.id.share_app,
			"分享应用", R.id.apply_org_ll, "加入组织", R.id.my_add_friends, "我的同事", R.id.my_add_friends_apply, "同事申请",
			R.id.my_gold, "我的金币");

	/**
	 * Returns the screen of a row of the home's explore tab: one of MENU_ITEMS' rows opened by its menu item, any
	 * other by a tap on the row.
	 */
	static <T extends Activity> T explore(HomePagerActivity home, int rowId) {
		// Rows in MENU_ITEMS are hidden on the explore tab, so they cannot be tapped there. They
		// are opened from the main screen's menu by their shown label instead.
		if (MENU_ITEMS.containsKey(rowId)) {
			AppFlow.click(main, MENU_ITEMS.get(rowId));
			return AppFlow.next(main);
		}
		// Switches to the explore tab first so the row is laid out before its click.
		home.findViewById(R.id.home_tab_explore).performClick();
		home.findViewById(rowId).performClick();
		return AppFlow.next(home);
	}

	/** The device's task list: the app's home is in front (the platform asks before it notifies). */
	static void appInFront() {
		// A single running task whose base and top activity are the platform home makes the app
		// count as in front.
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(),
				HomePagerActivity.class);
		org.robolectric.Shadows.shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
	}

	/** Types the account into the login screen that {@code from} opens and waits for its answer. */
	static LoginActivity login(Activity from, String account, String password) {
		LoginActivity.startLogin(from);
		// The returned screen has only been submitted; callers wait for the result themselves,
		// usually with waitForStatus.
		LoginActivity login = AppFlow.next(from);
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	/** The chat platform's status code of the user (1 org, 2 customer service, 3 visitor, 4 anonymous). */
	static int status(String userId) {
		// Reads the stored code directly for any user id, not only the logged-in one.
		return StoreUtils.getInstance().getUserStatusCode(RuntimeEnvironment.getApplication(), userId);
	}

	/** Waits until the platform has set the status of the user who logged in. */
	static void waitForStatus(int status) {
		AppFlow.waitForStatus(status);
	}
}
