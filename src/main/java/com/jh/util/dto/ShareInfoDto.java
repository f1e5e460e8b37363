/*
 * A read-only bean with no setters or constructor arguments, so its fields are filled by
 * reflection. GsonUtil.parseMessage fills it from JSON keys of the same names. A key the JSON
 * lacks leaves the field null, or 0 for sourceType.
 */
package com.jh.util.dto;

/**
 * What a web page asks to be shared with: link, title, text, picture and where it comes from.
 */
public class ShareInfoDto {
	private String shareUrl;
	private String shareSquareUrl;
	private String shareTitle;
	private String shareContent;
	private String imgUrl;
	private String message;
	private String actionName;
	private int sourceType;

	public String getShareUrl() {
		return shareUrl;
	}

	public String getShareSquareUrl() {
		return shareSquareUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getMessage() {
		return message;
	}

	public String getActionName() {
		return actionName;
	}

	public int getSourceType() {
		return sourceType;
	}
}
