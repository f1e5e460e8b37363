/*
 * One getter. The map's keys name positions, and each value holds that position's items in order.
 */
package com.jh.templateinterface.interfaces;

import com.jh.templateinterface.menu.clickbinder.JHMenuItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gives the parsed menus, keyed by menu position.
 */
public interface GetJHMenuList {

	HashMap<String, ArrayList<JHMenuItem>> getMenu();
}
