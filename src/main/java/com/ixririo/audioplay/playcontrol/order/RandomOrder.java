/*
 * Moves the cursor at random to an item other than the current one; back does the same as next.
 */
package com.ixririo.audioplay.playcontrol.order;

import java.util.List;
import java.util.Random;

/** Picks another item of the play list at random each time. */
public class RandomOrder<T> extends Order<T> {
	private final Random mRandom = new Random();

	public RandomOrder(List<T> list, int curIndex) {
		super(list, curIndex);
	}

	@Override
	public T next() {
		if (mList.isEmpty()) {
			return null;
		}
		if (mList.size() > 1) {
			// Drawing from size - 1 values and shifting those at or above the current index skips
			// that index: with 4 items at index 1, a draw of 0 stays 0, 1 becomes 2 and 2 becomes
			// 3.
			int index = mRandom.nextInt(mList.size() - 1);
			mIndex = index >= mIndex && mIndex >= 0 ? index + 1 : index;
		} else {
			mIndex = 0;
		}
		return get(mIndex);
	}

	@Override
	public T back() {
		return next();
	}
}
