/*
 * Holds the parsed menu map as a process-wide singleton and mirrors it into
 * TemplateConstants.menu, resetting TemplateConstants.items whenever the map is set. The
 * getInstance that takes a map creates the controller only on its first call and ignores its
 * argument afterwards. The no-argument getInstance returns null until that first call has
 * happened.
 */
package com.jh.enterpriseTemplate.menu;

import com.jh.templateinterface.constants.TemplateConstants;
import com.jh.templateinterface.interfaces.GetJHMenuList;
import com.jh.templateinterface.menu.clickbinder.JHMenuItem;
import com.jh.templateinterface.model.SideiItemDto;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuControllerImpl implements IMenuController,GetJHMenuList {
	private static MenuControllerImpl controller = null;
	private HashMap<String, ArrayList<JHMenuItem>> mainMenus;

	public static MenuControllerImpl getInstance (
			HashMap<String, ArrayList<JHMenuItem>> mainMenus){
		if(controller == null){
			controller = new MenuControllerImpl(mainMenus);
		}
		return controller;
	}
	
	public static MenuControllerImpl getInstance (){
		if(controller == null){
			return null;
		}else{
		return controller;}
	}
	private MenuControllerImpl (
			HashMap<String, ArrayList<JHMenuItem>> mainMenus) {
		this.mainMenus = mainMenus;
		TemplateConstants.menu = mainMenus;
        TemplateConstants.items = null;
	}

	/**
	 * Returns null for a position key that the loaded map does not contain.
	 */
	public ArrayList<JHMenuItem> getMenuItems(String menuPosion) {
		return mainMenus.get(menuPosion);
	}
	
	/**
	 * Builds DTOs that carry only each LEFT_MENU item's name, in stored order. Returns an empty
	 * list when there is no LEFT_MENU.
	 */
	public ArrayList<SideiItemDto> getLeftMenuItems(){
		ArrayList<SideiItemDto> sideiItemDtos = new ArrayList<SideiItemDto>();
		ArrayList<JHMenuItem> jhMenuItems = mainMenus.get("LEFT_MENU");
		if(jhMenuItems!=null){
			for(JHMenuItem jhMenuItem : jhMenuItems){
				SideiItemDto sideiItemDto = new SideiItemDto();
				sideiItemDto.setPartName(jhMenuItem.getName());
				sideiItemDtos.add(sideiItemDto);
			}
		}
		return sideiItemDtos;
	}

	public HashMap<String, ArrayList<JHMenuItem>> getMainMenus() {
		return mainMenus;
	}

	/**
	 * Unlike getInstance, this replaces the map held by an existing controller and keeps
	 * TemplateConstants in step with it.
	 */
	public void setMainMenus(HashMap<String, ArrayList<JHMenuItem>> mainMenus) {
		TemplateConstants.menu= mainMenus;
		TemplateConstants.items = null;
		this.mainMenus = mainMenus;
	}

	@Override
	public HashMap<String, ArrayList<JHMenuItem>> getMenu() {
		return mainMenus;
	}
}
