/*
 * The fields carry the capitalized names of the pushed JSON keys; they are filled by parsing and
 * never set in code.
 */
package com.jh.common.messagecenter;

/**
 * A message pushed to the app by the message center.
 */
public class JHMessage {
	private String Id;
	private String AppId;
	private String Content;

	public String getId() {
		return Id;
	}

	public String getAppId() {
		return AppId;
	}

	public String getContent() {
		return Content;
	}
}
