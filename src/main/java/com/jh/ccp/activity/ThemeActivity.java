/*
 * Lists the app themes in a grid with the current one checked, and on a click stores the chosen
 * theme id both persistently and in memory. It then shows a loading dialog, exits the tracked
 * activities, and starts the home screen afresh on its first tab before finishing itself.
 */
package com.jh.ccp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.adapter.ThemeAdapter;
import com.jh.ccp.bean.ThemeDTO;
import com.jh.ccp.utils.StoreUtils;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.dialog.ProgressDialog;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题设置
 */
public class ThemeActivity extends BaseActivity {
	private GridView mGVTheme;
	private List<ThemeDTO> mThemes = new ArrayList<ThemeDTO>();
	private ThemeAdapter mAdapter;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mActionBar.setTitle(getString(R.string.str_theme));
		mGVTheme = (GridView) findViewById(R.id.gv_theme);
	}

	private void initData() {
		initThemeData();
		mAdapter = new ThemeAdapter(mContext, mThemes);
		mGVTheme.setAdapter(mAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * The four themes that ThemeUtils knows: 1 red, 2 green, 3 blue, 4 black; the one in use is checked.
	 */
	private void initThemeData() {
		String[] names = getResources().getStringArray(R.array.theme_names);
		// Colors pair with names by position, so the string array order must match this one.
		int[] colors = { R.color.themered, R.color.themegreen, R.color.themeblue, R.color.themeblack };
		int current = CommonUtils.getThemeIndex(mContext);
		for (int i = 0; i < names.length; i++) {
			ThemeDTO theme = new ThemeDTO();
			// Theme ids are 1-based, so index 0 becomes id 1; the stored current index is compared
			// against that id.
			theme.setThemeId(i + 1);
			theme.setName(names[i]);
			theme.setColor(getResources().getColor(colors[i]));
			theme.setChecked(current == i + 1);
			mThemes.add(theme);
		}
	}

	private void initListener() {
		// The adapter is created in initData, so this must run after it.
		mAdapter.setSetThemeListener(new ThemeClickListener());
	}

	/**
	 * 切换主题点击事件
	 * 
	 */
	class ThemeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The clicked view's tag is expected to hold the Integer theme id set on each grid
			// item.
			int theme = (Integer) v.getTag();
			changeToTheme(theme);
		}

		/**
		 * 切换到对应皮肤
		 * 
		 * @param theme
		 */
		private void changeToTheme(final int theme) {
			// Stored persistently and set in memory before anything is restarted.
			StoreUtils.getInstance().setTheme(mContext, theme);
			CommonUtils.setThemeIndex(theme);// 设置选择的主题
			
			dialog = new ProgressDialog(mContext);
			dialog.show();
			dialog.setMessage(mContext.getResources().getString(R.string.str_loading));

			// The home screen is started on tab 0 with "hasmore" false, and this screen is then
			// finished.
			ActivityManager.exit();
			Intent intent = new Intent(mContext, HomePagerActivity.class);
			intent.putExtra("home_tab_index", 0);
			intent.putExtra("hasmore", false);
			mContext.startActivity(intent);

			((Activity) mContext).finish();
		}
	}
}
