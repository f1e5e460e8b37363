/*
 * Wraps a single NoticeCommentDTO; the setter keeps that same object, so later edits to it show
 * through.
 */
package com.jh.ccp.bean;

/**
 * The request that adds a comment.
 */
public class NoticeCommentReqDTO {
	private NoticeCommentDTO cusCommentDto;

	public NoticeCommentDTO getCusCommentDto() {
		return cusCommentDto;
	}

	public void setCusCommentDto(NoticeCommentDTO cusCommentDto) {
		this.cusCommentDto = cusCommentDto;
	}
}
