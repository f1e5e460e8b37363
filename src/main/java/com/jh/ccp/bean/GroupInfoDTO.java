/*
 * Mutable holder for one group row; fields start at null, false or 0 and are read or written only
 * through the plain getters and setters below.
 */
package com.jh.ccp.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A chat group (table group_list).
 */
public class GroupInfoDTO implements Serializable {
	private String groupId;
	private String ownerid;
	private String groupName;
	private String photoUrl;
	private String managerid;
	/**
	 * Held by reference: the getter and setter pass the same Date object, so changing that object
	 * elsewhere changes this group too.
	 */
	private Date createTime;
	/**
	 * All members held in one String; this class neither splits nor checks it, so its format is
	 * left to whoever fills it.
	 */
	private String members;
	private boolean nameVisible;
	/**
	 * 0 until set; nothing here ties it to the actual number of members.
	 */
	private int maxMembers;
	private boolean invalid;
	/**
	 * Kept as an int rather than a boolean, and nothing here limits its values.
	 */
	private int oftenUse;
	/**
	 * Defaults to 0 and is set and read only through setCount and getCount.
	 */
	private int count;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getManagerid() {
		return managerid;
	}

	public void setManagerid(String managerid) {
		this.managerid = managerid;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public boolean isNameVisible() {
		return nameVisible;
	}

	public void setNameVisible(boolean nameVisible) {
		this.nameVisible = nameVisible;
	}

	public int getMaxMembers() {
		return maxMembers;
	}

	public void setMaxMembers(int maxMembers) {
		this.maxMembers = maxMembers;
	}

	public boolean isInvalid() {
		return invalid;
	}

	public void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}

	public int getOftenUse() {
		return oftenUse;
	}

	public void setOftenUse(int oftenUse) {
		this.oftenUse = oftenUse;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
