/*
 * Compares two rows by pinned state, then by pin time among pinned rows, then by message date,
 * each newest first; a null time counts as 0 and so sorts last.
 */
package com.jh.contact.util;

import com.jh.contact.domain.NewlyContactsDto;

import java.util.Comparator;

/**
 * Order of the message lists: pinned rows first (the latest pinned on top), then the newest
 * conversation first.
 */
public class SessionsComparator implements Comparator<NewlyContactsDto> {

	@Override
	public int compare(NewlyContactsDto a, NewlyContactsDto b) {
		if (a.isTop() != b.isTop()) {
			return a.isTop() ? -1 : 1;
		}
		if (a.isTop()) {
			int byTop = compareTime(a.getTopTime() == null ? 0 : a.getTopTime().getTime(),
					b.getTopTime() == null ? 0 : b.getTopTime().getTime());
			if (byTop != 0) {
				return byTop;
			}
		}
		return compareTime(a.getDate() == null ? 0 : a.getDate().getTime(), b.getDate() == null ? 0 : b.getDate().getTime());
	}

	private static int compareTime(long a, long b) {
		// Reversed order: a=5 and b=3 give -1, so the later time comes first.
		return a > b ? -1 : (a == b ? 0 : 1);
	}
}
