/*
 * Receives an int list position when the logged-in user's place in the department tree changes.
 */
package com.jh.ccp.message;

/**
 * Told of the list position of the logged-in user in the department tree.
 */
public interface DeptPositionListener {
	void onMyPositionChange(int position);
}
