/*
 * Takes a list of message center packets for dispatch; the body is empty.
 */
package com.jh.ccp.org.message;

import com.jh.common.messagecenter.MessagePacket;

import java.util.List;

public class ApplyMessageHandler {

	public void dispatchMessage(List<MessagePacket> message) {

	}
}
