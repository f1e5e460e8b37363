/*
 * Holds the numbers the server uses for media types and list orders, and formats each kind of
 * count in the same way.
 */
package com.ixririo.publiccomponent.util;

/** A story's media types and list orders as the server numbers them, and the counts as shown. */
public class StoryUtil {
	public enum MediaType {
		all(-1), audio(0), video(1), text(2);

		private final int value;

		MediaType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * The server's SortBy, numbered as CategoryStorysDBService orders the kept lists: 4 publish time,
	 * 1 plays, 2 praises, 3 collects, 5 the name, 6 all counts together (also the category's own
	 * order), 8 downloads.
	 */
	public enum StorySortID {
		/**
		 * overall and defaultOrder share 6, so the number alone cannot tell them apart.
		 */
		submittime(4), overall(6), dowloadedcount(8), praisedcount(2), listenedcount(1), name(5), defaultOrder(6),
		collectedcount(3);

		private final int value;

		StorySortID(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * All five count helpers go through Helpers.getFormatedNumber, so every kind shows e.g. 25000
	 * as "2.5万".
	 */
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
