/*
 * Holds one square membership: the user it belongs to, plus the square's id, image url, app id,
 * welcome text, description and name. Every field is a String with a plain getter and setter and
 * no checks, so each one is null until set. Callers must therefore handle missing values
 * themselves.
 */
package com.jh.contact.domain;

/**
 * A square or group that the user is in, as the square service returns it and square_table keeps it.
 */
public class SquareDTO {
	/**
	 * Whose membership this row records.
	 */
	private String userId;
	private String squareId;
	private String squareUrl;
	private String squareAppId;
	private String squareWel;
	private String squareDes;
	private String squareName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getSquareUrl() {
		return squareUrl;
	}

	public void setSquareUrl(String squareUrl) {
		this.squareUrl = squareUrl;
	}

	public String getSquareAppId() {
		return squareAppId;
	}

	public void setSquareAppId(String squareAppId) {
		this.squareAppId = squareAppId;
	}

	public String getSquareWel() {
		return squareWel;
	}

	public void setSquareWel(String squareWel) {
		this.squareWel = squareWel;
	}

	public String getSquareDes() {
		return squareDes;
	}

	public void setSquareDes(String squareDes) {
		this.squareDes = squareDes;
	}

	public String getSquareName() {
		return squareName;
	}

	public void setSquareName(String squareName) {
		this.squareName = squareName;
	}
}
