/*
 * Lists one scene's stored messages for the current user as plain text rows, built once in
 * onCreate from the intent extras.
 */
package com.jh.market.contact.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of the red-packet scene (extras scene_type, scene_name, user_status).
 */
public class AdvertisiterListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("scene_name"));
		List<String> rows = new ArrayList<String>();
		// Rows are filtered by current user, scene type and user status; status is 0 when the
		// extra is missing.
		for (NewlyContactsDto dto : NewlyContactsHelper.getInstance().query(ContextDTO.getCurrentUserId(),
				getIntent().getStringExtra("scene_type"), getIntent().getIntExtra("user_status", 0))) {
			// Each row is the sender name, a full-width colon, then the message text.
			rows.add(dto.getName() + "：" + dto.getMsgContent());
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		setContentView(list);
	}
}
