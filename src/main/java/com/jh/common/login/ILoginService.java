/*
 * Wraps the user service's Login, Logout, AnonymousLogin and UpdatePassword calls and records the
 * session in two stores: this class's own preferences (login flag, user id, account, password) and
 * SharedPreferencesUtil (session JSON and account data). A successful login or anonymous login
 * loads the server's answer into ContextDTO through setContext and then writes both stores. Logout
 * clears the flag and the credentials at once and tells the server on a background thread. The
 * class is a lazily built singleton whose constructor restores ContextDTO from the saved session.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.jh.chatPlatformInterface.interfaces.IInterface;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.UpdatePassword;
import com.jh.component.getImpl.ImplerControl;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;

/**
 * The app's login service: logs users in and out against the user service, logs in anonymously
 * when nobody is logged in, and keeps the session (who is logged in, with which account) in
 * SharedPreferences so that it outlives the process.
 */
public class ILoginService {
	private static final String FILE = "loginService";
	private static final String KEY_LOGIN = "isUserLogin";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_PASSWORD = "password";
	private static final String USER_SERVICE = "Pelmedor.AMP.CBC.SV.UserSV.svc/";

	private static ILoginService instance;

	/**
	 * Told when an anonymous login has ended.
	 */
	public interface AnonyLoginCallBack {
		void success();

		void fail();
	}

	private ILoginService() {
		// A context kept from an earlier run of the app is taken up again.
		String session = SharedPreferencesUtil.getInstance().getSession();
		// Restores only when ContextDTO.getOriginString() is null and a non-empty session was
		// saved, so a context already loaded in this process is not replaced by the stored one.
		if (ContextDTO.getOriginString() == null && session.length() > 0) {
			setContext(session);
		}
	}

	public static synchronized ILoginService getIntance() {
		if (instance == null) {
			instance = new ILoginService();
		}
		return instance;
	}

