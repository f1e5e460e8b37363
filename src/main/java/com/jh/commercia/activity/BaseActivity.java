/*
 * Base screen for the app's activities: it removes the title and action bar, records the chosen
 * theme style in AppEnvironment, and offers shared toast, progress, exit, network and TTS dialogs.
 * isPaused is cleared in onStart and onResume and set in onPause, and the toast helpers check it
 * so nothing is shown while the screen is in the background. Network dialogs come in two forms: a
 * managed one created through showDialog and onCreateDialog under a fixed id, and a directly shown
 * one whose cancel button can close a given activity.
 */
package com.jh.commercia.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.jh.commercia.view.NewsDialog;
import com.jh.commercia.view.NewsTTSDialog;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.appmanager.BaseRootActivity;
import com.jh.net.NetworkUtils;
import com.jh.squareinterface.entry.AppEnvironment;
import com.pelmedor.commonlib.R;

@SuppressLint("NewApi")
public class BaseActivity extends BaseRootActivity {
	/**
	 * Id of the managed network dialog; checkNewWork requests it and onCreateDialog builds it.
	 */
	private static final int showNetDialog = 103;
	protected boolean isPaused = false;
	private ProgressDialog progressDialog;
	/**
	 * One toast is reused for every message, so a new message replaces the visible text instead of
	 * queueing a second toast.
	 */
	private Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate, since window features must be requested before any
		// content is added to the window.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		hideActionBar();
		// The mapped style resource id, not the raw index, is what goes into
		// AppEnvironment.ThemeId.
		int ThemeId = getThemeId(this);
		AppEnvironment.ThemeId = ThemeId;
	}

	public static int getThemeId(Context mContext) {
		int themeId = CommonUtils.getThemeIndex(mContext);
		int theme;
		// Maps the stored index to a style: 1 red, 2 green, 3 blue, 4 black. Any other value, such
		// as 0 or 7, falls back to red.
		switch (themeId) {
		case 1:
			theme = R.style.ThemeRed_squ;
			break;
		case 2:
			theme = R.style.ThemeGreen_squ;
			break;
		case 3:
			theme = R.style.ThemeBlue_squ;
			break;
		case 4:
			theme = R.style.ThemeBlack_squ;
			break;
		default:
			theme = R.style.ThemeRed_squ;
			break;
		}
		return theme;
	}

	protected void hideActionBar() {
		// getActionBar exists from API 11, hence the version check; windows without an action bar
		// return null.
		if (Build.VERSION.SDK_INT > 10) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}
	}

	@Override
	public void init() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		this.isPaused = false;
	}

	/** 默认暂停时候取消toast */
	protected boolean cancelWhenPause() {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.isPaused = true;
		// Subclasses can override cancelWhenPause to return false and leave a toast visible after
		// the screen pauses.
		if (toast != null && cancelWhenPause()) {
			toast.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.isPaused = false;
	};

	/**
	 * 功能：弹出提示信息方法short length
	 * 
	 * @param msg
	 *            类型：String,提示信息
	 */
	public void showToastShort(String msg) {
		// Messages sent while paused are dropped, not queued. The duration is fixed when the toast
		// is first made: once it exists, this method and showToastLong only change its text, so a
		// long message after a short one keeps the short duration.
		if (!isPaused) {
			if (toast != null) {
				toast.setText(msg);
			} else {
				toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			}
			toast.show();
		}
	}

	/**
	 * 功能：弹出提示信息方法long length
	 * 
	 * @param msg
	 *            类型：String,提示信息
	 */
	public void showToastLong(String msg) {
		if (!isPaused) {
			if (toast != null) {
				toast.setText(msg);
			} else {
				toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			}
			toast.show();
		}
	}

	/**
	 * 功能：网络连接错误提示方法
	 */
	public void showNetError() {
		showToastShort(getString(R.string.web_error));
	}

	@Override
	public void showToast(String s) {
		showToastShort(s);
	}

	/**
	 * @Title: showExitDialog
	 */
	public void showExitDialog(Context mContext) {
		// The left button dismisses the dialog and finishes this activity; the right one only
		// dismisses. Exceptions from dismiss or show are printed and ignored.
		final NewsDialog dialog = new NewsDialog(mContext, getString(R.string.exit_app), true);

		dialog.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				finish();
			}
		});
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same dialog, but confirming runs enter on the given activity's UI thread instead of
	 * finishing this activity.
	 */
	public void showExitDialog(final Activity context, final Runnable enter) {
		final NewsDialog dialog = new NewsDialog(context, getString(R.string.exit_app), true);

		dialog.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				context.runOnUiThread(enter);
			}
		});
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show(Class classname) {
		Intent intent = new Intent();
		intent.setClass(this, classname);
		startActivity(intent);
	}

	/**
	 * 功能：显示进度对话框（已存在时不重复创建）
	 */
	protected void showProgressDialog(String titles, final String msg) {
		if (!this.isFinishing()) {
			// Shows a dialog only when none exists yet; closeProgressDialog clears the field, so
			// a call after closing shows a new dialog, while a call during an open one ignores
			// the new title and message.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle(titles);
				progressDialog.setMessage(msg);
				progressDialog.show();
			}
		}
	}

	/**
	 * 功能：关闭进度对话框
	 */
	protected void closeProgressDialog() {
		// Clearing the field after dismiss lets the next showProgressDialog call build a fresh
		// dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android keeps a dialog created here per id, so this dialog is built once and shown again
		// by later showDialog calls with the same id.
		if (id == showNetDialog) {
			return showNetWorkDialog();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * 功能：检测是否有可用的网络
	 * 
	 * @param showDialog
	 *            如果无网络是否显示设置网络的对话框
	 * @return
	 */
	public boolean checkNewWork(boolean showDialog) {
		// The availability result is returned either way. The dialog appears only when the network
		// is unavailable and showDialog is true.
		boolean result = NetworkUtils.isNetworkAvailable(this);
		if (!result && showDialog)
			showDialog(showNetDialog);
		return result;
	}

	/**
	 * 功能：检测是否有可用的网络
	 * 
	 * @param showDialog
	 *            如果无网络是否显示设置网络的对话框
	 * @return
	 */
	public boolean checkNewsContentNewWork(boolean showDialog, final Activity activity,
			final boolean exist) {
		// The check uses this activity's context; the activity argument is used only by the
		// dialog's cancel button.
		boolean result = NetworkUtils.isNetworkAvailable(this);
		if (!result && showDialog)
			showNewsContentNetWorkDialog(activity, exist);
		return result;
	}

	/**
	 * This builds, wires and shows the dialog.
	 */
	public void showNewsContentNetWorkDialog(final Activity activity, final boolean exist) {
		final NewsDialog dialog = new NewsDialog(this, getString(R.string.web_ungeilivable), true);
		dialog.setLeftMsg(getString(R.string.setting));
		dialog.setRightMsg(getString(R.string.cancel));
		dialog.setLeftButtonOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				dialog.dismiss();
			}
		});
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// With exist false, cancelling also finishes the passed activity; with exist true
				// only the dialog closes.
				if (!exist) {
					activity.finish();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Builds the dialog without showing it, because showDialog shows whatever onCreateDialog
	 * returns. The left button opens system settings; the right one dismisses.
	 */
	public Dialog showNetWorkDialog() {

		final NewsDialog dialog = new NewsDialog(this, getString(R.string.web_ungeilivable), true);
		dialog.setLeftMsg(getString(R.string.setting));
		dialog.setRightMsg(getString(R.string.cancel));
		dialog.setLeftButtonOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				dialog.dismiss();
			}
		});
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * 功能：显示不支持TTS的对话框
	 */
	public void showNotSupportTTSDialog() {

		final NewsTTSDialog dialog = new NewsTTSDialog(this, true);
		dialog.setLeftMsg(getString(R.string.setting));
		dialog.setRightMsg(getString(R.string.cancel));
		dialog.setLeftButtonOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					// Tries the TTS settings screen first. If starting it throws, for instance
					// because no activity handles that action, the general settings screen opens
					// instead.
					Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
					startActivity(intent);
				} catch (Exception e) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				}
			}
		});
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 功能：全屏显示
	 */
	protected void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 功能：退出全屏
	 */
	protected void quitFullScreen() {
		// Clears the fullscreen bit through the window attributes. It also drops
		// FLAG_LAYOUT_NO_LIMITS so the layout is again bounded by the system bars.
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	public void setEditTextCursorLocation(EditText editText) {
		CharSequence text = editText.getText();
		// Moves the cursor to the end only when the text is spannable. For "abc", the selection
		// becomes position 3.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

	}

}
