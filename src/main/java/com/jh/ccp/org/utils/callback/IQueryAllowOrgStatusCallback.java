/*
 * Receives an AllowOrgStatusRes through a single callback method.
 */
package com.jh.ccp.org.utils.callback;

import com.jh.ccp.org.model.AllowOrgStatusRes;

/**
 * 查询组织允许状态回调
 */
public interface IQueryAllowOrgStatusCallback {
	
	public void queryAllowOrgStatus(AllowOrgStatusRes aosr);
	
}