	/**
	 * Looked up on every call from AppSystem's context, so that context must be set before any
	 * session method runs.
	 */
	private SharedPreferences prefs() {
		return AppSystem.getInstance().getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Whether a user (not an anonymous one) is logged in.
	 */
	public boolean isUserLogin() {
		return prefs().getBoolean(KEY_LOGIN, false);
	}

	public void setIsUserLogin(boolean isLogin) {
		prefs().edit().putBoolean(KEY_LOGIN, isLogin).commit();
	}

	/**
	 * The id of the user of this session: the logged-in user, or the anonymous one.
	 */
	public String getLoginUserId() {
		return prefs().getString(KEY_USER_ID, "");
	}

	/**
	 * The id of the user who logged in last (anonymous or not), the owner of the local data.
	 */
	public String getLastUserId() {
		// Reads the same userId key as getLoginUserId, so both return the id stored by the last
		// successful login or anonymous login, or an empty string before either has run.
		return prefs().getString(KEY_USER_ID, "");
	}

	/**
	 * The account and password of the logged-in user.
	 */
	public String getAccount() {
		return prefs().getString(KEY_ACCOUNT, "");
	}

	public String getPassword() {
		return prefs().getString(KEY_PASSWORD, "");
	}

	private static String url(String method) {
		// Example: for the method Login, the URL is the CBCAddress base followed by
		// Pelmedor.AMP.CBC.SV.UserSV.svc/Login.
		return AddressConfig.getInstance().getAddress("CBCAddress") + USER_SERVICE + method;
	}

	/**
	 * Logs the account in (a call to the server: run it off the main thread). On success the session
	 * is kept, the components are told and null is returned; otherwise the server's reason.
	 */
	public String login(Context context, String account, String password) throws JHException {
		JsonObject req = new JsonObject();
		req.addProperty("Account", account);
		req.addProperty("Password", password);
		req.addProperty("AppId", AppSystem.getInstance().getAppId());
		String result = ContextDTO.getWebClient().request(url("Login"), req.toString());
		ContextDTO.ReturnInfo info = GsonUtil.parseMessage(result, ContextDTO.ReturnInfo.class);
		// A null parse, a false IsSuccess and a missing ContextDTO all count as a refusal; the
		// server's message is returned, or an empty string when there is none, which LoginActivity
		// turns into its generic failure text.
		if (info == null || !info.isIsSuccess() || info.getContextDTO() == null) {
			return info == null || info.getMessage() == null ? "" : info.getMessage();
		}
		// The raw answer is loaded into ContextDTO first, so the user id written just below comes
		// from the new context.
		setContext(result);
		prefs().edit().putBoolean(KEY_LOGIN, true).putString(KEY_USER_ID, ContextDTO.getUserId())
				.putString(KEY_ACCOUNT, account).putString(KEY_PASSWORD, password).commit();
		// The session is also saved through SharedPreferencesUtil, and the constructor reads it
		// back on the next start.
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance();
		util.saveSession(result);
		util.saveAccount(account);
		util.savePassword(password);
		util.saveLoginTag(true);
		return null;
	}

	/**
	 * Tells the components that a user has logged in; call it on the main thread.
	 */
	public void notifyLogin(Context context) {
		// Looks up the CCP component's IInterface implementation; when none is registered, no
		// component is told.
		Object ccp = ImplerControl.getInstance().getImpl("CCP", "IInterface", null);
		if (ccp instanceof IInterface) {
			((IInterface) ccp).loginSuccessInitSocket(context);
		}
	}

	/**
	 * Ends the user's session here and on the server.
	 */
	public void sendLogout(Context context) {
		// The session id and user id are captured before the flag is cleared, because the
		// background request needs them after this method returns; the user id key itself is left
		// in place.
		final String session = ContextDTO.getCurrentSessionId();
		final String userId = getLoginUserId();
		prefs().edit().putBoolean(KEY_LOGIN, false).remove(KEY_ACCOUNT).remove(KEY_PASSWORD).commit();
		new Thread() {
			@Override
			public void run() {
				JsonObject req = new JsonObject();
				req.addProperty("UserId", userId);
				req.addProperty("SessionID", session);
				try {
					ContextDTO.getWebClient().request(url("Logout"), req.toString());
				} catch (Exception e) {
					// The session ends here all the same; the server's one expires.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Logs in with the anonymous account of this device (the server makes one the first time),
	 * in the background; the callback is told on the main thread.
	 *
	 * @param isLogout
	 *            whether a user has just logged out
	 * @param lastUserId
	 *            the user of the session that ends
	 */
	public void reAnonymousLogin(Context context, boolean isLogout, final String lastUserId,
			final AnonyLoginCallBack callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// The network call runs on this worker thread; only the boolean result passes to
				// the main thread through the handler.
				final boolean ok = anonymousLogin(lastUserId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null callback is allowed: the login still runs and its result is
						// dropped.
						if (callBack == null) {
							return;
						}
						if (ok) {
							callBack.success();
						} else {
							callBack.fail();
						}
					}
				});
			}
		}.start();
	}

	private boolean anonymousLogin(String lastUserId) {
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance();
		JsonObject req = new JsonObject();
		// Sends the saved anonymous account; the answer's LoginUserCode is saved back as that
		// account, so later calls reuse it.
		req.addProperty("Account", util.getAnonymousRegisterAccout());
		req.addProperty("AppId", AppSystem.getInstance().getAppId());
		req.addProperty("LastUserId", lastUserId);
		try {
			String result = ContextDTO.getWebClient().request(url("AnonymousLogin"), req.toString());
			ContextDTO.ReturnInfo info = GsonUtil.parseMessage(result, ContextDTO.ReturnInfo.class);
			if (info == null || !info.isIsSuccess() || info.getContextDTO() == null) {
				return false;
			}
			setContext(result);
			ContextDTO dto = info.getContextDTO();
			util.saveAnonymousRegisterAccount(dto.getLoginUserCode());
			util.saveAnonymousUserId(dto.getLoginUserID());
			util.saveSession(result);
			// Marks the session as not a user login, while the user id key now holds the anonymous
			// id that getLoginUserId returns.
			prefs().edit().putBoolean(KEY_LOGIN, false).putString(KEY_USER_ID, dto.getLoginUserID())
					.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Changes the password of the logged-in user on the server (run it off the main thread).
	 */
	public ContextDTO.ReturnInfo updatePassword(UpdatePassword update) throws JHException {
		String result = ContextDTO.getWebClient().request(url("UpdatePassword"), GsonUtil.format(update));
		return GsonUtil.parseMessage(result, ContextDTO.ReturnInfo.class);
	}

	private static void setContext(String returnInfo) {
		try {
			ContextDTO.setContext(returnInfo);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
