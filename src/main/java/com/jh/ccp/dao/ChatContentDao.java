/*
 * Stores and reads chat messages in one table. Every query is scoped by owner id, and single rows
 * are addressed by owner plus message id. values and entity are the two mappings between a
 * ChatEntity and a row, so they must list the same columns, and an update rewrites every column
 * from the entity. The class is a lazily created singleton bound to the application context, and
 * all SQL goes through BaseDao with bound arguments.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.ccp.bean.ChatEntity;

import java.util.Date;
import java.util.List;

/**
 * The chat messages of each owner (table chat_content).
 */
public class ChatContentDao {
	private static final String TABLE = "chat_content";
	/**
	 * Created by the first getInstance call and reused after that for the life of the process.
	 */
	private static ChatContentDao instance;
	private final BaseDao dao;

	private ChatContentDao(Context context) {
		dao = new BaseDao(context);
	}

	public static synchronized ChatContentDao getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, so a passed Activity is
			// not held by the singleton.
			instance = new ChatContentDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Mirrors entity below column for column; a column added to one must be added to the other.
	 */
	private static ContentValues values(ChatEntity entity) {
		ContentValues v = new ContentValues();
		v.put("ownerid", entity.getOwnerid());
		v.put("chatid", entity.getChatid());
		v.put("fromid", entity.getFromid());
		v.put("name", entity.getName());
		v.put("url", entity.getUrl());
		v.put("content", entity.getContent());
		v.put("thumbnail", entity.getThumbnail());
		v.put("localpath", entity.getLocalpath());
		v.put("mesid", entity.getMessageid());
		v.put("duration", entity.getDuration());
		v.put("totalsize", entity.getTotalsize());
		v.put("progress", entity.getProgress());
		// A missing date is stored as 0, and so is a missing local date.
		v.put("date", entity.getDate() == null ? 0 : entity.getDate().getTime());
		v.put("localtime", entity.getLocalDate() == null ? 0 : entity.getLocalDate().getTime());
		v.put("isfail", entity.getIsfail());
		v.put("issend", entity.getIssend());
		v.put("isread", entity.getIsread());
		v.put("chattype", entity.getChattype());
		v.put("filetype", entity.getFiletype());
		return v;
	}

	private static ChatEntity entity(Cursor c) {
		ChatEntity e = new ChatEntity();
		// getColumnIndex returns -1 for an absent column, and reading index -1 throws, so any
		// query fed to this mapper must return all of these columns, as select * does.
		e.setOwnerid(c.getString(c.getColumnIndex("ownerid")));
		e.setChatid(c.getString(c.getColumnIndex("chatid")));
		e.setFromid(c.getString(c.getColumnIndex("fromid")));
		e.setName(c.getString(c.getColumnIndex("name")));
		e.setUrl(c.getString(c.getColumnIndex("url")));
		e.setContent(c.getString(c.getColumnIndex("content")));
		e.setThumbnail(c.getString(c.getColumnIndex("thumbnail")));
		e.setLocalpath(c.getString(c.getColumnIndex("localpath")));
		e.setMessageid(c.getString(c.getColumnIndex("mesid")));
		e.setDuration(c.getInt(c.getColumnIndex("duration")));
		e.setTotalsize(c.getLong(c.getColumnIndex("totalsize")));
		e.setProgress(c.getInt(c.getColumnIndex("progress")));
		// Dates are always rebuilt and never null: a stored 0 comes back as new Date(0).
		e.setDate(new Date(c.getLong(c.getColumnIndex("date"))));
		e.setLocalDate(new Date(c.getLong(c.getColumnIndex("localtime"))));
		e.setIsfail(c.getInt(c.getColumnIndex("isfail")));
		e.setIssend(c.getInt(c.getColumnIndex("issend")));
		e.setIsread(c.getInt(c.getColumnIndex("isread")));
		e.setChattype(c.getInt(c.getColumnIndex("chattype")));
		e.setFiletype(c.getInt(c.getColumnIndex("filetype")));
		return e;
	}

