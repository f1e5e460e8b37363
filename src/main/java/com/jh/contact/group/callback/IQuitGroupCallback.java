/*
 * Lets QuitGroupTask report back: the ids it sent on success, or the error text on failure.
 */
package com.jh.contact.group.callback;

/**
 * The result of leaving (or dissolving) a group.
 */
public interface IQuitGroupCallback {
	void quitGroupSuccess(String squareId, String userId);

	void quitGroupFail(String message);
}
