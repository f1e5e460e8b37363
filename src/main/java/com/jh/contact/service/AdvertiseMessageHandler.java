/*
 * The return value tells the caller whether this handler dealt with the message.
 */
package com.jh.contact.service;

import com.jh.contact.domain.AdvertiseMessageDto;

/**
 * A screen that shows red-packet (precision-marketing) messages; it returns true when it has
 * handled one.
 */
public interface AdvertiseMessageHandler {
	boolean hasMessage(AdvertiseMessageDto dto);
}
