/*
 * Lists the names of all stored users and opens the tapped user's details screen with that user's
 * id.
 */
package com.jh.ccp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The colleagues list, opened from the explore tab's "my colleagues" row: the org's users from the
 * local user table; a tap opens the colleague's card.
 */
public class LocalContactsActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_contacts);
		mActionBar.setTitle(R.string.explore_my_colleagues);
		final List<UserInfoDTO> users = UserInfoDao.getInstance(this).getUserInfo();
		// names is built in the same order as users, so a row's position indexes both lists.
		List<String> names = new ArrayList<String>();
		for (UserInfoDTO user : users) {
			names.add(user.getName());
		}
		ListView list = (ListView) findViewById(R.id.lv_local_contacts);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// "contact_details" names the key under which the id follows; both go to
				// ContactDetailsActivity in one Bundle.
				bundle.putString("contact_details", "contact_details_id");
				bundle.putString("contact_details_id", users.get(position).getUserId());
				ContactDetailsActivity.startActivity(mContext, bundle);
			}
		});
	}
}
