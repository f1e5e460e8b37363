/*
 * Declares the one query that placer code uses to read the menu's items as JHMenuItem objects.
 */
package com.jh.placerTemplate.analytical.menu;

import com.jh.templateinterface.menu.clickbinder.JHMenuItem;

import java.util.ArrayList;

public interface IMenuController {

	/**
	 * The menu's items, in the asset's order.
	 */
	ArrayList<JHMenuItem> getMenuItems();
}
