/*
 * Lists all colleagues except the current user, each with a check box, under a name field and
 * above a save button, all built in code. Saving collects the checked rows' ids by position and
 * requires a name and at least one colleague. It then stores a new group whose range is the ids
 * joined by commas and closes the screen.
 */
package com.jh.ccp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.bean.VisualRangeGroup;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.dao.VisualGroupDao;
import com.jh.util.GUID;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a group that notices can be shown to: its name and the colleagues in it, kept in
 * {@link VisualGroupDao}.
 */
public class VisualGroupActivity extends BaseActivity {
	private EditText name;
	private ListView users;
	private List<UserInfoDTO> colleagues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(R.string.str_set_group);
		colleagues = UserInfoDao.getInstance(this).getUserInfoExceptMyself(OrgUserInfoDTO.getInstance().getUserId());
		List<String> names = new ArrayList<String>();
		for (UserInfoDTO user : colleagues) {
			names.add(user.getName());
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		name = new EditText(this);
		name.setHint(R.string.str_group_name);
		layout.addView(name);
		users = new ListView(this);
		users.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		users.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		// Height 0 with weight 1 lets the list take the space left between the name field and the
		// button.
		layout.addView(users, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button save = new Button(this);
		save.setText(R.string.str_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		layout.addView(save);
		setContentView(layout);
	}

	private void save() {
		List<String> ids = new ArrayList<String>();
		// Row positions match colleagues because names were built from it in the same order.
		for (int i = 0; i < colleagues.size(); i++) {
			if (users.isItemChecked(i)) {
				ids.add(colleagues.get(i).getUserId());
			}
		}
		// The trimmed name must be non-empty, so a name of spaces alone is refused like an empty
		// choice.
		if (TextUtils.isEmpty(name.getText().toString().trim()) || ids.isEmpty()) {
			showToast(R.string.str_content_cannot_be_empty);
			return;
		}
		VisualRangeGroup group = new VisualRangeGroup();
		group.setId(GUID.getGUID());
		group.setGroupName(name.getText().toString().trim());
		// Two checked colleagues with ids a and b give "a,b", the form PublishNoticeActivity
		// splits on commas.
		group.setVisualRange(TextUtils.join(",", ids));
		// Creation time in milliseconds.
		group.setTime(System.currentTimeMillis());
		VisualGroupDao.getInstance(this).addVisualGroup(group);
		finish();
	}
}
