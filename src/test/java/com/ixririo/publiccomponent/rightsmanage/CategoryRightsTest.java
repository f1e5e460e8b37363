/*
 * Covers two gates in front of category content: viewing rights and category passwords. The first
 * test loads the categories closed to the user from CategoryAuthManage and checks one is viewable
 * and another is not. It then logs out and expects a paid story's prompt to start LoginActivity
 * instead. The second test stores a category with its password's MD5 and drives
 * CategoryEncryptedDialog through a wrong and then a right password. The status must move from
 * lock to open, survive a reload, and let later calls pass without a dialog.
 */
package com.ixririo.publiccomponent.rightsmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.ixririo.publiccomponent.db.EncryptedCategoryDBService;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.pay.db.SSChargeInfoDBService;
import com.jh.common.app.util.Md5Util;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class CategoryRightsTest {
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
		AppFlow.waitForQuiet();
	}

	@Test
	public void aRestrictedCategoryIsNotViewableAndAPaidStorySendsAGuestToLogin() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		CategoryAuthManage rights = CategoryAuthManage.getInstance(main);
		// The request is asynchronous. The wait for cat-science to read true shows the answer has
		// been applied, and only then is cat-tales checked.
		rights.GetCategoryListNotForUser();
		AppFlow.idleUntil(() -> rights.getCategoryAuthStatus("cat-science"));
		assertFalse(rights.getCategoryAuthStatus("cat-tales"));

		// With the login flag cleared, showPayDialog for a story made paid by the new charge row
		// and cache refresh starts LoginActivity instead of a prompt.
		ILoginService.getIntance().setIsUserLogin(false);
		new SSChargeInfoDBService(main).insertStoryChargeInfo("story-core-paid", 2000, 0, 1);
		PayManager.getInstance().refreshCache();
		PayManager.getInstance().showPayDialog(main, "story-core-paid", "cat-tales", "西游记第一回", null, false, false);
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEncryptedCategoryOpensOnlyWithItsPasswordAndStaysOpen() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		// What the category list keeps of a locked category: its id and its password's MD5.
		EncryptedCategoryDTO locked = new EncryptedCategoryDTO();
		locked.setKey("cat-fables");
		// Only the MD5 of 2468 is stored. The dialog is then expected to accept 2468 and refuse
		// any other input.
		locked.setValue(Md5Util.getMD5Str("2468"));
		new EncryptedCategoryDBService(main).insertEncryptedCategory(locked, ILoginService.getIntance().getLastUserId());
		CategoryEncryptedDialog encrypted = CategoryEncryptedDialog.getInstance(main);
		// Loads the stored rows, so cat-fables reports lock while cat-tales, which has no row,
		// reports none.
		encrypted.initEncryptedCategorys();
		assertEquals(CategoryEncryptedDialog.CategoryEncryptedStatus.lock, encrypted.getCategoryEncryptedStatus("cat-fables"));
		assertEquals(CategoryEncryptedDialog.CategoryEncryptedStatus.none, encrypted.getCategoryEncryptedStatus("cat-tales"));

		// A one-slot array lets the anonymous callback record which branch ran.
		String[] result = new String[1];
		CategoryEncryptedDialog.DecryptionCallBack callBack = new CategoryEncryptedDialog.DecryptionCallBack() {
			@Override
			public void onOk() {
				result[0] = "ok";
			}

			@Override
			public void onError() {
				result[0] = "error";
			}
		};
		// A wrong password ends in onError and the wrong-password toast.
		enter(main, encrypted, callBack, "1357");
		assertEquals("error", result[0]);
		assertEquals(main.getString(R.string.input_error_password), ShadowToast.getTextOfLatestToast());
		enter(main, encrypted, callBack, "2468");
		assertEquals("ok", result[0]);
		assertEquals(CategoryEncryptedDialog.CategoryEncryptedStatus.open, encrypted.getCategoryEncryptedStatus("cat-fables"));
		// Reloading from the database still reports open, so the unlock is kept beyond the
		// dialog's current state.
		encrypted.initEncryptedCategorys();
		assertEquals(CategoryEncryptedDialog.CategoryEncryptedStatus.open, encrypted.getCategoryEncryptedStatus("cat-fables"));
		// Reset first, so an "ok" below can only come from this call, which needs no password now.
		result[0] = null;
		encrypted.categoryDecryption(main, "cat-fables", callBack);
		assertEquals("ok", result[0]);
	}

	/**
	 * Opens the password dialog, types the password and confirms. The dialog must be showing
	 * before and closed after, whatever the outcome, so the callback has run by the time this
	 * returns.
	 */
	private static void enter(Activity main, CategoryEncryptedDialog encrypted, CategoryEncryptedDialog.DecryptionCallBack callBack, String password) {
		encrypted.categoryDecryption(main, "cat-fables", callBack);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et_dialog_password)).setText(password);
		dialog.findViewById(R.id.dialog_btn_ok).performClick();
		assertFalse(dialog.isShowing());
	}
}
