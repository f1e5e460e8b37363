/*
 * Implements MessageObserver by accepting every batch untouched and answering true.
 */
package com.jh.contact.util;

import com.jh.publicContactinterface.callback.MessageObserver;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

/**
 * The group messages that no open screen showed: they are stored already, so nothing is left to
 * do.
 */
public class DefaultSquareMsgObserver implements MessageObserver {

	@Override
	public boolean onMessage(List<MessageBody> messages) {
		return true;
	}
}
