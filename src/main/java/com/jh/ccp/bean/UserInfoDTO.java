/*
 * A plain bean for one userInfo row, with one field per stored value, getters and setters, and a
 * shallow clone. It is Serializable, so it can travel in an Intent extra or a Bundle.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * A user of the org (table userInfo).
 */
public class UserInfoDTO implements Serializable, Cloneable {
	/**
	 * The account whose local copy this row belongs to, the same ownerid that scopes rows in
	 * chat_content and group_list.
	 */
	private String ownerid;
	private String userId;
	private String employeeId;
	private String name;
	private String realName;
	private String loginAccount;
	private String headerIcon;
	private String deptId;
	private String deptName;
	private String positionId;
	private String positionName;
	private String gender;
	private String signature;
	private String telPhone;
	private String companyPhone;
	private String email;
	/**
	 * An int order key, separate from the letter-based sortLetters and pinYin.
	 */
	private int sort;
	/**
	 * Kept as a String, so this class does no date parsing.
	 */
	private String lastUpdatedTime;
	private boolean IsEnable;
	/**
	 * Plain ints with no constants here, and the class gives no meaning to any value. Both
	 * visibility fields start at 0.
	 */
	private int companyPhoneVisibility;
	private int telPhoneVisibility;
	/**
	 * sortLetters, pinYin and starMark are among the columns that UpdateTableColumn.setNewColumns
	 * lists as later additions to userInfo.
	 */
	private String sortLetters;
	private String pinYin;
	private int starMark;
	/**
	 * Starts false on every new instance and is copied by clone like every other field.
	 */
	private boolean checked;

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealName() {
		return realName;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public String getHeaderIcon() {
		return headerIcon;
	}

	public void setHeaderIcon(String headerIcon) {
		this.headerIcon = headerIcon;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getPositionId() {
		return positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getCompanyPhone() {
		return companyPhone;
	}

	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public void setLastUpdatedTime(String lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}

	public boolean isIsEnable() {
		return IsEnable;
	}

	public void setIsEnable(boolean IsEnable) {
		this.IsEnable = IsEnable;
	}

	public int getCompanyPhoneVisibility() {
		return companyPhoneVisibility;
	}

	public void setCompanyPhoneVisibility(int companyPhoneVisibility) {
		this.companyPhoneVisibility = companyPhoneVisibility;
	}

	public int getTelPhoneVisibility() {
		return telPhoneVisibility;
	}

	public void setTelPhoneVisibility(int telPhoneVisibility) {
		this.telPhoneVisibility = telPhoneVisibility;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public int getStarMark() {
		return starMark;
	}

	public void setStarMark(int starMark) {
		this.starMark = starMark;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * A shallow copy. Every field is a primitive or an immutable String, so the copy shares
	 * nothing that can change, and editing the copy leaves the original untouched.
	 */
	@Override
	public UserInfoDTO clone() {
		try {
			// Object.clone copies every field and keeps the runtime class, so the cast always
			// succeeds.
			return (UserInfoDTO) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, because the class implements Cloneable. The checked exception is
			// turned into an AssertionError so that the signature declares no throws.
			throw new AssertionError(e);
		}
	}
}
