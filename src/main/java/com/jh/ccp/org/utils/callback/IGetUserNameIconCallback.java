/*
 * Receives a UserNameIconDTO result through a single callback method.
 */
package com.jh.ccp.org.utils.callback;

import com.jh.ccp.org.model.UserNameIconDTO;

public interface IGetUserNameIconCallback {

	public void getUserNameIcon(UserNameIconDTO nameIcon);

}
