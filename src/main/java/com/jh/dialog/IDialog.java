/*
 * Two calls: showLoading with a message, and hideLoading to remove it.
 */
package com.jh.dialog;

/**
 * A screen's loading indicator, shown while a request runs.
 */
public interface IDialog {

	void showLoading(String message);

	void hideLoading();
}
