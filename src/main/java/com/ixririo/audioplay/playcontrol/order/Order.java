/*
 * Keeps a cursor index into a list it shares with its caller. next, back, auto and error move the
 * cursor and return the item there, and subclasses change only how it moves. An index of -1 means
 * there is no current item.
 */
package com.ixririo.audioplay.playcontrol.order;

import java.util.List;

/**
 * The play order over a play list: a cursor on the current item that next and back move. This
 * base order goes through the list once, from the first item to the last.
 */
public class Order<T> {
	protected List<T> mList;
	protected int mIndex;

	public Order(List<T> list, int curIndex) {
		mList = list;
		mIndex = curIndex;
	}

	/** Puts the cursor on this item; an item that is not in the list leaves it where it is. */
	public void set(T item) {
		int index = mList.indexOf(item);
		if (index != -1) {
			mIndex = index;
		}
	}

	public T current() {
		return get(mIndex);
	}

	/** Moves to the next item and returns it, or returns null at the end. */
	public T next() {
		// From -1 the first call gives item 0; with 3 items at index 2 it returns null and keeps
		// the index.
		return mIndex + 1 < mList.size() ? get(++mIndex) : null;
	}

	/** Moves to the previous item and returns it, or returns null at the start. */
	public T back() {
		return mIndex > 0 ? get(--mIndex) : null;
	}

	/** The item played when the current one has finished. */
	public T auto() {
		return next();
	}

	/** The item played when the current one could not be played, or null when none is left. */
	public T error() {
		return mIndex + 1 < mList.size() ? get(++mIndex) : null;
	}

	/**
	 * Empties the caller's list object itself, so every holder of that list sees it empty.
	 */
	public void clearPlayList() {
		mList.clear();
		mIndex = -1;
	}

	protected T get(int index) {
		// Out-of-range indexes, such as -1, give null instead of throwing.
		return index >= 0 && index < mList.size() ? mList.get(index) : null;
	}
}
