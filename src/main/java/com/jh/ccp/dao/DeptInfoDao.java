/*
 * Reads departments from the local database as DeptInfoDTO lists through one shared query method.
 * This class only reads and never writes.
 */
package com.jh.ccp.dao;

import android.content.Context;
import android.database.Cursor;

import com.jh.ccp.bean.DeptInfoDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The departments of the org (table dept).
 */
public class DeptInfoDao {
	private static DeptInfoDao instance;
	private final BaseDao dao;

	private DeptInfoDao(Context context) {
		dao = new BaseDao(context);
	}

	public static synchronized DeptInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new DeptInfoDao(context.getApplicationContext());
		}
		return instance;
	}

	public List<DeptInfoDTO> getDeptInfo() {
		// Has no ORDER BY, so rows come in whatever order SQLite returns them.
		return query("select * from dept", null);
	}

	/**
	 * The departments under a parent ("0" for the top ones).
	 */
	public List<DeptInfoDTO> getDeptInfo(String parentId) {
		return query("select * from dept where parent_id = ?", new String[] { parentId });
	}

	public String getDeptInfoName(String deptId) {
		List<DeptInfoDTO> list = query("select * from dept where deptId = ?", new String[] { deptId });
		// An unknown id yields an empty string rather than null, and when ids are duplicated the
		// first row wins.
		return list.isEmpty() ? "" : list.get(0).getDeptName();
	}

	/**
	 * Each call opens its own cursor and closes it after reading every row; an empty result gives
	 * an empty list.
	 */
	private List<DeptInfoDTO> query(String sql, String[] args) {
		List<DeptInfoDTO> list = new ArrayList<DeptInfoDTO>();
		Cursor c = dao.rawQuery(sql, args);
		while (c.moveToNext()) {
			DeptInfoDTO d = new DeptInfoDTO();
			d.setDeptId(c.getString(c.getColumnIndex("deptId")));
			d.setDeptName(c.getString(c.getColumnIndex("deptName")));
			d.setParentId(c.getString(c.getColumnIndex("parent_id")));
			// sort_number is read with getString, so it stays text on the DTO even if it was
			// stored as a number.
			d.setSortNumber(c.getString(c.getColumnIndex("sort_number")));
			list.add(d);
		}
		c.close();
		return list;
	}
}
