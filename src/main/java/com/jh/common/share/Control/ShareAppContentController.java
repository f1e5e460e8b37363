/*
 * Builds every variant at each call, so the caller picks a text by content id. For example, url
 * "u", title "T", content "C" and app "A" give "#A# T C u" for 2002 and "T\nC u" for 2003.
 */
package com.jh.common.share.Control;

import java.util.HashMap;

/**
 * The text of a share for each kind of target, by content id: 2000 and 2001 (QQ, WeChat, Yixin:
 * the text alone, the link goes beside it), 2002 (Sina Weibo: topic, title, text and link) and
 * 2003 (the others: title, text and link).
 */
public class ShareAppContentController {

	public HashMap<Integer, String> getShareContentForNews(String url, String title, String content,
			String message, String fromAppName) {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(2000, content);
		map.put(2001, content);
		map.put(2002, "#" + fromAppName + "# " + title + " " + content + " " + url);
		map.put(2003, title + "\n" + content + " " + url);
		return map;
	}
}
