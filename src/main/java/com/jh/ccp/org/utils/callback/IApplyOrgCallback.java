/*
 * Receives the ApplyOrgRes result of an organization application request.
 */
package com.jh.ccp.org.utils.callback;

import com.jh.ccp.org.model.ApplyOrgRes;

public interface IApplyOrgCallback {
	
	public void applyOrg(ApplyOrgRes ares);
	
}
