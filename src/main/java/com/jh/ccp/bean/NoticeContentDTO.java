/*
 * Mutable notice record bundling the text, two photo urls, an optional link, lists of comments and
 * praises, a time and visibility flags. It is Serializable, and so are the nested link, comment
 * and praise types, so a whole notice with its lists can be written out at once.
 */
package com.jh.ccp.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A notice (table noticemain).
 */
public class NoticeContentDTO implements Serializable {
	private String id;
	private String usrId;
	private String noticeContent;
	private String photoUrl;
	private String smphoto_url;
	/**
	 * An int here, unlike the boolean sendState in NoticeCommentDTO; no values are defined in this
	 * class.
	 */
	private int sendState;
	private NoticeLinkTypeDTO cusWebUrlDto;
	/**
	 * Null until set; the getter returns the stored list itself, so callers that add to it change
	 * this notice.
	 */
	private List<NoticeCommentDTO> noticeComment;
	/**
	 * Like noticeComment, it is null until set and is handed out as the stored list.
	 */
	private List<NoticePraiseDTO> noticeSupport;
	private Date noticeTime;
	private boolean invalid;
	private boolean IsPublic;
	/**
	 * Held as a single String; this class does not parse or check it.
	 */
	private String authuids;
	/** Whether an album row shows the date (the first notice of its day). */
	private transient boolean showDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsrId() {
		return usrId;
	}

	public void setUsrId(String usrId) {
		this.usrId = usrId;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getSmphoto_url() {
		return smphoto_url;
	}

	public void setSmphoto_url(String smphoto_url) {
		this.smphoto_url = smphoto_url;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public NoticeLinkTypeDTO getCusWebUrlDto() {
		return cusWebUrlDto;
	}

	public void setCusWebUrlDto(NoticeLinkTypeDTO cusWebUrlDto) {
		this.cusWebUrlDto = cusWebUrlDto;
	}

	public List<NoticeCommentDTO> getNoticeComment() {
		return noticeComment;
	}

	public void setNoticeComment(List<NoticeCommentDTO> noticeComment) {
		this.noticeComment = noticeComment;
	}

	public List<NoticePraiseDTO> getNoticeSupport() {
		return noticeSupport;
	}

	public void setNoticeSupport(List<NoticePraiseDTO> noticeSupport) {
		this.noticeSupport = noticeSupport;
	}

	public Date getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(Date noticeTime) {
		this.noticeTime = noticeTime;
	}

	public boolean isInvalid() {
		return invalid;
	}

	public void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}

	public boolean isIsPublic() {
		return IsPublic;
	}

	public void setIsPublic(boolean IsPublic) {
		this.IsPublic = IsPublic;
	}

	public String getAuthuids() {
		return authuids;
	}

	public void setAuthuids(String authuids) {
		this.authuids = authuids;
	}

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}
}
