/*
 * Keeps one row per owner and chat in the message_summary table: the chat's last message, its
 * unread count, and its pin and send state. updateMessageSummary is the only method here that can
 * add a row. It updates by the (ownerid, chatid) pair and inserts only when no row matched, so the
 * pair acts as the row's key. The narrower update methods change a few columns of an existing row
 * and do nothing when it is missing. Readers turn rows into MessageSummary objects through
 * summary(Cursor), which reads the times stored as millisecond strings.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.ccp.bean.MessageSummary;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The conversations of each owner, one row a chat (table message_summary), newest first.
 */
public class SummaryDao {
	private static final String TABLE = "message_summary";
	/** The chat of the org's pushed messages. */
	public static final String COMPANY_CHAT_ID = "0z0z0z0z0z0z0z0z0zz0z0z0z";
	/**
	 * Made lazily by getInstance and built on the application context, not the caller's, so a
	 * passing Activity is not held for the life of the process.
	 */
	private static SummaryDao instance;
	private final BaseDao dao;

	private SummaryDao(Context context) {
		dao = new BaseDao(context);
	}

	/**
	 * synchronized so two threads calling it first cannot build two instances, each with its own
	 * BaseDao.
	 */
	public static synchronized SummaryDao getInstance(Context context) {
		if (instance == null) {
			instance = new SummaryDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Maps the row the cursor is already positioned on. Columns are looked up by name, so the
	 * query must return every column read here, as select * does.
	 */
	private static MessageSummary summary(Cursor c) {
		MessageSummary s = new MessageSummary();
		s.setOwnerid(c.getString(c.getColumnIndex("ownerid")));
		s.setChatid(c.getString(c.getColumnIndex("chatid")));
		s.setFromid(c.getString(c.getColumnIndex("fromid")));
		// toptime and date are read as text and go through parseLong, so a null or non-numeric
		// value becomes 0 (the epoch) instead of throwing.
		s.setTopDate(new Date(parseLong(c.getString(c.getColumnIndex("toptime")))));
		s.setMessageDate(new Date(parseLong(c.getString(c.getColumnIndex("date")))));
		s.setContent(c.getString(c.getColumnIndex("content")));
		s.setFiletype(c.getInt(c.getColumnIndex("filetype")));
		s.setChattype(c.getInt(c.getColumnIndex("chattype")));
		s.setIstop(c.getInt(c.getColumnIndex("istop")));
		s.setState(c.getInt(c.getColumnIndex("state")));
		s.setIsRead(c.getInt(c.getColumnIndex("isRead")));
		s.setSceneType(c.getString(c.getColumnIndex("sceneType")));
		s.setChatTitle(c.getString(c.getColumnIndex("chatTitle")));
		s.setCount(c.getInt(c.getColumnIndex("count")));
		return s;
	}

	/**
	 * Long.parseLong throws a RuntimeException for null, empty, non-numeric or out-of-range text,
	 * and each of these gives 0; e.g. "1500" gives 1500 and "abc" gives 0.
	 */
	private static long parseLong(String text) {
		try {
			return Long.parseLong(text);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * All chats of the owner, pinned ones first (istop descending), then by toptime descending
	 * within each group. Returns an empty list when the owner has none.
	 */
	public List<MessageSummary> findMessageSummarys(String ownerid) {
		List<MessageSummary> list = new ArrayList<MessageSummary>();
		Cursor c = dao.rawQuery("select * from " + TABLE + " where ownerid = ? order by istop desc, toptime desc",
				new String[] { ownerid });
		while (c.moveToNext()) {
			list.add(summary(c));
		}
		c.close();
		return list;
	}

	/**
	 * The unread count of a chat (0 when there is no such chat).
	 */
	public int findSummaryCount(String ownerid, String chatid) {
		// When moveToFirst is false there is no row and 0 is returned. The finally closes the
		// cursor on both paths.
		Cursor c = dao.rawQuery("select count from " + TABLE + " where ownerid = ? and chatid = ?",
				new String[] { ownerid, chatid });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * The unread count of each chat that has unread messages, by chat id.
	 */
	public HashMap<String, Integer> findUnReadSummary(String ownerid) {
		return unread("select chatid, count from " + TABLE + " where ownerid = ? and count > 0",
				new String[] { ownerid });
	}

	/**
	 * The same for the org's pushed messages only.
	 */
	public HashMap<String, Integer> findCompanyUnReadSummary(String ownerid) {
		// The same query narrowed to the company chat id, so the map holds only that key or is
		// empty.
		return unread("select chatid, count from " + TABLE + " where ownerid = ? and count > 0 and chatid = ?",
				new String[] { ownerid, COMPANY_CHAT_ID });
	}

	/**
	 * Expects column 0 to be the chat id and column 1 the count. A chat id read twice keeps the
	 * count of the last row read.
	 */
	private HashMap<String, Integer> unread(String sql, String[] args) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		Cursor c = dao.rawQuery(sql, args);
		while (c.moveToNext()) {
			map.put(c.getString(0), c.getInt(1));
		}
		c.close();
		return map;
	}

	/**
	 * Writes the chat's last message and unread count, adding the chat if it is new.
	 */
	public void updateMessageSummary(MessageSummary summary) {
		ContentValues v = new ContentValues();
		v.put("ownerid", summary.getOwnerid());
		v.put("chatid", summary.getChatid());
		v.put("fromid", summary.getFromid());
		// A missing date is written as the current time, so the row never gets a null toptime. For
		// example, a null top date written at time T sorts as if the chat were touched at T.
		v.put("toptime", String.valueOf(summary.getTopDate() == null ? System.currentTimeMillis()
				: summary.getTopDate().getTime()));
		v.put("date", String.valueOf(summary.getMessageDate() == null ? System.currentTimeMillis()
				: summary.getMessageDate().getTime()));
		v.put("content", summary.getContent());
		v.put("filetype", summary.getFiletype());
		v.put("chattype", summary.getChattype());
		v.put("state", summary.getState());
		// isRead is derived from count rather than taken from the summary, so here and in
		// updateMessageCount the two columns change together; e.g. count 3 writes isRead 1 and
		// count 0 writes 0.
		v.put("isRead", summary.getCount() > 0 ? 1 : 0);
		v.put("sceneType", summary.getSceneType());
		v.put("chatTitle", summary.getChatTitle());
		v.put("count", summary.getCount());
		// istop is not among the values, so an existing pin survives a new message. A new row gets
		// whatever the table gives a column left unset.
		String[] key = new String[] { summary.getOwnerid(), summary.getChatid() };
		// update returns the number of rows changed. A result of 0 means the chat has no row yet,
		// so the same values are inserted.
		if (dao.update(TABLE, v, "ownerid = ? and chatid = ?", key) == 0) {
			dao.insert(TABLE, null, v);
		}
	}

	/**
	 * Changes an existing row only; a chat with no row is not created.
	 */
	public void updateMessageCount(String ownerid, String chatid, int count) {
		ContentValues v = new ContentValues();
		v.put("count", count);
		v.put("isRead", count > 0 ? 1 : 0);
		dao.update(TABLE, v, "ownerid = ? and chatid = ?", new String[] { ownerid, chatid });
	}

	/**
	 * The send state of the chat's last message (0 sent, 1 failed).
	 */
	public void updateMessageState(String ownerid, String chatid, int state) {
		ContentValues v = new ContentValues();
		v.put("state", state);
		dao.update(TABLE, v, "ownerid = ? and chatid = ?", new String[] { ownerid, chatid });
	}

	/**
	 * Matches on chatid alone, so the title changes in every owner's row for that chat.
	 */
	public void updateMessageChatTitle(String chatid, String title) {
		ContentValues v = new ContentValues();
		v.put("chatTitle", title);
		dao.update(TABLE, v, "chatid = ?", new String[] { chatid });
	}

	/**
	 * Removes every chat row of the owner.
	 */
	public void deleteMessageSummary(String ownerid) {
		dao.delete(TABLE, "ownerid = ?", new String[] { ownerid });
	}

	public MessageSummary getMessageSummary(String ownerid, String chatid) {
		Cursor c = dao.rawQuery("select * from " + TABLE + " where ownerid = ? and chatid = ?",
				new String[] { ownerid, chatid });
		try {
			// Returns null when the owner has no row for this chat.
			return c.moveToFirst() ? summary(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Pins the chat or takes its pin off (the pin's time orders the pinned rows).
	 */
	public void updateTopState(MessageSummary summary) {
		ContentValues v = new ContentValues();
		v.put("istop", summary.getIstop());
		// With no top date the pin time becomes now, which also moves the chat within its pinned
		// or unpinned group.
		v.put("toptime", String.valueOf(summary.getTopDate() == null ? System.currentTimeMillis()
				: summary.getTopDate().getTime()));
		dao.update(TABLE, v, "ownerid = ? and chatid = ?", new String[] { summary.getOwnerid(), summary.getChatid() });
	}

	/**
	 * The chat has been read.
	 */
	public void updateIsReadSummary(MessageSummary summary) {
		// Reading a chat means setting its unread count to 0, which also writes isRead 0.
		updateMessageCount(summary.getOwnerid(), summary.getChatid(), 0);
	}

	/**
	 * The customer-service assistant's row counts no unread messages of its own: its
	 * conversations show what is new in the assistant's screen.
	 */
	public void updateNPCMessage(String ownerid, String chatid) {
		updateMessageCount(ownerid, chatid, 0);
	}

	/**
	 * Takes the chat off the list (its messages are deleted apart).
	 */
	public void deleteHeadChatMessageSummary(String ownerid, String chatid) {
		dao.delete(TABLE, "ownerid = ? and chatid = ?", new String[] { ownerid, chatid });
	}
}
