package com.ixririo.videoplay.controller.order;

import java.util.List;

/**
 * The video play list's order: a cursor on the current item that next and back move; this base
 * order goes through the list once.
 */
public class Order<T> {
	protected List<T> mList;
	protected int mIndex;

	public Order(List<T> list, int curIndex) {
		mList = list;
		mIndex = curIndex;
	}

	/** Puts the cursor on this item; one that is not in the list leaves it where it is. */
	public void set(T item) {
		int index = mList.indexOf(item);
		if (index != -1) {
			mIndex = index;
		}
	}

	public T current() {
		return mIndex >= 0 && mIndex < mList.size() ? mList.get(mIndex) : null;
	}

	/** Moves to the next item and returns it, or null at the end. */
	public T next() {
		return mIndex + 1 < mList.size() ? mList.get(++mIndex) : null;
	}

	/** Moves to the previous item and returns it, or null at the start. */
	public T back() {
		return mIndex > 0 ? mList.get(--mIndex) : null;
	}

	public void clearPlayList() {
		mList.clear();
		mIndex = -1;
	}
}
