/*
 * Declares only the logout callback type that contact screens use to reach the chat platform.
 */
package com.jh.contact.service;

/**
 * What the contact component offers to the chat platform.
 */
public interface IContactComponentService {

	/**
	 * Told when a contact screen asks the chat platform to log the user out.
	 */
	interface OnCCPLogoutListener {
		void OnCCPLogout();
	}
}
