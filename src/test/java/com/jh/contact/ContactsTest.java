/*
 * Robolectric tests that log in, open the "消息" tab and then the "联系人" tab on HomePagerActivity,
 * against a local server that is started once for the class and stopped after all its tests. One
 * test empties the server's app owners and scenes, clicks refresh and waits until the refresh menu
 * item is visible again. The other checks the contact order and that tapping the first contact
 * opens a ContactDetailActivity titled with that name. After each test the app is left to go
 * quiet.
 */
package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.jh.contact.domain.ContactDTO;
import com.jh.market.contact.activity.HomePagerActivity;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Shared by every test in the class; the tests read and change its data in place.
	 */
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
		// Lets pending work from one test finish so it cannot spill into the next.
		AppFlow.waitForQuiet();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theRefreshComesBackWhenTheAppsOwnerCannotBeFound() {
		// Without scenes the user has no scene type, so the refresh loads them, which needs the owner.
		List<Object> owners = (List<Object>) server.data("appOwners");
		List<Object> scenes = (List<Object>) server.data("scenes");
		// Copies are taken before clearing because the server's lists are emptied in place, and
		// the finally block refills them so later tests see the original data.
		List<Object> keptOwners = new ArrayList<>(owners);
		List<Object> keptScenes = new ArrayList<>(scenes);
		owners.clear();
		scenes.clear();
		try {
			Activity main = AppFlow.loggedIn("13800000003", "123456");
			AppFlow.click(main, "消息");
			HomePagerActivity home = AppFlow.next(main);
			AppFlow.click(home, "联系人");
			// The PopupMenu serves only to supply a Menu instance to pass to onCreateOptionsMenu.
			Menu menu = new PopupMenu(home, home.findViewById(R.id.list_view)).getMenu();
			home.onCreateOptionsMenu(menu);
			AppFlow.waitForQuiet();
			shadowOf(home).clickMenuItem(R.id.menu_refresh);
			// The test passes once the refresh item is shown again after the click, even though no
			// owner or scene data is available.
			AppFlow.idleUntil(() -> menu.findItem(R.id.menu_refresh).isVisible());
		} finally {
			owners.addAll(keptOwners);
			scenes.addAll(keptScenes);
		}
	}

	@Test
	public void theContactsTabListsTheAppsUsersAndOpensAChat() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "消息");
		HomePagerActivity home = AppFlow.next(main);
		AppFlow.click(home, "联系人");
		final ListView list = (ListView) home.findViewById(R.id.list_view);
		// Waits for more than header count + 2 items, so the three contacts read below exist.
		AppFlow.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 2);
		int first = list.getHeaderViewsCount();
		assertEquals("李四", ((ContactDTO) list.getAdapter().getItem(first)).getName());
		// By pinyin: 李四 (L) before 钱七 (Q), the story author, before 王五 (W).
		assertEquals("钱七", ((ContactDTO) list.getAdapter().getItem(first + 1)).getName());
		assertEquals("王五", ((ContactDTO) list.getAdapter().getItem(first + 2)).getName());
		// Clicks the first position after the headers, which holds 李四.
		list.performItemClick(null, first, 0);
		ContactDetailActivity chat = AppFlow.next(home);
		assertNotNull(chat);
		assertEquals("李四", chat.getTitle().toString());
	}
}
