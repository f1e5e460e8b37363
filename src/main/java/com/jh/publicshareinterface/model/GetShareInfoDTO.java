/*
 * A read-only description of how the app is shared. Its capitalised field names match the keys a
 * field-based JSON mapper would fill, and it has no setters.
 */
package com.jh.publicshareinterface.model;

/**
 * How the app is shared: topic, text, link, source name and icon.
 */
public class GetShareInfoDTO {
	private String ShareTopic;
	private String ShareContent;
	private String ShareGotoUrl;
	private String ShareMessSrc;
	private String Icon;

	public String getShareTopic() {
		return ShareTopic;
	}

	public String getShareContent() {
		return ShareContent;
	}

	public String getShareGotoUrl() {
		return ShareGotoUrl;
	}

	public String getShareMessSrc() {
		return ShareMessSrc;
	}

	public String getIcon() {
		return Icon;
	}
}
