/*
 * Placer layout code uses this to refresh a widget-backed view and to match that view to its
 * widget by id.
 */
package com.jh.placerTemplate.placer;

/**
 * A view of the placer layout built from one widget.
 */
public interface INotifyData {

	/**
	 * Shows the widget's data.
	 */
	void notify$();

	String getWidgetID();
}
