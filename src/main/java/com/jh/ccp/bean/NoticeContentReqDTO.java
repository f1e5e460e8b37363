/*
 * Wraps one NoticeContentDTO and keeps the same object the setter receives, so later edits to it
 * show through.
 */
package com.jh.ccp.bean;

/**
 * The request that publishes a notice.
 */
public class NoticeContentReqDTO {
	private NoticeContentDTO cusNoticeDto;

	public NoticeContentDTO getCusNoticeDto() {
		return cusNoticeDto;
	}

	public void setCusNoticeDto(NoticeContentDTO cusNoticeDto) {
		this.cusNoticeDto = cusNoticeDto;
	}
}
