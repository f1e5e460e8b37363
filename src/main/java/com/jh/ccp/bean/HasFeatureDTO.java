/*
 * Request body holding a single employee id, set and read through its one setter and getter.
 */
package com.jh.ccp.bean;

/**
 * The request of the employee check: whose features to look up.
 */
public class HasFeatureDTO {
	private String EmployeeId;

	public String getEmployeeId() {
		return EmployeeId;
	}

	public void setEmployeeId(String EmployeeId) {
		this.EmployeeId = EmployeeId;
	}
}
