/*
 * Request wrapper whose single NoticePara is created eagerly, so getNoticepara never returns null
 * and callers fill it in place through its setters.
 */
package com.jh.ccp.bean;

/**
 * The request of a page of notices: {"noticepara":{..}}.
 */
public class NoticeListReqDTO {
	private NoticePara noticepara = new NoticePara();

	public NoticePara getNoticepara() {
		return noticepara;
	}

	/**
	 * Whose notices (the viewer, or the author of an album), and which page: pager 0 gives the
	 * notices before time, pager 1 those after it; count is the page's size.
	 */
	public static class NoticePara {
		/**
		 * All fields are write-only here and start at null or 0, so count stays 0 unless setCount
		 * is called.
		 */
		private String userId;
		private String authorId;
		private long time;
		private int noticePager;
		private int count;

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setAuthorId(String authorId) {
			this.authorId = authorId;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public void setNoticePager(int noticePager) {
			this.noticePager = noticePager;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
