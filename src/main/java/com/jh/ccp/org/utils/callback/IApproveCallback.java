/*
 * Receives an approval outcome as an integer approve type.
 */
package com.jh.ccp.org.utils.callback;

public interface IApproveCallback {
	
	public void approveMessage(int approveType);

}
