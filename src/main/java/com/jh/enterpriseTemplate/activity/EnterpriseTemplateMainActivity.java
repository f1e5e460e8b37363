package com.jh.enterpriseTemplate.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jh.enterpriseTemplate.menu.MenuConfigLoader;
import com.jh.enterpriseTemplate.menu.MenuControllerImpl;
import com.pelmedor.commonlib.R;

/**
 * Main screen of the enterprise template: a title over the bottom menu bar from menu.xml.
 */
public class EnterpriseTemplateMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MainMenuView reads the parsed menus while the layout is inflated.
		if (MenuControllerImpl.getInstance() == null) {
			MenuConfigLoader.newInstance().pase(this, "menu.xml");
		}
		setContentView(R.layout.enterprise_template_main);
	}
}
