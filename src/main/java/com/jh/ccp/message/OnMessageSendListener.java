/*
 * Implemented by whatever shows a message's send state; update receives the changed entity.
 */
package com.jh.ccp.message;

import com.jh.ccp.bean.ChatEntity;

/**
 * Told when a sent message's state has changed.
 */
public interface OnMessageSendListener {
	void update(ChatEntity entity);
}
