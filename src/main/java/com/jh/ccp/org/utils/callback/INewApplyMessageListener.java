/*
 * Notifies a view of a new ApplyOrgList entry, or asks for a plain refresh.
 */
package com.jh.ccp.org.utils.callback;

import com.jh.ccp.org.model.ApplyOrgList;

public interface INewApplyMessageListener {
	
	public void notifyAdminApproveView(ApplyOrgList apply);
	
	public void notifyView();
	
	
}
