/*
 * Receives the CheckAccountRes produced by an account check.
 */
package com.jh.ccp.org.utils.callback;

import com.jh.ccp.org.model.CheckAccountRes;

public interface ICheckAccountCallback {

	public void getUserAccountInfo(CheckAccountRes checkAccountRes);

}
