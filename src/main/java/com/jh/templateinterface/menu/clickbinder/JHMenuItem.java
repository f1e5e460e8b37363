/*
 * Holds the fields of one menu entry, filled through setters and read by the click handler to
 * choose an action. In the order the handler checks them, the fields that pick the action are
 * type, name, business, moreentry, invokeClassName, constructor, invokeActivity and URL. Other
 * fields carry display and grouping data: level, parent id, red-dot flag, unread count and side
 * items. The class only stores values and does no checks or conversions.
 */
package com.jh.templateinterface.menu.clickbinder;

import com.jh.templateinterface.model.SideiItemDto;

import java.util.HashMap;
import java.util.List;

public class JHMenuItem {

	/**
	 * The click handler compares this with "discover" exactly and with "custom" ignoring case.
	 */
	private String business;

	private String hascontent;

	private String msgType;

	private String Package;

	/**
	 * Starts as an empty map, so getCustomValues returns null only after setCustomValues(null).
	 */
	private HashMap<String, String> customValues = new HashMap<String, String>();

	/**
	 * The click handler trims this and treats any value other than "0" as a discovery entry.
	 */
	private String moreentry;

	private int order;

	/**
	 * A fully qualified class name, trimmed and loaded by Class.forName in the click handler.
	 */
	private String invokeClassName;

	private String icon;

	private String name;

	/**
	 * A fully qualified Activity class name, started with an explicit intent when no invoke class
	 * name applies.
	 */
	private String invokeActivity;

	private String id;

	/**
	 * Names a no-argument method on the invoke class whose result receives viewActivity; when
	 * empty, the class is created through its no-argument constructor instead.
	 */
	private String constructor;
	
	/**
	 * 一级或二级菜单标志
	 */
	private int menuLevel;
	
	/**
	 * 一级菜单是否有二级菜单标志
	 */
	private String iconum;
	
	/**
	 * 二级菜单关联一级菜单id
	 */
	private String relationId;
	
	/**
	 * 小应用的数量信息
	 */
	private int appnum;
	
	/**
	 * 菜单类型
	 */
	private String type;
	
	/**
	 * 小应用集合
	 */
	private List<SideiItemDto> sideiItemDtos;
	
	public static final String SUBMENU = "submenu";
	
	/**
	 * extended 当前保护字段
	 */
	private String extended;
	
	/**
	 * 红点标识
	 */
	private boolean redpoint;
	
	/**
	 * 未读数量
	 */
	private int noReadCount;
	
	/**
	 * 如果类型为function，跳转链接
	 */
	private String URL;

	public String getPackage() {
		return Package;
	}

	public void setPackage(String package1) {
		Package = package1;
	}

	public HashMap<String, String> getCustomValues() {
		return customValues;
	}

	public void setCustomValues(HashMap<String, String> customValues) {
		this.customValues = customValues;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getMoreentry() {
		return moreentry;
	}

	public void setMoreentry(String moreentry) {
		this.moreentry = moreentry;
	}

	public String getInvokeClassName() {
		return invokeClassName;
	}

	public void setInvokeClassName(String invokeClassName) {
		this.invokeClassName = invokeClassName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInvokeActivity() {
		return invokeActivity;
	}

	public void setInvokeActivity(String invokeActivity) {
		this.invokeActivity = invokeActivity;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConstructor() {
		return constructor;
	}

	public void setConstructor(String constructor) {
		this.constructor = constructor;
	}

	@Override
	public String toString() {
		// Only some fields are included; type, business, menu level and the red-dot fields are
		// left out.
		return "JHMenuItem [invokeClassName=" + invokeClassName + ", icon="
				+ icon + ", name=" + name + ", constructor=" + constructor
				+ ", invokeActivity=" + invokeActivity + ", id=" + id
				+ ", URL=" + URL + ", moreentry=" + moreentry + ", order="
				+ order + "]";
	}

	/**
	 * A URL containing "linkmall=1" is posted as a ClickEvent instead of being opened as a link.
	 */
	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public int getMenuLevel() {
		return menuLevel;
	}

	public void setMenuLevel(int menuLevel) {
		this.menuLevel = menuLevel;
	}

	public String getIconum() {
		return iconum;
	}

	public void setIconum(String iconum) {
		this.iconum = iconum;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public int getAppnum() {
		return appnum;
	}

	public void setAppnum(int appnum) {
		this.appnum = appnum;
	}

	/**
	 * The click handler treats "profession" as not supported and needs "function" for the URL
	 * branch.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<SideiItemDto> getSideiItemDtos() {
		return sideiItemDtos;
	}

	public void setSideiItemDtos(List<SideiItemDto> sideiItemDtos) {
		this.sideiItemDtos = sideiItemDtos;
	}

	public String getExtended() {
		return extended;
	}

	public void setExtended(String extended) {
		this.extended = extended;
	}

	public boolean isRedpoint() {
		return redpoint;
	}

	public void setRedpoint(boolean redpoint) {
		this.redpoint = redpoint;
	}

	public int getNoReadCount() {
		return noReadCount;
	}

	public void setNoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getHascontent() {
		return hascontent;
	}

	public void setHascontent(String hascontent) {
		this.hascontent = hascontent;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

}
