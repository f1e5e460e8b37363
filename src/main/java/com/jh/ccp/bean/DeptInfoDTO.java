/*
 * Mutable holder for one department row; every field starts null and is set and read only through
 * its matching setter and getter.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * A department of the org (table dept).
 */
public class DeptInfoDTO implements Serializable {
	private String deptId;
	private String deptName;
	/**
	 * Id of the enclosing department; nothing here checks that it names an existing one.
	 */
	private String parentId;
	/**
	 * Kept as text, so ordering by it compares strings ("10" before "9") unless a caller parses it
	 * first.
	 */
	private String sortNumber;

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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getSortNumber() {
		return sortNumber;
	}

	public void setSortNumber(String sortNumber) {
		this.sortNumber = sortNumber;
	}
}
