/*
 * Two public static fields that start null and are shared by whoever sets and reads them; nothing
 * here keeps them consistent.
 */
package com.jh.templateinterface.constants;

import com.jh.templateinterface.menu.clickbinder.JHMenuItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The menus of the template in use: menu by position for the enterprise template, the flat
 * items list for the placer template; each template clears the other's field.
 */
public class TemplateConstants {

	public static HashMap<String, ArrayList<JHMenuItem>> menu;

	public static ArrayList<JHMenuItem> items;
}
