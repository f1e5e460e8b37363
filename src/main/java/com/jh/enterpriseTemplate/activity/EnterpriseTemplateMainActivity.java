/*
 * Builds the enterprise template's main screen and sends menu clicks to the page an item stands
 * for. onCreate parses menu.xml into the shared menu controller before the layout is inflated.
 * Between onResume and onPause the activity is an EventControler subscriber, so its
 * onEventMainThread gets ClickEvents on the main thread. It and the placer main screen both pass
 * the clicked object to openClicked, which opens a web page for an item with a URL and the content
 * activity otherwise.
 */
package com.jh.enterpriseTemplate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jh.enterpriseTemplate.menu.MenuConfigLoader;
import com.jh.enterpriseTemplate.menu.MenuControllerImpl;
import com.jh.eventControler.EventControler;
import com.jh.normalwebcomponent.NormalWebActivity;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.templateinterface.event.ClickEvent;
import com.jh.templateinterface.menu.clickbinder.JHMenuItem;
import com.jh.templateinterface.model.SideiItemDto;
import com.pelmedor.commonlib.R;

/**
 * Main screen of the enterprise template: a title over the bottom menu bar from menu.xml. While
 * shown it answers the click events of the items that no handler opened: a link opens the in-app
 * web page, any other item the content page with its component's fragment.
 */
public class EnterpriseTemplateMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MainMenuView reads the parsed menus while the layout is inflated.
		if (MenuControllerImpl.getInstance() == null) {
			// Parsing runs only while no controller exists, so a recreated activity reuses the
			// menus parsed the first time.
			MenuConfigLoader.newInstance().pase(this, "menu.xml");
		}
		setContentView(R.layout.enterprise_template_main);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity is subscribed only while it is in front, so clicks posted while it is
		// paused are not handled here.
		EventControler.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		EventControler.getDefault().unregister(this);
		super.onPause();
	}

	public void onEventMainThread(ClickEvent event) {
		// The event's own activity is the start context when it has one; otherwise this activity
		// is used.
		openClicked(event.getContext() != null ? event.getContext() : this, event.getObject());
	}

	/**
	 * Opens what a clicked menu item stands for, from the activity.
	 */
	public static void openClicked(Activity activity, Object clicked) {
		if (!(clicked instanceof JHMenuItem)) {
			return;
		}
		JHMenuItem item = (JHMenuItem) clicked;
		// A non-empty URL takes priority over the component package, and surrounding spaces are
		// trimmed before it is handed on.
		if (!TextUtils.isEmpty(item.getURL())) {
			CusTomTable table = new CusTomTable();
			table.setName(item.getName());
			table.setHrefUrl(item.getURL().trim());
			table.setRelationId(item.getRelationId());
			NormalWebActivity.startNormalActivity(activity, table);
			return;
		}
		// Without a URL, the item's package and name choose the fragment that the content activity
		// shows.
		SideiItemDto dto = new SideiItemDto();
		dto.setComponentName(item.getPackage());
		dto.setPartName(item.getName());
		Intent intent = new Intent(activity, EnterpriseTemplateContentActivity.class);
		intent.putExtra("fragment", dto);
		activity.startActivity(intent);
	}
}
