/*
 * Receives the JoinOrgDeptRep response to approving an organization application.
 */
package com.jh.ccp.org.utils.callback;

import com.jh.ccp.org.model.JoinOrgDeptRep;

public interface IApproveApplyOrgCallback {
	
	public void approveApplyOrgMessage(JoinOrgDeptRep rep);
	
}
