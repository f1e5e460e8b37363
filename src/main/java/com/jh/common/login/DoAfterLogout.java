/*
 * A hook a component implements to run its own work after logout.
 */
package com.jh.common.login;

/**
 * Work a component does once the user has logged out.
 */
public interface DoAfterLogout {
	void doAfterLogout();
}
