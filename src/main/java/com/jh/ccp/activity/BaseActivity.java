/*
 * Common base for the app's screens. Its onCreate registers the activity with ActivityManager,
 * loads stored user info into OrgUserInfoDTO, applies themes, sets up the action bar for every
 * screen except ChatActivity, applies the saved language choice and wires a shake listener that
 * captures the screen. Subclasses rely on mActionBar and mContext, which are only set during this
 * onCreate. The lock flow spans two callbacks: onStop schedules a check that marks the user's lock
 * state, and onResume opens LockScreenActivity while that state is set. The shake listener runs
 * only between onResume and onPause.
 */
package com.jh.ccp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.MessageUtils;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.ShakeListener;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.ThemeUtils;
import com.pelmedor.commonlib.R;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseActivity extends SherlockActivity {
	@Override
	protected boolean isSetting() {
		return true;
	}

	/**
	 * Null for ChatActivity, which skips initActionBar, and also when getSupportActionBar returns
	 * null.
	 */
	public ActionBar mActionBar;
	public Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setShowTitle(true);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ActivityManager.addActivity(BaseActivity.this);

		StoreUtils.getInstance().getOrgUserInfo(this);
		mContext = this;
		ThemeUtils.getTheme(mContext);
		// Search screens override the theme chosen above with the search theme from ThemeUtils.
		if (this instanceof SearchActivity || this instanceof SearchChatActivity
				|| this instanceof SearchUserInfoActivity) {
			setTheme(ThemeUtils.getSearchTheme(mContext));
		}
		if (!(this instanceof ChatActivity)) {
			initActionBar();
		}
		initLanguage();
		initListener();

		forceShowOverflowMenu();// 强制显示溢出按钮.
	}

	private void initActionBar() {
		mActionBar = getSupportActionBar();
		Log.e("initActionBar", "initActionBar");
		if (mActionBar != null) {
			Log.e("initActionBar", "not null");
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setLogo(android.R.color.transparent);
			mActionBar.setIcon(android.R.color.transparent);
			mActionBar.setTitle(getString(R.string.app_name));
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		// The check runs 800 ms later on a Handler bound to this thread. At that moment it marks
		// the lock state only if the keyguard is showing or the app is not in the foreground, and
		// only for a user who has a stored device lock.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (NetUtils.isKeyguard(mContext) || !MessageUtils.isForeground(mContext)) {

					String ownerid = OrgUserInfoDTO.getInstance().getUserId();
					if (!StoreUtils.getInstance().getDeviceLock(mContext, ownerid).equals("")) {
						StoreUtils.getInstance().setLockState(mContext, ownerid, true);
					}
				}
			}

		}, 800);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mShakeListener != null) {
			mShakeListener.start();
		}
		StoreUtils.getInstance().getOrgUserInfo(this);// 初始化登陆信息.
		String ownerid = OrgUserInfoDTO.getInstance().getUserId();

		// With no logged-in user id, the lock check is skipped.
		if (ownerid != null) {
			boolean isLock = StoreUtils.getInstance().getLockState(mContext, ownerid);

			// On each resume while the stored lock state stays true, LockScreenActivity is started
			// again.
			if (isLock) {
				Intent intent = new Intent(mContext, LockScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		}

	}

	@Override
	protected void onDestroy() {

		// ChatHistoryActivity instances are never removed from ActivityManager here.
		if (!(this instanceof ChatHistoryActivity)) {
			ActivityManager.delActivity(this);
		}
		super.onDestroy();
	}

	/**
	 * 强制显示溢出按钮.
	 */
	private void forceShowOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Clearing this ViewConfiguration field through reflection makes the action bar treat
			// the device as having no hardware menu key, so the overflow button is shown; any
			// reflection failure is printed and ignored.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示溢出菜单的图标
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			// Only the internal MenuBuilder class has setOptionalIconsVisible. Calling it with
			// true shows icons beside overflow items, and failures are dropped silently.
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * 改变语言类型
	 */
	private void initLanguage() {
		String ownerId = OrgUserInfoDTO.getInstance().getUserId();
		// Values outside 0 to 2 fall back to the system locale.
		int getwhich = StoreUtils.getInstance().getButtonState(mContext, ownerId);

		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		switch (getwhich) {
		case 0:
			config.locale = Locale.getDefault(); // 系统语言
			break;
		case 1:
			config.locale = Locale.SIMPLIFIED_CHINESE; // 中文语言
			break;
		case 2:
			config.locale = Locale.ENGLISH; // 英文语言
			break;
		default:
			config.locale = Locale.getDefault(); // 系统语言
			break;
		}
		// Updates the shared Resources, so strings loaded after this call, such as titles that
		// subclasses set after super.onCreate, use the chosen locale.
		resources.updateConfiguration(config, dm);

	}

	// 根据userid返回用户名
	public String createUserName(String json) {
		// Parses the JSON id list, drops the current user's id (first match only), and joins the
		// names found with commas, in the order the DAO returns them. For example, ids u1, u2 and
		// u3 with current user u2 and names X and Z for u1 and u3 give "X,Z"; no matches give an
		// empty string.
		ArrayList<String> users = StringUtils.json2List(json);
		String id = OrgUserInfoDTO.getInstance().getUserId();
		if (!TextUtils.isEmpty(id)) {
			users.remove(id);
		}
		List<UserInfoDTO> infos = UserInfoDao.getInstance(BaseActivity.this).getUserInfosByIds(users);
		String userName = "";
		if (infos.size() > 0) {
			userName = infos.get(0).getName();
			for (int i = 1; i < infos.size(); i++) {
				userName += "," + infos.get(i).getName();
			}
		}

		return userName;
	}

	private void initListener() {
		// These screens get no shake listener, so mShakeListener stays null and onResume and
		// onPause skip it.
		if (this instanceof LoadingActivity || this instanceof ClipPictureActivity || 
				this instanceof SweepScanCodeActivity || this instanceof PublishImgShowActivity) {
			return;
		}
		mShakeListener = new ShakeListener(this);
		// The user id is captured once here, and the crop-mode check in onShake keeps using it.
		mOwnerid = OrgUserInfoDTO.getInstance().getUserId();
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				if (StoreUtils.getInstance().getCropMode(mContext, mOwnerid)) {
					// Stopping first keeps further shakes from starting more captures; the
					// listener restarts when a screen resumes.
					mShakeListener.stop();
					Bitmap bitmap = getAllBitmap();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The capture is encoded as JPEG at quality 100 and passed as bytes under the
					// ScreenCapBitmap extra.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					Intent intent = new Intent(mContext, ScreencapActivity.class);
					intent.putExtra("ScreenCapBitmap", baos.toByteArray());
					startActivity(intent);
					overridePendingTransition(0, 0);
					BaseActivity.this.showToast(R.string.str_drag_dot_screenshots);
				}
			}
		});
	}

	public Bitmap getAllBitmap() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int height = display.getHeight();
		Rect frame = new Rect();
		// These preset values are overwritten by getWindowVisibleDisplayFrame; only frame.top is
		// used, as the status bar height.
		frame.set(0, 0, 0, (1 * (height) / 24));
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bit = view.getDrawingCache();
		// Crops the status bar rows off the top; for example, a 720x1280 cache with a top of 50
		// gives a 720x1230 bitmap starting at row 50.
		Bitmap bitmap = Bitmap.createBitmap(bit, 0, statusBarHeight, bit.getWidth(), bit.getHeight() - statusBarHeight);
		// The cropped bitmap is built before the drawing cache is destroyed.
		view.destroyDrawingCache();
		return bitmap;
	}

	protected void onPause() {
		super.onPause();
		// Null for the screens skipped in initListener.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	private ShakeListener mShakeListener;
	private String mOwnerid;

	public void onLowMemory() {
		super.onLowMemory();

		ImageLoader.getInstance(mContext).clearCache();// 当时内存不足时.
	}
}
