/*
 * Serializable, cloneable bean of a user's contact fields, whose identity is the userid alone:
 * equals and hashCode ignore every other field.
 */
package com.jh.contact.domain;

import java.io.Serializable;

/**
 * A contact of the logged-in user, as the contact services return it and as the contacts table
 * of public_contact.db keeps it.
 */
public class ContactDTO implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String userid;
	private String name;
	private String url;
	private String userAccount;
	private String location;
	private String sceneType;
	private String userAppId;
	private String sex;
	/**
	 * distance is a plain int with no range check.
	 */
	private int distance;
	private String sortLetters;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getUserAppId() {
		return userAppId;
	}

	public void setUserAppId(String userAppId) {
		this.userAppId = userAppId;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public ContactDTO clone() throws CloneNotSupportedException {
		// Every field is a String or an int, so the shallow copy shares only immutable values and
		// can be changed without touching the original.
		return (ContactDTO) super.clone();
	}

	/**
	 * One contact a user.
	 */
	@Override
	public boolean equals(Object o) {
		// Two contacts are equal when their userids are the same non-null string, and a null
		// userid matches nothing. For example, two DTOs with userid "u1" but different names are
		// equal, so a HashSet keeps just the first.
		return o instanceof ContactDTO && userid != null && userid.equals(((ContactDTO) o).userid);
	}

	@Override
	public int hashCode() {
		// Hashes the same field that equals tests; a null userid gives 0.
		return userid == null ? 0 : userid.hashCode();
	}
}
