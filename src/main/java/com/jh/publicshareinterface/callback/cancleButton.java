/*
 * The host implements this to react when the user dismisses the share panel.
 */
package com.jh.publicshareinterface.callback;

/**
 * Told that the share panel's cancel button was pressed.
 */
public interface cancleButton {
	void click();
}