	public boolean addChatContent(ChatEntity entity) {
		// insert returns -1 on error, so false means no row was written. Nothing here checks first
		// whether the mesid already exists; isExistChat answers that separately.
		return dao.insert(TABLE, null, values(entity)) != -1;
	}

	/**
	 * Inserts one message at a time with no transaction, and the result of each insert is dropped.
	 */
	public void addChatContent(List<ChatEntity> entities) {
		for (ChatEntity entity : entities) {
			addChatContent(entity);
		}
	}

	/**
	 * Writes the message's new state (sent, failed, read, its file) over the stored one.
	 */
	public void updateChatContent(ChatEntity entity) {
		// Every column is overwritten, including ownerid and mesid, so the entity must be
		// complete; any field left null becomes NULL in the row.
		dao.update(TABLE, values(entity), "ownerid = ? and mesid = ?",
				new String[] { entity.getOwnerid(), entity.getMessageid() });
	}

	/**
	 * Marks the owner's messages still sending as failed (the socket has closed).
	 */
	public void updateAllMessageState(String ownerid) {
		ContentValues v = new ContentValues();
		v.put("isfail", 1);
		dao.update(TABLE, v, "ownerid = ? and isfail = 0", new String[] { ownerid });
	}

	public void deletChatContents(String ownerid) {
		dao.delete(TABLE, "ownerid = ?", new String[] { ownerid });
	}

	public void deletChatContents(String ownerid, String chatid) {
		dao.delete(TABLE, "ownerid = ? and chatid = ?", new String[] { ownerid, chatid });
	}

	public boolean isExistChat(String ownerid, String msgid) {
		// Only mesid is selected, because presence is all this method reports.
		Cursor c = dao.rawQuery("select mesid from " + TABLE + " where ownerid = ? and mesid = ?",
				new String[] { ownerid, msgid });
		try {
			// moveToFirst is true when at least one row matched, and the finally block closes the
			// cursor on every path.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public ChatEntity getChatEntityToMsgId(String ownerid, String msgid) {
		Cursor c = dao.rawQuery("select * from " + TABLE + " where ownerid = ? and mesid = ?",
				new String[] { ownerid, msgid });
		try {
			// Returns null when no row matches; if several rows match, the first one returned is
			// used.
			return c.moveToFirst() ? entity(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Renames a user in the messages that user sent.
	 */
	public void updateChatName(String fromid, String name) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		// This update is not scoped by owner, so the name changes in every owner's stored messages
		// from that sender.
		dao.update(TABLE, v, "fromid = ?", new String[] { fromid });
	}

	/**
	 * Whether the voice message that the user sent in the chat at that time has not been heard yet
	 * (a received message keeps isread 1 until it is played).
	 */
	public boolean findUReadAudio(String ownerid, String chatid, String fromid, long time) {
		// The date must equal time exactly, in the same millisecond value that values stored.
		Cursor c = dao.rawQuery("select mesid from " + TABLE
				+ " where ownerid = ? and chatid = ? and fromid = ? and date = ? and filetype = 1 and isread = 1",
				new String[] { ownerid, chatid, fromid, String.valueOf(time) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * The chat's messages, oldest first.
	 */
	public List<ChatEntity> getChatContents(String ownerid, String chatid) {
		List<ChatEntity> list = new java.util.ArrayList<ChatEntity>();
		// Ordering by date uses the stored millisecond value, and rows with equal dates have no
		// fixed order among themselves.
		Cursor c = dao.rawQuery("select * from " + TABLE + " where ownerid = ? and chatid = ? order by date",
				new String[] { ownerid, chatid });
		// moveToNext from the starting position visits every row, so an empty result gives an
		// empty list, never null.
		while (c.moveToNext()) {
			list.add(entity(c));
		}
		c.close();
		return list;
	}
}
