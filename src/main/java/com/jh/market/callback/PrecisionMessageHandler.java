/*
 * Gives one eagerly created, process-wide precision-marketing message controller through
 * getInstance.
 */
package com.jh.market.callback;

import com.jh.contact.service.MessageControler;

/**
 * Hands the messages of the precision-marketing scene to the screens that list them.
 */
public class PrecisionMessageHandler extends MessageControler {
	private static final PrecisionMessageHandler instance = new PrecisionMessageHandler();

	public static PrecisionMessageHandler getInstance() {
		return instance;
	}
}
