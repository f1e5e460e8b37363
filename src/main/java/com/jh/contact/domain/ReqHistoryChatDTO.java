/*
 * Carries the fields of one history-chat page request, filled through the setters; pageCount can
 * be set but not read through this class.
 */
package com.jh.contact.domain;

/**
 * Request of ChatQuery.svc/GetSquareHistoryChat: a page of a square's messages before msgId (all when empty).
 */
public class ReqHistoryChatDTO {
	/**
	 * The square whose history is asked for.
	 */
	private String squareId;
	private String msgId;
	private int pageCount;

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
