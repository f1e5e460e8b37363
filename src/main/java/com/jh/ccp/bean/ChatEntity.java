/*
 * A serializable holder of one message's fields, with plain getters and setters that check
 * nothing. compareTo orders by date alone, so sorting a list puts older messages first, and equal
 * dates compare as equal.
 */
package com.jh.ccp.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A chat message (table chat_content).
 */
public class ChatEntity implements Serializable, Comparable<ChatEntity> {
	/**
	 * UserInfoListActivity sets this and fromid to the current user's id for a forwarded link.
	 */
	private String ownerid;
	/**
	 * The other party's user id when UserInfoListActivity forwards a link.
	 */
	private String chatid;
	private String fromid;
	private String name;
	private String headerIcon;
	private String url;
	private String content;
	private String thumbnail;
	private String localpath;
	/**
	 * UserInfoListActivity gives each message a fresh GUID.
	 */
	private String messageid;
	private int duration;
	private long totalsize;
	private int progress;
	private Date date;
	/**
	 * UserInfoListActivity sets this and date to the same moment; compareTo reads only date.
	 */
	private Date localDate;
	private int isfail;
	/**
	 * UserInfoListActivity sets issend, isread and chattype to 1 for a forwarded link.
	 */
	private int issend;
	private int isread;
	private int chattype;
	private int filetype;

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeaderIcon() {
		return headerIcon;
	}

	public void setHeaderIcon(String headerIcon) {
		this.headerIcon = headerIcon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(long totalsize) {
		this.totalsize = totalsize;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getLocalDate() {
		return localDate;
	}

	public void setLocalDate(Date localDate) {
		this.localDate = localDate;
	}

	public int getIsfail() {
		return isfail;
	}

	public void setIsfail(int isfail) {
		this.isfail = isfail;
	}

	public int getIssend() {
		return issend;
	}

	public void setIssend(int issend) {
		this.issend = issend;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getChattype() {
		return chattype;
	}

	public void setChattype(int chattype) {
		this.chattype = chattype;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	/**
	 * Older messages first.
	 */
	@Override
	public int compareTo(ChatEntity other) {
		// A missing date on either side counts as 0, so undated messages sort before dated ones.
		long mine = date == null ? 0 : date.getTime();
		long theirs = other.date == null ? 0 : other.date.getTime();
		// Compares the longs instead of subtracting them, so times far apart cannot overflow an
		// int: 0 against 5000000000 gives -1.
		return mine < theirs ? -1 : (mine == theirs ? 0 : 1);
	}
}
