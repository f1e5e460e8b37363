/*
 * newsInfoDTOs starts empty and has no setter, so comments are added to the list that
 * getNewsInfoDTOs returns. ReturnNewsDTO passes a held instance back to
 * HttpRequestUtil.getNewsComments to fetch the next page.
 */
package com.jh.commercia.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a news item fetched so far: whether the fetch worked, the comments and how
 * many the item has in all.
 */
public class ReturnCommentsDTO {
	private boolean result;
	private List<ReturnCommentDTO> newsInfoDTOs = new ArrayList<ReturnCommentDTO>();
	private int commentCount;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public List<ReturnCommentDTO> getNewsInfoDTOs() {
		return newsInfoDTOs;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
