/*
 * Implements both handleMessage forms as no-ops, so subclasses override only what they need.
 */
package com.jh.common.messagecenter;

/**
 * A message handler that ignores everything; handlers override what they take.
 */
public class DefaultMessageHandler implements IMessageHandler {
	@Override
	public void handleMessage(MessagePacket message) {
	}

	@Override
	public void handleMessage(long packId) {
	}
}
