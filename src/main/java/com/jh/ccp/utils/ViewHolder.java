/*
 * Caches a row's child views by id in a SparseArray kept as the row's tag, so each id is searched
 * for once per row.
 */
package com.jh.ccp.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * The child views of a list row, looked up once and kept in the row's tag.
 */
public class ViewHolder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View row, int id) {
		// The row's tag must be empty or this cache; any other tag fails the cast.
		SparseArray<View> views = (SparseArray<View>) row.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			row.setTag(views);
		}
		View child = views.get(id);
		if (child == null) {
			child = row.findViewById(id);
			views.put(id, child);
		}
		return (T) child;
	}
}
