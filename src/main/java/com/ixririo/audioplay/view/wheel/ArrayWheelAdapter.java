/*
 * Wraps an array so WheelView can read its size and each item's text.
 */
package com.ixririo.audioplay.view.wheel;

/** The items of a WheelView, shown as their text. */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		// String.valueOf turns a null item into the text "null".
		return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
	}
}
