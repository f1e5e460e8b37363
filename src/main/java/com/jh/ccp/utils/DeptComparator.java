/*
 * Sorts users by their sort letters, with a missing letter read as "#" and every "#" user placed
 * after the lettered ones, then by pinyin to break ties.
 */
package com.jh.ccp.utils;

import com.jh.ccp.bean.UserInfoDTO;

import java.util.Comparator;

/**
 * Orders users by the letters of their names ('#' last).
 */
public class DeptComparator implements Comparator<UserInfoDTO> {
	@Override
	public int compare(UserInfoDTO a, UserInfoDTO b) {
		String x = a.getSortLetters() == null ? "#" : a.getSortLetters();
		String y = b.getSortLetters() == null ? "#" : b.getSortLetters();
		// True only when exactly one side is "#"; two "#" users fall through to the normal
		// comparison.
		if (x.equals("#") != y.equals("#")) {
			return x.equals("#") ? 1 : -1;
		}
		int c = x.compareTo(y);
		if (c != 0) {
			return c;
		}
		String p = a.getPinYin() == null ? "" : a.getPinYin();
		String q = b.getPinYin() == null ? "" : b.getPinYin();
		return p.compareTo(q);
	}
}
