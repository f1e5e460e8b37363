/*
 * Opens Li's contact card from Zhang's session and checks its four actions: dial, SMS, star mark
 * and chat. The card is started the way other screens start it, and the recorded intent is then
 * rebuilt through an ActivityController so the test can pause and resume it. The star mark is
 * checked after pause, in both the user table and a broadcast. The server is restarted for each
 * test.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jh.ccp.activity.ChatActivity;
import com.jh.ccp.activity.ContactDetailsActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.dao.UserInfoDao;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import testsupport.AppFlow;

/** A colleague's card, from the org's user table: call, message, star and chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactCardTest {
	private static final String LI_ID = "5d1e0c1a-0000-4000-8000-000000000102";
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aColleaguesCardCallsMessagesStarsAndOpensTheChat() throws Exception {
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		// The card reads from the local user table, so the test waits until Li's row has been
		// synced.
		AppFlow.idleUntil(() -> UserInfoDao.getInstance(home).getUserInfo(LI_ID) != null);
		// As a notice writer's header opens it.
		Bundle bundle = new Bundle();
		// The value of contact_details names the bundle key under which the user id is stored.
		bundle.putString("contact_details", "contact_details_id");
		bundle.putString("contact_details_id", LI_ID);
		ContactDetailsActivity.startActivity(home, bundle);
		Intent open = shadowOf(home).getNextStartedActivity();
		// startActivity only records the intent under Robolectric. Building an activity from that
		// recorded intent gives a live card that the controller can pause and resume.
		ActivityController<ContactDetailsActivity> controller = Robolectric.buildActivity(ContactDetailsActivity.class, open).setup();
		ContactDetailsActivity card = controller.get();
		assertEquals("李四", ((TextView) card.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("13800000002", ((TextView) card.findViewById(R.id.tv_phone)).getText().toString());

		SettingsTest.tap(card.findViewById(R.id.btn_phone));
		Intent dial = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
		SettingsTest.tap(card.findViewById(R.id.btn_sms));
		assertEquals("smsto:13800000002", shadowOf(card).getNextStartedActivity().getDataString());

		// The options menu is inflated into a PopupMenu's Menu so that clickMenuItem finds the
		// star item.
		card.onCreateOptionsMenu(new PopupMenu(card, card.findViewById(R.id.tv_user_name)).getMenu());
		shadowOf(card).clickMenuItem(R.id.menu_star_mark);
		// The star mark is checked only after pause, so the stored value 1 and the
		// action_update_star_mark broadcast are expected by the time the card is paused.
		controller.pause();
		assertEquals(1, UserInfoDao.getInstance(card).getUserInfo(LI_ID).getStarMark());
		Intent star = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "action_update_star_mark".equals(i.getAction())).findFirst().get();
		assertTrue(star.hasExtra("contact_details_bean"));

		// Resumed before the chat button is tapped, so the card is active again when it starts
		// ChatActivity.
		controller.resume();
		SettingsTest.tap(card.findViewById(R.id.btn_send_msg));
		assertEquals(ChatActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
	}
}
