/*
 * Keeps each owner's groups in the local database. A single group is inserted or overwritten by
 * owner and group id, a whole list can replace the owner's rows, and single fields can be patched.
 * values maps a GroupInfoDTO to a row and findGroup maps it back, so both must change together.
 * Like the other DAOs, it is a lazily built singleton on the application context that works
 * through BaseDao.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.ccp.bean.GroupInfoDTO;

import java.util.Date;
import java.util.List;

/**
 * The chat groups of each owner (table group_list).
 */
public class GroupDao {
	private static final String TABLE = "group_list";
	private static GroupDao instance;
	private final BaseDao dao;

	private GroupDao(Context context) {
		dao = new BaseDao(context);
	}

	public static synchronized GroupDao getInstance(Context context) {
		if (instance == null) {
			instance = new GroupDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Booleans are written as 1 or 0 and read back as == 1, and a null createTime is written as 0.
	 */
	private static ContentValues values(GroupInfoDTO group) {
		ContentValues v = new ContentValues();
		v.put("groupid", group.getGroupId());
		v.put("ownerid", group.getOwnerid());
		v.put("groupname", group.getGroupName());
		v.put("photourl", group.getPhotoUrl());
		v.put("managerid", group.getManagerid());
		v.put("createTime", group.getCreateTime() == null ? 0 : group.getCreateTime().getTime());
		v.put("members", group.getMembers());
		v.put("isNameVisible", group.isNameVisible() ? 1 : 0);
		v.put("maxMembers", group.getMaxMembers());
		v.put("invalid", group.isInvalid() ? 1 : 0);
		v.put("oftenUse", group.getOftenUse());
		v.put("count", group.getCount());
		return v;
	}

	public void addGroup(GroupInfoDTO group) {
		// An existing row is overwritten in full through updateGroup instead of a second row being
		// inserted, which keeps one row per owner and groupid.
		if (findGroup(group.getOwnerid(), group.getGroupId()) == null) {
			dao.insert(TABLE, null, values(group));
		} else {
			updateGroup(group);
		}
	}

	/**
	 * Replaces the owner's groups by the list.
	 */
	public void addGroupInfoAndClearTable(List<GroupInfoDTO> groups) {
		// An empty list deletes nothing, because the owner is taken from the first element. Every
		// entry must share that owner, since only that owner's rows are cleared.
		if (!groups.isEmpty()) {
			dao.delete(TABLE, "ownerid = ?", new String[] { groups.get(0).getOwnerid() });
		}
		// Rows are inserted directly with no lookup, because the owner's old rows were just
		// removed; duplicate ids within the list would each get their own row.
		for (GroupInfoDTO group : groups) {
			dao.insert(TABLE, null, values(group));
		}
	}

	public void updateGroup(GroupInfoDTO group) {
		// Every column is overwritten from the group's current values, including the two key
		// columns.
		dao.update(TABLE, values(group), "ownerid = ? and groupid = ?",
				new String[] { group.getOwnerid(), group.getGroupId() });
	}

	public void updateGroupName(String ownerid, String groupid, String name) {
		ContentValues v = new ContentValues();
		v.put("groupname", name);
		dao.update(TABLE, v, "ownerid = ? and groupid = ?", new String[] { ownerid, groupid });
	}

	public void updateGroupLimit(String ownerid, String groupid, int maxMembers) {
		ContentValues v = new ContentValues();
		v.put("maxMembers", maxMembers);
		dao.update(TABLE, v, "ownerid = ? and groupid = ?", new String[] { ownerid, groupid });
	}

	public GroupInfoDTO findGroup(String ownerid, String groupid) {
		Cursor c = dao.rawQuery("select * from " + TABLE + " where ownerid = ? and groupid = ?",
				new String[] { ownerid, groupid });
		try {
			// Returns null when the owner has no such group, which is the case addGroup tests for.
			if (!c.moveToFirst()) {
				return null;
			}
			GroupInfoDTO g = new GroupInfoDTO();
			g.setGroupId(c.getString(c.getColumnIndex("groupid")));
			g.setOwnerid(c.getString(c.getColumnIndex("ownerid")));
			g.setGroupName(c.getString(c.getColumnIndex("groupname")));
			g.setPhotoUrl(c.getString(c.getColumnIndex("photourl")));
			g.setManagerid(c.getString(c.getColumnIndex("managerid")));
			// A createTime stored as 0 for a null time comes back as new Date(0), never as null.
			g.setCreateTime(new Date(c.getLong(c.getColumnIndex("createTime"))));
			g.setMembers(c.getString(c.getColumnIndex("members")));
			// Any stored value other than 1 reads as false.
			g.setNameVisible(c.getInt(c.getColumnIndex("isNameVisible")) == 1);
			g.setMaxMembers(c.getInt(c.getColumnIndex("maxMembers")));
			g.setInvalid(c.getInt(c.getColumnIndex("invalid")) == 1);
			g.setOftenUse(c.getInt(c.getColumnIndex("oftenUse")));
			g.setCount(c.getInt(c.getColumnIndex("count")));
			return g;
		} finally {
			c.close();
		}
	}
}
