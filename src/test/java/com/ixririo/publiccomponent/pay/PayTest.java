/*
 * Drives the pay flow end to end under Robolectric, against a local server whose charge answer
 * each test switches on or off. The first test seeds a paid story's charge row and refreshes
 * PayManager's cache. It then checks that a story with no charge row plays while the paid one
 * raises a price prompt that leads to ChargeActivity. There, a refused charge leaves the free
 * preview at 30 seconds, and an accepted one makes the story playable. The second test buys a
 * whole category through the same prompt, then reads it back from the purchases API into the local
 * table. Every test starts with charges refused and ends by waiting for the app to go quiet.
 */
package com.ixririo.publiccomponent.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.ixririo.publiccomponent.db.UserDBService;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.pay.activity.ChargeActivity;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.pay.db.MyPaySpecailDBService;
import com.ixririo.publiccomponent.pay.db.SSChargeInfoDBService;
import com.ixririo.publiccomponent.pay.entity.MyPaySpecialDTO;
import com.ixririo.publiccomponent.pay.net.PaySpecialAPI;
import com.jh.common.app.application.AppSystem;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.jh.common.login.ILoginService;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * One server serves the whole class, so anything set on it, such as the charge answer, carries
	 * from one test to the next unless reset.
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

	@Before
	public void billingRefuses() {
		// Resets the charge answer before each test, so a test that switched charges on cannot
		// make the next test's first purchase succeed. Tests turn it on themselves only where a
		// purchase should go through.
		server.setChargeAccepted(false);
	}

	/** Buys what the pay prompt offers, with a pay password, on ChargeActivity. */
	private static ChargeActivity buyFromThePrompt(Activity main) {
		// The prompt appears asynchronously, so the helper waits for a dialog to exist before
		// pressing its positive button.
		AppFlow.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's activity start be recorded before AppFlow.next
		// reads it.
		ShadowLooper.idleMainLooper();
		ChargeActivity charge = AppFlow.next(main);
		((EditText) charge.findViewById(R.id.et_story_password)).setText("888888");
		// A password is typed before confirming. The empty-password case, which only raises a
		// toast, is covered in the first test.
		charge.findViewById(R.id.btn_story_confirm).performClick();
		return charge;
	}

	@After
	public void waitForTheAppToSettle() {
		// Runs AppFlow.waitForQuiet after each test, so requests and writes started by one test do
		// not overlap the next.
		AppFlow.waitForQuiet();
	}

	@Test
	public void aPaidStoryPreviewsThenIsBoughtWithThePayPasswordOnlyWhenBillingAccepts() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		// The user info is fetched asynchronously, so the next line waits until the row for the
		// last logged-in user is in UserDBService before the purchase steps run.
		UserManager.getInstance().getUserInfo();
		UserDBService users = new UserDBService(main);
		AppFlow.idleUntil(() -> users.queryUserInfo(ILoginService.getIntance().getLastUserId()) != null);
		// What the story lists keep of the paid story's charge settings (2000 gold, 30 seconds free).
		new SSChargeInfoDBService(main).insertStoryChargeInfo("story-core-paid", 2000, 30, 1);
		PayManager pay = PayManager.getInstance();
		// Called after the insert so PayManager's cache picks up the charge row just written.
		pay.refreshCache();
		// Before any purchase, the free seconds read back the 30 from the row and the user has no
		// right to the story.
		assertEquals(30, pay.getFreeSecondes("cat-tales", "story-core-paid"));
		assertFalse(pay.hasOperateAuthor("cat-tales", "story-core-paid"));
		// One flag per storyPlayDeal call. Each callback sets its flag only if that call lets the
		// story play.
		boolean[] played = new boolean[2];
		// The story with no charge row plays at once. The paid one, passed with 2 where the first
		// passes 0, is held back and a prompt is shown instead.
		pay.storyPlayDeal(main, "cat-tales", "三只小猪", null, "story-core-audio", 0, () -> played[0] = true, false);
		pay.storyPlayDeal(main, "cat-tales", "西游记第一回", null, "story-core-paid", 2, () -> played[1] = true, false);
		assertTrue(played[0]);
		assertFalse(played[1]);

		AppFlow.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt shows 2000 gold as 2.0. The message itself is the assertion text, so a
		// mismatch prints what was shown.
		assertTrue(String.valueOf(shadowMessage(prompt)), shadowMessage(prompt).contains("2.0元（2000 金币）"));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ChargeActivity charge = AppFlow.next(main);
		// ChargeActivity repeats the same 2.0 price that the prompt offered.
		assertEquals("2.0元", ((TextView) charge.findViewById(R.id.tv_story_price)).getText().toString());

		// Confirming with the password field still empty raises only the password prompt toast.
		charge.findViewById(R.id.btn_story_confirm).performClick();
		assertEquals(charge.getString(R.string.str_buy_password_prompt), ShadowToast.getTextOfLatestToast());
		((EditText) charge.findViewById(R.id.et_story_password)).setText("888888");
		// The toast is cleared so the wait below sees the server's answer rather than the earlier
		// password toast.
		ShadowToast.reset();
		charge.findViewById(R.id.btn_story_confirm).performClick();
		AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		// With charges refused, the failure toast carries the server's message, and the free
		// preview is still 30 seconds.
		assertEquals("购买失败:Payment not accepted", ShadowToast.getTextOfLatestToast());
		assertEquals(30, pay.getFreeSecondes("cat-tales", "story-core-paid"));

		server.setChargeAccepted(true);
		// The same screen is confirmed again with the same password. The wait ends when the free
		// seconds read -1, the value seen once the story is bought.
		charge.findViewById(R.id.btn_story_confirm).performClick();
		AppFlow.idleUntil(() -> pay.getFreeSecondes("cat-tales", "story-core-paid") == -1);
		assertTrue(pay.hasOperateAuthor("cat-tales", "story-core-paid"));
		// The call that was held back earlier now runs its callback.
		pay.storyPlayDeal(main, "cat-tales", "西游记第一回", null, "story-core-paid", 2, () -> played[1] = true, false);
		assertTrue(played[1]);
	}

	@Test
	public void aBoughtCategoryOpensItsStoriesAndIsListedInMyPurchases() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		// The user id keys the purchases table filled at the end of the test.
		String user = ILoginService.getIntance().getLastUserId();
		// What the category list keeps of the paid category (5000 gold) and its paid story.
		new SSChargeInfoDBService(main).insertSpecialChargeInfo("cat-tales", 5000, 0, 1);
		new SSChargeInfoDBService(main).insertStoryChargeInfo("story-core-paid", 2000, 30, 1);
		PayManager pay = PayManager.getInstance();
		pay.refreshCache();
		// Before the purchase, getStoryBuyInfo reports -1 for the story.
		assertEquals("-1", pay.getStoryBuyInfo("cat-tales", "story-core-paid"));

		server.setChargeAccepted(true);
		// Charges are already accepted, so the first confirm in buyFromThePrompt succeeds.
		pay.showPayDialog(main, "story-core-paid", "cat-tales", "童话", null, false, false);
		buyFromThePrompt(main);
		AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		// After the category purchase the same story reports -2 instead of -1.
		assertEquals("-2", pay.getStoryBuyInfo("cat-tales", "story-core-paid"));

		List<MyPaySpecialDTO> listed = new ArrayList<>();
		PaySpecialAPI api = new PaySpecialAPI(AppSystem.getInstance().getAppId(), 20, null);
		// The handler wraps the API and adds the response's categories to the list. The list fills
		// only when the response arrives, so the test waits until it is non-empty.
		new BBStoryHttpResponseHandler(api, (response, message) -> listed.addAll(((PaySpecialAPI.PaySpecialResponse) response).getCategoryList()));
		BBStoryRestClient.execute(api);
		AppFlow.idleUntil(() -> !listed.isEmpty());
		assertEquals("cat-tales", listed.get(0).getId());
		assertEquals("童话", listed.get(0).getName());
		assertEquals(5000, listed.get(0).getCostGold());
		MyPaySpecailDBService specials = new MyPaySpecailDBService(main);
		// Storing the API list under the user and reading it back must keep the category name.
		specials.insertSpecials(user, listed);
		assertEquals("童话", specials.getMyPaySpecials(user).get(0).getCategoryName());
	}

	private static String shadowMessage(AlertDialog dialog) {
		// Reads the message through the dialog's Robolectric shadow. String.valueOf turns a
		// missing message into the text "null" instead of throwing.
		return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
	}
}
