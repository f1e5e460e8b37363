/*
 * Declares the one callback that screens registered with GroupMessageObserver implement.
 */
package com.jh.contact.group.callback;

import com.jh.contact.group.model.GroupNoticeMessage;

/**
 * A screen that lists group notices, told of each new one.
 */
public interface IGroupNoticeNotify {
	void groupNoticeNotify(GroupNoticeMessage message);
}
