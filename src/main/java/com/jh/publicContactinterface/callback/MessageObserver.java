/*
 * Implemented by a screen that receives a list of parsed MessageBody objects and reports with its
 * return value whether it showed them.
 */
package com.jh.publicContactinterface.callback;

import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

/**
 * A screen that shows received chat messages; it returns true when it has shown them.
 */
public interface MessageObserver {
	boolean onMessage(List<MessageBody> messages);
}
