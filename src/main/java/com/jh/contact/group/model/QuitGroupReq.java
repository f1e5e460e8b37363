/*
 * Carries the two ids of a leave-group request; QuitGroupTask sends it as it is and hands both ids
 * back to its callback on success.
 */
package com.jh.contact.group.model;

/**
 * Request of AppSquareUserQuerySV.svc/ExitSquare.
 */
public class QuitGroupReq {
	private String squareId;
	private String userId;

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
