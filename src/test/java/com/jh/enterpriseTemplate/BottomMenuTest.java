/*
 * Checks the main screen's bottom menu in two ways. With a logged-in account whose status code has
 * reached 3, each listed label must open its screen class. Without a login, each item must be wide
 * enough for its icon and label, and the bar must scroll to its end. labels and screens are
 * parallel arrays, so entry i of one goes with entry i of the other.
 */
package com.jh.enterpriseTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.jh.ccp.activity.AboutActivity;
import com.jh.ccp.activity.LocalContactsActivity;
import com.jh.ccp.activity.SettingActivity;
import com.jh.ccp.activity.ShareAppActivity;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.org.activity.ApplyOrgActivity;
import com.jh.ccp.org.activity.ApproveApplyOrgMessageActivity;
import com.jh.ccp.utils.StoreUtils;
import com.jh.enterpriseTemplate.menu.view.MainMenuView;
import com.pelmedor.commonlib.R;
import com.pelmedor.gold.GoldMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testsupport.AppFlow;

/** The main screen's bottom menu: the routes to the screens of the Explore rows that ExploreView hides, and its width. */
@RunWith(RobolectricTestRunner.class)
public class BottomMenuTest {

	/**
	 * Lets the app finish pending work after each test.
	 */
	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void eachScreenOfAHiddenExploreRowOpensFromItsMenuItem() throws Exception {
		// The server runs only for the first test; the try/finally stops it even when an assertion
		// fails.
		StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT);
		try {
			Activity main = AppFlow.loggedIn("13800000003", "123456");
			// Waits until StoreUtils reports status code 3 for the logged-in user before any item
			// is clicked.
			AppFlow.idleUntil(() -> StoreUtils.getInstance().getUserStatusCode(main,
					OrgUserInfoDTO.getInstance().getUserId()) == 3);
			String[] labels = { "设置", "关于我们", "分享应用", "加入组织", "我的同事", "同事申请", "我的金币" };
			Class<?>[] screens = { SettingActivity.class, AboutActivity.class, ShareAppActivity.class,
					ApplyOrgActivity.class, LocalContactsActivity.class, ApproveApplyOrgMessageActivity.class,
					GoldMainActivity.class };
			for (int i = 0; i < labels.length; i++) {
				AppFlow.click(main, labels[i]);
				// AppFlow.next takes the activity the click started, and each later click is made
				// on main again.
				Activity screen = AppFlow.next(main);
				assertEquals(screens[i], screen.getClass());
				if (screen instanceof ApplyOrgActivity) { // the user's account is passed, as the row passes it
					assertEquals(View.GONE, screen.findViewById(R.id.et_telnumber).getVisibility());
				}
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void eachItemShowsItsWholeIconAndLabelAndTheBarScrolls() {
		ViewGroup content = (ViewGroup) AppFlow.mainScreen().findViewById(android.R.id.content);
		// The test relies on this layout: the bar is the second child of the content's first
		// child.
		HorizontalScrollView bar = (HorizontalScrollView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
		MainMenuView menu = (MainMenuView) bar.getChildAt(0);
		// The menu is wider than the bar, which is what lets the bar scroll.
		assertTrue(menu.getWidth() > bar.getWidth());
		for (int i = 0; i < menu.getChildCount(); i++) {
			View item = menu.getChildAt(i);
			TextView label = (TextView) item.findViewById(R.id.label);
			// The label must be at least as wide as its text measured with its own paint, so no
			// character is cut off.
			assertTrue(label.getWidth() >= label.getPaint().measureText(label.getText().toString()));
			assertTrue(item.getWidth() >= item.findViewById(R.id.but_image).getWidth());
		}
		bar.scrollTo(menu.getWidth(), 0);
		// A scroll past the end is clamped to the last position: for a 1200 px menu in a 480 px
		// bar, scrollX is 720.
		assertEquals(menu.getWidth() - bar.getWidth(), bar.getScrollX());
	}
}
