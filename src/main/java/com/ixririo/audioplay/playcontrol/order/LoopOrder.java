/*
 * Wraps the cursor of Order at both ends instead of returning null there.
 */
package com.ixririo.audioplay.playcontrol.order;

import java.util.List;

/** Goes round the play list: after the last item comes the first, before the first the last. */
public class LoopOrder<T> extends Order<T> {

	public LoopOrder(List<T> list, int curIndex) {
		super(list, curIndex);
	}

	@Override
	public T next() {
		if (mList.isEmpty()) {
			return null;
		}
		// With 3 items, index 2 goes to 0, and an index of -1 goes to 0.
		mIndex = (mIndex + 1) % mList.size();
		return get(mIndex);
	}

	@Override
	public T back() {
		if (mList.isEmpty()) {
			return null;
		}
		// Index 0, or -1 with no current item, wraps to the last item.
		mIndex = mIndex <= 0 ? mList.size() - 1 : mIndex - 1;
		return get(mIndex);
	}
}
