package com.ixririo.mystorys;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.jh.enterpriseTemplate.activity.EnterpriseTemplateContentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class MyStorysTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The main screen's "我的故事" item, for a logged-in user: the hub with the user's lists. */
	static EnterpriseTemplateContentActivity hub(String account, String password) {
		Activity main = AppFlow.loggedIn(account, password);
		AppFlow.click(main, "我的故事");
		ShadowLooper.idleMainLooper();
		EnterpriseTemplateContentActivity content = AppFlow.next(main);
		waitForText(content, "我的上传");
		return content;
	}

	static void waitForText(Activity activity, String text) {
		AppFlow.idleUntil(() -> text(activity, text) != null);
	}

	static View text(Activity activity, String text) {
		return AppFlow.findText(activity.getWindow().getDecorView(), text);
	}

	/** Taps the list row that shows {@code text}, as the list's item click. */
	static void clickRow(Activity activity, String text) {
		View row = text(activity, text);
		while (!(row.getParent() instanceof AbsListView)) {
			row = (View) row.getParent();
		}
		AbsListView list = (AbsListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void myUploadsListTheStoriesTheServerHasByTheUser() {
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		clickRow(hub, "我的上传");
		Activity list = AppFlow.next(hub);
		waitForText(list, "我讲的小兔子");
	}
}
