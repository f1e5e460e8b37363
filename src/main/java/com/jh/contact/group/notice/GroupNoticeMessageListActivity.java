/*
 * Builds the notice list screen in code. It loads every stored notice of the current user and
 * turns each one into a one-line "name：content" string. It then marks the notices read and shows
 * them in a plain ListView with the platform's single-line row layout.
 */
package com.jh.contact.group.notice;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.group.database.GroupNoticeMessageHelper;
import com.jh.contact.group.model.GroupNoticeMessage;
import com.jh.contact.util.AdvertiseSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's group notices (created, joined, left, muted, changed), newest first; opening the
 * list reads them.
 */
public class GroupNoticeMessageListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("群通知");
		String userId = ContextDTO.getCurrentUserId();
		List<String> rows = new ArrayList<String>();
		for (GroupNoticeMessage message : GroupNoticeMessageHelper.getInstance(this).getMessages(userId)) {
			// Example: name Team and content joined give the row "Team：joined"; the separator is a
			// full-width colon.
			rows.add(message.getName() + "：" + message.getContent());
		}
		// Marked read as soon as the list is built, before the user scrolls, so the unread state
		// clears on opening.
		AdvertiseSetting.getInstance().setGroupNoticeIsRead(userId, true);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		setContentView(list);
	}
}
