/*
 * Keeps the parsed menu items as a process-wide singleton and exposes both the ordered list and an
 * id-keyed map built from it. Constructing it also publishes the same list to
 * TemplateConstants.items and clears TemplateConstants.menu.
 */
package com.jh.placerTemplate.analytical.menu;

import com.jh.templateinterface.constants.TemplateConstants;
import com.jh.templateinterface.menu.clickbinder.JHMenuItem;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuControllerImpl implements IMenuController {

    private ArrayList<JHMenuItem> mainMenus;

    private HashMap<String, JHMenuItem> mainMenu;

    private static MenuControllerImpl controller = null;

    /**
     * The map is built once, here. When two items share an id, the map keeps only the later one,
     * while the list keeps both. mainMenus and TemplateConstants.items refer to the list object
     * passed in.
     */
    private MenuControllerImpl(ArrayList<JHMenuItem> mainMenus) {
        this.mainMenus = mainMenus;
        TemplateConstants.menu = null;
        TemplateConstants.items = mainMenus;
        mainMenu = new HashMap<String, JHMenuItem>();
        for (JHMenuItem jhMenuItem : mainMenus) {
            mainMenu.put(jhMenuItem.getId(), jhMenuItem);
        }
    }

    /**
     * Only the first call constructs the controller; later calls ignore their argument.
     */
    public static MenuControllerImpl getInstance(ArrayList<JHMenuItem> mainMenus) {
        if (controller == null) {
            controller = new MenuControllerImpl(mainMenus);
        }
        return controller;
    }

    /**
     * Returns null until a menu list has been registered through getInstance(mainMenus).
     */
    public static MenuControllerImpl getInstance() {
        if (controller == null) {
            return null;
        }
        return controller;
    }

    @Override
    public ArrayList<JHMenuItem> getMenuItems() {
        return mainMenus;
    }

    public HashMap<String, JHMenuItem> getMainMenu() {
        return mainMenu;
    }
}
