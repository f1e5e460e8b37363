/*
 * A static catalogue of schema additions. Each entry pairs a table and a bare column name with the
 * full SQL fragment that goes after ADD COLUMN, and setNewColumns builds the fixed set of entries.
 */
package com.jh.ccp.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A column that a later version of ccp.db added to a table: the table, the column's name and its
 * definition after ADD COLUMN.
 */
public class UpdateTableColumn {
	private String table;
	/**
	 * This is the bare column name as it appears in the table's column list, for example
	 * "starMark".
	 */
	private String column;
	/**
	 * This is the full definition with its type, for example "starMark INTEGER", ready to follow
	 * ADD COLUMN.
	 */
	private String newColumn;

	public UpdateTableColumn(String table, String column, String newColumn) {
		this.table = table;
		this.column = column;
		this.newColumn = newColumn;
	}

	/**
	 * The columns added since the first versions of the database.
	 */
	public static List<UpdateTableColumn> setNewColumns(Context context) {
		// A new list is built on every call, so a caller may change it freely. Entries are grouped
		// by table, with userInfo first.
		List<UpdateTableColumn> list = new ArrayList<UpdateTableColumn>();
		list.add(new UpdateTableColumn("userInfo", "sortLetters", "sortLetters VARCHAR"));
		list.add(new UpdateTableColumn("userInfo", "pinYin", "pinYin VARCHAR"));
		list.add(new UpdateTableColumn("userInfo", "starMark", "starMark INTEGER"));
		list.add(new UpdateTableColumn("message_summary", "sceneType", "sceneType VARCHAR"));
		list.add(new UpdateTableColumn("message_summary", "chatTitle", "chatTitle VARCHAR"));
		list.add(new UpdateTableColumn("message_summary", "count", "count INTEGER"));
		list.add(new UpdateTableColumn("group_list", "oftenUse", "oftenUse INTEGER"));
		list.add(new UpdateTableColumn("noticemain", "isforeign", "isforeign INTEGER"));
		return list;
	}

	public String getTable() {
		return table;
	}

	public String getColumn() {
		return column;
	}

	public String getNewColumn() {
		return newColumn;
	}
}
