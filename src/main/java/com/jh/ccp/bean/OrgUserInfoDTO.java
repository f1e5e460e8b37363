/*
 * Holds one user's profile in a single shared instance created when the class loads, so all code
 * that calls getInstance reads and writes the same fields. The class keeps its implicit public
 * constructor, so separate copies can still be built, and those do not share state with the
 * instance. The getters and setters do no checks and no locking.
 */
package com.jh.ccp.bean;

/**
 * The logged-in org user (kept in SP org_user_info by StoreUtils).
 */
public class OrgUserInfoDTO {
	/**
	 * Created eagerly and never replaced here, so getInstance always returns this same object.
	 */
	private static OrgUserInfoDTO instance = new OrgUserInfoDTO();

	/**
	 * Every caller gets this one object, so a field set through it changes what every later reader
	 * sees.
	 */
	public static OrgUserInfoDTO getInstance() {
		return instance;
	}

	private String userId;
	private String employeeId;
	private String name;
	private String headerIcon;
	private String deptId;
	private String deptName;
	private String positionId;
	private String positionName;
	/**
	 * Held as text; no set of allowed values is checked here.
	 */
	private String gender;
	private String signature;
	private String telPhone;
	private String companyPhone;
	private String email;
	/**
	 * An int that stays 0 until set.
	 */
	private int sort;
	private String loginAccount;
	/**
	 * false until setHasAddEmployee(true) is called; it is a stored flag with no logic behind it
	 * here.
	 */
	private boolean hasAddEmployee;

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

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public boolean isHasAddEmployee() {
		return hasAddEmployee;
	}

	public void setHasAddEmployee(boolean hasAddEmployee) {
		this.hasAddEmployee = hasAddEmployee;
	}
}
