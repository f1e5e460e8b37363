package com.ixririo.publiccomponent.util;

/** A story's media types and list orders as the server numbers them, and the counts as shown. */
public class StoryUtil {
	public enum MediaType {
		all(-1), audio(0), video(1), text(4);

		private final int value;

		MediaType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/** The server's SortBy: 0 publish time; 6 the order set in the category. */
	public enum StorySortID {
		submittime(0), defaultOrder(6);

		private final int value;

		StorySortID(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public static String getPraiseCountStr(int count) {
		return Helpers.getFormatedNumber(count);
	}

	public static String getCollectCountStr(int count) {
		return Helpers.getFormatedNumber(count);
	}

	public static String getDownloadCountStr(int count) {
		return Helpers.getFormatedNumber(count);
	}

	public static String getShareCountStr(int count) {
		return Helpers.getFormatedNumber(count);
	}

	public static String getCommentCountStr(int count) {
		return Helpers.getFormatedNumber(count);
	}
}
