/*
 * Declares how callers look up the parsed menu items of one named menu position.
 */
package com.jh.enterpriseTemplate.menu;

import com.jh.templateinterface.menu.clickbinder.JHMenuItem;

import java.util.ArrayList;

/**
 * Gives the parsed menu items of one position, such as BOTTOM_MENU or LEFT_MENU.
 */
public interface IMenuController {

	ArrayList<JHMenuItem> getMenuItems(String menuPosion);
}
