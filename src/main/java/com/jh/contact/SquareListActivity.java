/*
 * Lists by name the squares stored locally for the current user, and opens the chat of the one
 * tapped.
 */
package com.jh.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.model.db.SquareDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The squares and groups the user is in; a tap opens its chat.
 */
public class SquareListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("群组");
		// The squares are read once at creation, and positions in names match positions in this
		// list.
		final List<SquareDTO> squares = SquareDBHelper.getInstance().getAllSquare(ContextDTO.getCurrentUserId());
		List<String> names = new ArrayList<String>();
		for (SquareDTO square : squares) {
			names.add(square.getSquareName());
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SquareDTO square = squares.get(position);
				// hasSquareAppId is true only for a non-empty squareAppId, with null or "" giving
				// false. This overload sends no scene type and isOwner false.
				ContactDetailActivity.startActivity(SquareListActivity.this, square.getSquareId(),
						square.getSquareName(), !TextUtils.isEmpty(square.getSquareAppId()));
			}
		});
		setContentView(list);
	}
}
