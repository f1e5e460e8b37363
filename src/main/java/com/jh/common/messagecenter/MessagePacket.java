/*
 * Wraps the list parsed from a PUSH packet; the list is stored as given, with no copy and no null
 * check.
 */
package com.jh.common.messagecenter;

import java.util.List;

/**
 * The messages that one push of the message center carries.
 */
public class MessagePacket {
	private List<JHMessage> messages;

	public MessagePacket(List<JHMessage> messages) {
		this.messages = messages;
	}

	public List<JHMessage> getMessages() {
		return messages;
	}
}
