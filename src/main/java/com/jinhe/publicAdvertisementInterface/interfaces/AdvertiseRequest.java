/*
 * dto stays null until setDto is called, and any object type may be wrapped.
 */
package com.jinhe.publicAdvertisementInterface.interfaces;

/**
 * The ad service's request body: {"dto":{..}}.
 */
public class AdvertiseRequest {
	private Object dto;

	public void setDto(Object dto) {
		this.dto = dto;
	}
}
