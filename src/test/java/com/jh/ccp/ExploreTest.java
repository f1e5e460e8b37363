/*
 * Checks which rows the explore tab shows to an org member, and opens the colleagues list that
 * only the main screen's menu can reach. A fresh server runs per test and is followed by
 * waitForQuiet.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.ccp.activity.ContactDetailsActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.LocalContactsActivity;
import com.jh.ccp.dao.UserInfoDao;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testsupport.AppFlow;

/** The chat platform's explore tab: which rows it shows, and the colleagues list that the menu opens for its hidden row. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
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

	@Test
	public void anOrgMemberSeesTheOrgNoticesRowAndNotTheHiddenOnes() {
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		home.findViewById(R.id.home_tab_explore).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.micro_share).getVisibility());
		// These are CcpFlow's menu rows, hidden for every user, together with foreign_micro_share.
		for (int row : new int[] { R.id.setting, R.id.about, R.id.my_gold, R.id.share_app, R.id.foreign_micro_share }) {
			assertEquals(View.GONE, home.findViewById(row).getVisibility());
		}
	}

	@Test
	public void anAccountThatMayAddEmployeesListsItsColleaguesAndATapOpensTheCard() {
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		// The colleagues list is built from the local user table, so the test waits for both
		// synced users.
		AppFlow.idleUntil(() -> UserInfoDao.getInstance(home).getUserInfo().size() == 2);
		LocalContactsActivity colleagues = CcpFlow.explore(home, R.id.my_add_friends);
		ListView list = (ListView) colleagues.findViewById(R.id.lv_local_contacts);
		assertEquals(2, list.getCount());
		// The list's order is not fixed, so Li's position is found first. For example, if Li is at
		// 1, Zhang must be at 0.
		int li = "李四".equals(list.getItemAtPosition(0)) ? 0 : 1;
		assertEquals("张三", list.getItemAtPosition(1 - li));
		list.performItemClick(null, li, li);
		ContactDetailsActivity card = AppFlow.next(colleagues);
		assertEquals("李四", ((TextView) card.findViewById(R.id.tv_user_name)).getText().toString());
	}
}
