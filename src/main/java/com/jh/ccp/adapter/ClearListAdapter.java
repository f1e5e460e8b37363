/*
 * Row selection lives in a static map from position to flag, shared by all instances and reachable
 * through getIsSelected. Each new adapter replaces that map with one set to false for every row.
 * getView reuses rows through a ViewHolder. Each row shows the file name and formatted time, the
 * size converted by MemorySpaceCheck, and the box state read from the map.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jh.ccp.bean.ClearItemInfo;
import com.jh.ccp.utils.MemorySpaceCheck;
import com.jh.ccp.utils.TimeUtils;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The cached files to clear, each with its name, time, size and a box; which rows are chosen is
 * kept by position.
 */
public class ClearListAdapter extends BaseAdapter {
	/**
	 * Static, so the newest adapter's map is the one every reader sees; keys are positions in the
	 * list given to the constructor.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private final List<ClearItemInfo> list;
	private final Context context;

	public static class ViewHolder {
		public CheckBox checkbox;
		public TextView tv_size;
		public TextView tv_name;
	}

	public ClearListAdapter(List<ClearItemInfo> list, Context context) {
		this.list = list;
		this.context = context;
		// A fresh map per adapter, so earlier choices are dropped.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Returns the live map, so a caller's changes show the next time getView runs.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with the parent for layout params but not attached, as an adapter row must
			// be.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_clear, parent, false);
			holder = new ViewHolder();
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.clear_item_check);
			holder.tv_size = (TextView) convertView.findViewById(R.id.clear_item_size);
			holder.tv_name = (TextView) convertView.findViewById(R.id.clear_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClearItemInfo item = list.get(position);
		// Shows only the last element of the path, then two spaces and the file's time.
		holder.tv_name.setText(new File(item.getPath()).getName() + "  "
				+ TimeUtils.formatDateTime(new Date(item.getTime()), context));
		holder.tv_size.setText(MemorySpaceCheck.autoConvertSize(item.getSize()));
		Boolean selected = isSelected.get(position);
		// A position missing from the map shows unchecked instead of failing on the null.
		holder.checkbox.setChecked(selected != null && selected);
		return convertView;
	}
}
