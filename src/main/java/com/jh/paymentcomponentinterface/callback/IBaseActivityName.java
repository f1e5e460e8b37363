/*
 * Declares, as an interface constant, the fully qualified class name of the screen to fall back
 * to.
 */
package com.jh.paymentcomponentinterface.callback;

/**
 * The screen the app goes back to when a payment page was its last screen.
 */
public interface IBaseActivityName {
	String baseName = "com.jh.startpage.activity.InitAcitivity";
}
