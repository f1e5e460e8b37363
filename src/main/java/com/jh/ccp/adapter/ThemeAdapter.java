/*
 * One click listener serves every row. Each row carries its theme id as its tag, so the listener
 * can read the tag to know which theme was tapped. Rows are plain TextViews made in code, reused
 * when the old view is one.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.ccp.bean.ThemeDTO;

import java.util.List;

/**
 * The themes to pick: each one's name on its colour, tagged with its index; a tap goes to the
 * theme listener.
 */
public class ThemeAdapter extends BaseAdapter {
	private final Context context;
	private final List<ThemeDTO> themes;
	/**
	 * Applied to each row in getView, so a listener set later reaches rows as they are drawn
	 * again.
	 */
	private View.OnClickListener themeListener;

	public ThemeAdapter(Context context, List<ThemeDTO> themes) {
		this.context = context;
		this.themes = themes;
	}

	public void setSetThemeListener(View.OnClickListener listener) {
		themeListener = listener;
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public Object getItem(int position) {
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		ThemeDTO theme = themes.get(position);
		view.setText(theme.getName());
		view.setBackgroundColor(theme.getColor());
		// Minimum row height of 120 pixels.
		view.setMinHeight(120);
		view.setTag(theme.getThemeId());
		view.setOnClickListener(themeListener);
		return view;
	}
}
