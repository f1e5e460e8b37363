/*
 * Shows a list of conversations built from stored contact rows and opens the detail screen for a
 * tapped one. onCreate calls load, which subclasses override to set their own title, read flag and
 * query. show then turns each row into a ContactDTO for both the adapter and the tap handler.
 */
package com.jh.market.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jh.ccp.adapter.CustomerNPCAdapter;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer-service assistant: the visitors' conversations with the scene this user serves; a
 * tap opens the conversation to answer it.
 */
public class CSMessageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(load(ContextDTO.getCurrentUserId()));
	}

	/**
	 * The conversations to list, read from now on.
	 */
	protected List<NewlyContactsDto> load(String userId) {
		setTitle("客服助手");
		// The assistant's messages count as read as soon as the list opens, before the rows are
		// queried.
		AdvertiseSetting.getInstance().setCSIsRead(userId, true);
		// Rows are filtered by the scene type stored for this user, with status 0.
		return NewlyContactsHelper.getInstance().query(userId, AdvertiseSetting.getInstance().getUserSceneType(userId), 0);
	}

	private void show(List<NewlyContactsDto> rows) {
		// The listener indexes this same list that the adapter shows, so a tapped position maps
		// straight to its contact.
		final List<ContactDTO> visitors = new ArrayList<ContactDTO>();
		for (NewlyContactsDto dto : rows) {
			ContactDTO contact = new ContactDTO();
			contact.setUserid(dto.getOthersideuserid());
			contact.setName(dto.getName());
			contact.setUrl(dto.getHeadsculpture());
			contact.setUserAppId(dto.getUserAppId());
			contact.setSceneType(dto.getSceneType());
			visitors.add(contact);
		}
		ListView list = new ListView(this);
		list.setAdapter(new CustomerNPCAdapter(this, visitors));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CSMessageActivity.this, ContactDetailActivity.class);
				intent.putExtra("ContactDTO", visitors.get(position));
				// The scene type goes both inside the contact and as its own extra.
				intent.putExtra("scene_type", visitors.get(position).getSceneType());
				startActivity(intent);
			}
		});
		setContentView(list);
	}
}
