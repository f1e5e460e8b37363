/*
 * Splits the id list on commas and looks up each id's display name through UserInfoUtil, keeping
 * the list's order and any repeats. The names fill a plain one-line list built in code.
 */
package com.jh.ccp.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.ccp.utils.UserInfoUtil;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Who may see a notice: the names of the users of its range (extra "visual", their ids joined by
 * commas).
 */
public class VisiblePersonnelActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(R.string.str_visual_range);
		List<String> names = new ArrayList<String>();
		for (String id : getIntent().getStringExtra("visual").split(",")) {
			names.add(UserInfoUtil.getInstance(this).getNoticeWriter(id, true));
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		setContentView(list);
	}
}
