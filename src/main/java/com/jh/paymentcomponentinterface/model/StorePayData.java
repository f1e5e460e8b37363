/*
 * Exposes one app id through a getter; the class never assigns it.
 */
package com.jh.paymentcomponentinterface.model;

/**
 * The payment data a store page hands over: the store's app.
 */
public class StorePayData {
	private String AppId;

	public String getAppId() {
		return AppId;
	}
}
