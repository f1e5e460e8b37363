/*
 * Stores a paper's columns in the part table and each column's news, as one JSON text, in
 * partnews, and builds PartListDTO and PartDTO back from them. insertPartList and
 * insertNewsIntoPart write independently of each other. getPartListDTO reads a paper's columns in
 * stored order and fills each one through getPartDTO on the same lock, which works because Java
 * locks are reentrant.
 */
package com.jh.commercia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.commercia.bean.PartDTO;
import com.jh.commercia.bean.PartListDTO;
import com.jh.commercia.bean.ReturnNewsDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each paper's columns and each column's news, so that the news home shows them before the
 * server answers.
 */
public class PartListDBHelper {
	private static PartListDBHelper instance = new PartListDBHelper();

	public static PartListDBHelper getInstance() {
		return instance;
	}

	/**
	 * Replaces the paper's columns by these, in this order; the news kept for a column stays.
	 */
	public synchronized void insertPartList(PartListDTO partList) {
		SQLiteDatabase db = NewsDBHelper.db();
		// Runs in one transaction, so no reader sees the paper with its columns deleted but not
		// yet written back. An exception skips setTransactionSuccessful, and endTransaction then
		// rolls back.
		db.beginTransaction();
		try {
			// Deleting first drops columns the new list no longer has. partnews rows are left
			// alone, so a column that returns gets its old news back.
			db.delete("part", "paperId = ?", new String[] { partList.getPaperId() });
			int idx = 0;
			for (PartDTO part : partList.getPartList()) {
				ContentValues values = new ContentValues();
				values.put("partId", part.getPartId());
				values.put("paperId", partList.getPaperId());
				values.put("partName", part.getPartName());
				// idx records the order: the third column gets 2, and getPartListDTO sorts by it.
				values.put("idx", idx++);
				// partId is the key, so a partId repeated in the list, or held by another paper,
				// keeps only its last row.
				db.replace("part", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void insertNewsIntoPart(List<ReturnNewsDTO> news, String partId) {
		ContentValues values = new ContentValues();
		values.put("partId", partId);
		// The whole list is stored as one JSON text, so every save rewrites the column's news in
		// full.
		values.put("news", GsonUtil.format(news));
		NewsDBHelper.db().replace("partnews", null, values);
	}

	/**
	 * The paper's columns with their kept news, or null when none is kept.
	 */
	public synchronized PartListDTO getPartListDTO(String paperId) {
		List<PartDTO> parts = new ArrayList<PartDTO>();
		Cursor c = NewsDBHelper.db().rawQuery("SELECT partId FROM part WHERE paperId = ? ORDER BY idx",
				new String[] { paperId });
		try {
			while (c.moveToNext()) {
				// Each column is read again by its id, so its name and news come from getPartDTO.
				parts.add(getPartDTO(c.getString(0)));
			}
		} finally {
			c.close();
		}
		// A paper with no kept columns is reported as null, not as an empty list.
		if (parts.isEmpty()) {
			return null;
		}
		PartListDTO partList = new PartListDTO();
		partList.setPaperId(paperId);
		partList.setPartList(parts);
		return partList;
	}

	/**
	 * The column with its kept news, or null when the column is not kept.
	 */
	public synchronized PartDTO getPartDTO(String partId) {
		// The LEFT JOIN keeps a column that has no kept news; its news value is then null.
		Cursor c = NewsDBHelper.db().rawQuery("SELECT p.partName, n.news FROM part p LEFT JOIN partnews n"
				+ " ON n.partId = p.partId WHERE p.partId = ?", new String[] { partId });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			PartDTO part = new PartDTO();
			part.setPartId(partId);
			part.setPartName(c.getString(0));
			// Without kept news the column keeps PartDTO's empty list rather than null.
			if (!c.isNull(1)) {
				part.setDefaultNews(GsonUtil.parseList(c.getString(1), ReturnNewsDTO.class));
			}
			return part;
		} finally {
			c.close();
		}
	}
}
