/*
 * Rows are the platform's multiple-choice row, reused when one is given, each showing its group's
 * name. The checked list holds positions as strings, so "0" and "2" tick the first and third
 * groups. It is read on every getView, so changes made by its owner show once the list is redrawn.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.jh.ccp.bean.VisualRangeGroup;

import java.util.List;

/**
 * The groups a notice can be shown to, each ticked when its position is among the checked ones.
 */
public class VisualRangeAdapter extends BaseAdapter {
	private final List<VisualRangeGroup> groups;
	private final List<String> checked;
	private final Context context;

	public VisualRangeAdapter(List<VisualRangeGroup> groups, List<String> checked, Context context) {
		this.groups = groups;
		this.checked = checked;
		this.context = context;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; this layout's root is a CheckedTextView, which the cast
			// below needs.
			convertView = View.inflate(context, android.R.layout.simple_list_item_multiple_choice, null);
		}
		CheckedTextView row = (CheckedTextView) convertView;
		row.setText(groups.get(position).getGroupName());
		row.setChecked(checked.contains(String.valueOf(position)));
		return row;
	}
}
