/*
 * A serializable bean for one saved recipient group of notices. It holds no logic, so callers
 * split visualRange into ids themselves.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * A group of users that a notice can be shown to (table noticevisualrange); visualRange holds
 * their ids joined by commas.
 */
public class VisualRangeGroup implements Serializable {
	private String id;
	private boolean isdelete;
	private String groupName;
	/**
	 * An int code with no constants here; the values come from whoever writes the row.
	 */
	private int sendState;
	private long time;
	private String visualRange;
	/**
	 * This class can only write the field: there is a setter but no getter.
	 */
	private String owner;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isIsdelete() {
		return isdelete;
	}

	public void setIsdelete(boolean isdelete) {
		this.isdelete = isdelete;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getVisualRange() {
		return visualRange;
	}

	public void setVisualRange(String visualRange) {
		this.visualRange = visualRange;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
