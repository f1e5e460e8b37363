/*
 * Keeps two organization flags in the private shared preferences file org_status, reached through
 * a lazily created singleton that takes its context from AppSystem. The permit status is stored as
 * an int code and the check type as a boolean. Each setter writes with commit, so the value is on
 * disk when it returns. Each getter reads straight from the preferences and falls back to a
 * default when the key was never written.
 */
package com.jh.ccp.org.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

public class OrgStatusUtil {
	
	private Context context;
	private SharedPreferences orgSp;
	private static final String ORGSTATUS = "org_status";			
	private static final String ORGSTATUS_CHECK_TYPE = "org_status_check_type";	// 组织审核类型 true:员工可以申请/加入部门
																					// false：员工不能申请/加入部门
	private static final String ORGSTATUS_PERMIT_TYPE = "org_status_permit_type";	// 组织状态 1:合法组织
																					// 2：非法组织
	private static OrgStatusUtil instance;
	
	private OrgStatusUtil() {
		context = AppSystem.getInstance().getContext();
		orgSp = context.getSharedPreferences(ORGSTATUS, Context.MODE_PRIVATE);
	}
	
	public static OrgStatusUtil getInstance() {
		if(instance == null) {
			instance = new OrgStatusUtil();
		}
		return instance;
	}
	
	public void setOrgStatus(boolean type) {
		SharedPreferences.Editor et = orgSp.edit();
		// true is stored as 1 and false as 2, so getOrgStatus returns 1, 2, or -1 when this setter
		// has never run.
		if(type) {
			et.putInt(ORGSTATUS_PERMIT_TYPE, 1);
		} else {
			et.putInt(ORGSTATUS_PERMIT_TYPE, 2);
		}
		et.commit();
	}
	
	/**
	 * 1、合法组织
	 * 2、非法组织
	 * -1、状态未返回
	 * @return
	 */
	public int getOrgStatus(){
		return orgSp.getInt(ORGSTATUS_PERMIT_TYPE, -1);
	}
	
	/**
	 * 设置组织审核类型 
	 * @param type 【true:员工可以申请/加入部门、false：员工不能申请/加入部门】
	 */
	public void setOrgCheckType(boolean type){
		SharedPreferences.Editor et = orgSp.edit();
		et.putBoolean(ORGSTATUS_CHECK_TYPE, type);
		et.commit();
	}
	
	/**
	 * 获取组织审核类型
	 * true：员工可以申请/加入部门
	 * false：员工不能申请/加入部门
	 * @return
	 */
	public boolean getOrgCheckType(){
		// An organization whose check type was never set reads as false.
		return orgSp.getBoolean(ORGSTATUS_CHECK_TYPE, false);
	}
	
}
