/*
 * Lists every stored colleague except the current user by name. A tap's position picks the user.
 * The message is built as sent and read, from me to that user. It is stored in ChatContentDao
 * first and then passed to CCPAppinit.sendMessage, after which the screen closes.
 */
package com.jh.ccp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.util.GUID;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Forwards a web page (extra "noticeLink") to a colleague picked from the list: a chat message
 * with its title and address.
 */
public class UserInfoListActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(R.string.str_link_forward);
		final NoticeLinkTypeDTO link = (NoticeLinkTypeDTO) getIntent().getSerializableExtra("noticeLink");
		final String myId = OrgUserInfoDTO.getInstance().getUserId();
		// Names are built from users in the same order, which onItemClick relies on when it
		// indexes users by row position.
		final List<UserInfoDTO> users = UserInfoDao.getInstance(this).getUserInfoExceptMyself(myId);
		List<String> names = new ArrayList<String>();
		for (UserInfoDTO user : users) {
			names.add(user.getName());
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatEntity entity = new ChatEntity();
				// Owner and sender are both the current user, and the chat is with the tapped
				// colleague.
				entity.setOwnerid(myId);
				entity.setFromid(myId);
				entity.setChatid(users.get(position).getUserId());
				entity.setMessageid(GUID.getGUID());
				// The message text is the link's web content and its url joined by one space.
				entity.setContent(link.getWebContent() + " " + link.getUrl());
				entity.setChattype(1);
				entity.setIssend(1);
				entity.setIsread(1);
				// The message date and the local date are both the moment of sending.
				entity.setDate(new Date());
				entity.setLocalDate(new Date());
				ChatContentDao.getInstance(mContext).addChatContent(entity);
				CCPAppinit.getInstance(mContext).sendMessage(entity);
				showToast(R.string.str_forward_sent);
				finish();
			}
		});
		setContentView(list);
	}
}
