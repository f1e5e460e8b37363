/*
 * Receives an account string when the administrator list is fetched.
 */
package com.jh.ccp.org.utils.callback;

public interface IGetAppAdministartorCallback {
	
	public void getAdministratorList(String account);

}
