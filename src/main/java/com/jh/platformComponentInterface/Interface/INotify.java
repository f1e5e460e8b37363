/*
 * Implemented by a view that redraws itself from the current message summaries, or switches to the
 * tab at position.
 */
package com.jh.platformComponentInterface.Interface;

/**
 * A view told when the message summaries have changed or a tab is to be shown.
 */
public interface INotify {
	void notifyView();

	void selectView(int position);
}
