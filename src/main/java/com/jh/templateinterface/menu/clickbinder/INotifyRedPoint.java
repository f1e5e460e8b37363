/*
 * Two notifyPress overloads: one takes a menu entry's id, the other a RedPointEvent.
 */
package com.jh.templateinterface.menu.clickbinder;

import com.jh.templateinterface.event.RedPointEvent;

/**
 * Told which menu entry is pressed, by business, or of a red-point change.
 */
public interface INotifyRedPoint {

	void notifyPress(String id);

	void notifyPress(RedPointEvent e);
}
