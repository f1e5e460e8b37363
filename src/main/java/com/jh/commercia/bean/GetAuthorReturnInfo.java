/*
 * Exposes the success flag and, inside Data, the author's user id; Message has no getter. getData
 * returns null when the answer held no Data.
 */
package com.jh.commercia.bean;

/**
 * Answer of the news service to the question of a news item's author.
 */
public class GetAuthorReturnInfo {
	private boolean IsSuccess;
	private String Message;
	private Author Data;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public Author getData() {
		return Data;
	}

	/**
	 * The author of the news item.
	 */
	public static class Author {
		private String UserId;

		public String getUserId() {
			return UserId;
		}
	}
}
