/*
 * Maps adapter items onto NumberPicker values 0 to count - 1, so the picker's value is the item
 * index.
 */
package com.ixririo.audioplay.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** A wheel that picks one of its adapter's items, over Android's number picker. */
public class WheelView extends NumberPicker {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		String[] texts = new String[adapter.getItemsCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = adapter.getItem(i);
		}
		// Clearing the old texts first keeps NumberPicker from checking a shorter earlier array
		// against the new range.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(texts.length - 1);
		setDisplayedValues(texts);
		// No wrapping: the last item does not lead back to the first.
		setWrapSelectorWheel(false);
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}
}
