/*
 * Changes only what follows a finished item: auto returns the current item without moving the
 * cursor.
 */
package com.ixririo.audioplay.playcontrol.order;

import java.util.List;

/** Plays the current item again when it ends; next and back still go round the list. */
public class RepeatOrder<T> extends LoopOrder<T> {

	public RepeatOrder(List<T> list, int curIndex) {
		super(list, curIndex);
	}

	@Override
	public T auto() {
		return current();
	}
}
