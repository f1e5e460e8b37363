/*
 * Lets other components customise the share text and reset the panel's content without depending
 * on its implementation.
 */
package com.jh.publicshareinterface.interfaces;

/**
 * The share panel as other components see it.
 */
public interface IshareView {

	/**
	 * Wraps a share's text around its short link, by the target's content id (2000/2001 QQ,
	 * WeChat and Yixin, 2002 Sina Weibo, 2003 the others).
	 */
	interface IShareShortUrlContent {
		/**
		 * The returned string becomes the text shared to the picked target, so the implementation
		 * chooses where shortUrl goes for each shareContentId.
		 */
		String getShareShortUrlContent(String shortUrl, String imageUrl, String title, String content,
				String message, String fromAppName, int shareContentId);
	}

	/**
	 * Registers the formatter that the panel calls for each share, replacing any earlier one.
	 */
	void setGetShortUrlContent(IShareShortUrlContent shortUrlContent);

	/**
	 * Forgets the content set to share.
	 */
	void clearTags();
}
