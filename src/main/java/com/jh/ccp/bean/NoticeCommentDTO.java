/*
 * Mutable holder for one comment: ids for itself, its notice and its author, the text and time, an
 * optional reply target and two flags, all behind plain accessors with no checks.
 */
package com.jh.ccp.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a notice (table noticecomment).
 */
public class NoticeCommentDTO implements Serializable {
	private String id;
	private String noticeId;
	private String cometUsrId;
	private String cometContent;
	private Date cometTime;
	/**
	 * Stays null unless set; nothing here ties it to cometUsrId or to the notice.
	 */
	private String replyuid;
	/**
	 * false until setDelete(true) is called; it is only a flag, and nothing here removes the
	 * comment.
	 */
	private boolean delete;
	/**
	 * A boolean here, whereas NoticeContentDTO keeps its sendState as an int.
	 */
	private boolean sendState;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getCometUsrId() {
		return cometUsrId;
	}

	public void setCometUsrId(String cometUsrId) {
		this.cometUsrId = cometUsrId;
	}

	public String getCometContent() {
		return cometContent;
	}

	public void setCometContent(String cometContent) {
		this.cometContent = cometContent;
	}

	public Date getCometTime() {
		return cometTime;
	}

	public void setCometTime(Date cometTime) {
		this.cometTime = cometTime;
	}

	public String getReplyuid() {
		return replyuid;
	}

	public void setReplyuid(String replyuid) {
		this.replyuid = replyuid;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isSendState() {
		return sendState;
	}

	public void setSendState(boolean sendState) {
		this.sendState = sendState;
	}
}
