/*
 * Lists by name the scenes stored locally for the current app, and opens the service chat of the
 * tapped scene.
 */
package com.jh.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.SceneDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's customer-service scenes (its businesses); a tap opens the chat with that scene's
 * service.
 */
public class CustomerServiceSceneActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("客服");
		// The scenes are read once at creation, so the list does not change while the screen is
		// open.
		final List<SceneDTO> scenes = SceneDBHelper.getInstance().getAllScenes(AppSystem.getInstance().getAppId());
		// names is built in the same order as scenes, so one list position indexes both: tapping
		// row 2 opens the chat for scenes.get(2)'s scene type.
		List<String> names = new ArrayList<String>();
		for (SceneDTO scene : scenes) {
			names.add(scene.getSceneName());
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The app id is read again at tap time.
				ContactDetailActivity.startServiceActivity(CustomerServiceSceneActivity.this,
						AppSystem.getInstance().getAppId(), scenes.get(position).getSceneType());
			}
		});
		setContentView(list);
	}
}
