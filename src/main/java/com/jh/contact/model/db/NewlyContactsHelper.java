package com.jh.contact.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.group.model.GroupNoticeMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The newlycontacts table: the last message of each conversation of the logged-in user, one row a
 * conversation (a square or group by its id, anyone else by user, scene and status).
 */
public class NewlyContactsHelper extends ContactBaseHelper {
	private static final String TABLE = "newlycontacts";
	private static final String AD_SCENE = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";
	private static final String GROUP_NOTICE = "group_notice_message";
	private static NewlyContactsHelper instance;

	private NewlyContactsHelper() {
		super(AppSystem.getInstance().getContext());
	}

	public static synchronized NewlyContactsHelper getInstance() {
		if (instance == null) {
			instance = new NewlyContactsHelper();
		}
		return instance;
	}

	/**
	 * Keeps a message as the last one of its conversation; one not read yet adds to the
	 * conversation's unread count.
	 */
	public synchronized void insert(ChatMsgEntity entity) {
		ContactDTO contact = entity.getContactDTO();
		NewlyContactsDto dto = new NewlyContactsDto();
		dto.setLoginUserId(entity.getUserid());
		dto.setOthersideuserid(contact == null ? null : contact.getUserid());
		dto.setName(contact == null ? null : contact.getName());
		dto.setHeadsculpture(contact == null ? null : contact.getUrl());
		dto.setUserAppId(contact == null ? null : contact.getUserAppId());
		dto.setMsgId(entity.getMsgid());
		dto.setMsgContent(entity.getMessage());
		dto.setImg(entity.getImg());
		dto.setUrl(entity.getUrl());
		if (entity.getType() == 2) {
			dto.setSound(String.valueOf(entity.getSoundTime()));
		}
		dto.setMsgType(entity.getType());
		dto.setSceneType(entity.getSceneType());
		dto.setDate(entity.getDate());
		dto.setRead(entity.isRead());
		dto.setUserStatus(entity.getUserStatus());
		dto.setSquareId(entity.getSquareId());
		dto.setSquareAppId(entity.getSquareAppId());
		dto.setSquareName(entity.getSquareName());
		save(dto);
	}

	public synchronized void insertGroupNoticeMessage(GroupNoticeMessage message) {
		save(groupMessage2NewlyContactsDTO(message));
	}

	public NewlyContactsDto groupMessage2NewlyContactsDTO(GroupNoticeMessage message) {
		NewlyContactsDto dto = new NewlyContactsDto();
		dto.setLoginUserId(message.getOwnerId());
		dto.setOthersideuserid(GROUP_NOTICE);
		dto.setName("群通知");
		dto.setMsgId(message.getMessageId());
		dto.setMsgContent(message.getContent());
		dto.setMsgType(message.getMessageType());
		dto.setSceneType(GROUP_NOTICE);
		dto.setDate(message.getMessageTime());
		dto.setRead(false);
		return dto;
	}

	private void save(NewlyContactsDto dto) {
		SQLiteDatabase db = getWritableDatabase();
		String[] key = key(dto);
		int notRead = 0;
		boolean top = false;
		long topTime = 0;
		Cursor cursor = db.query(TABLE, null, key[0], args(key), null, null, null);
		try {
			if (cursor.moveToFirst()) {
				notRead = cursor.getInt(cursor.getColumnIndex("not_read_count"));
				top = cursor.getInt(cursor.getColumnIndex("is_top")) == 1;
				topTime = cursor.getLong(cursor.getColumnIndex("top_time"));
			}
		} finally {
			cursor.close();
		}
		db.delete(TABLE, key[0], args(key));
		ContentValues values = new ContentValues();
		values.put("logined_userid", dto.getLoginUserId());
		values.put("from_id", dto.getOthersideuserid());
		values.put("msg_id", dto.getMsgId());
		values.put("head_url", dto.getHeadsculpture());
		values.put("user_name", dto.getName());
		values.put("img", dto.getImg());
		values.put("url", dto.getUrl());
		values.put("msg_content", dto.getMsgContent());
		values.put("sound", dto.getSound());
		values.put("isread", dto.isRead() ? 1 : 0);
		values.put("type", dto.getType());
		values.put("msg_type", dto.getMsgType());
		values.put("scene_type", dto.getSceneType());
		values.put("chat_date", String.valueOf(dto.getDate() == null ? System.currentTimeMillis() : dto.getDate().getTime()));
		values.put("is_top", top ? 1 : 0);
		values.put("top_time", topTime);
		values.put("not_read_count", dto.isRead() ? 0 : notRead + 1);
		values.put("square_id", dto.getSquareId());
		values.put("square_appid", dto.getSquareAppId());
		values.put("square_name", dto.getSquareName());
		values.put("user_app_id", dto.getUserAppId());
		values.put("user_status", dto.getUserStatus());
		db.insert(TABLE, null, values);
	}

	/** The where clause that picks a conversation's row, and its arguments after the first. */
	private static String[] key(NewlyContactsDto dto) {
		if (!TextUtils.isEmpty(dto.getSquareId())) {
			return new String[] { "logined_userid = ? and square_id = ?", dto.getLoginUserId(), dto.getSquareId() };
		}
		return new String[] { "logined_userid = ? and from_id = ? and scene_type = ? and ifnull(square_id, '') = ''",
				dto.getLoginUserId(), String.valueOf(dto.getOthersideuserid()), String.valueOf(dto.getSceneType()) };
	}

	private static String[] args(String[] key) {
		String[] args = new String[key.length - 1];
		System.arraycopy(key, 1, args, 0, args.length);
		return args;
	}

	public synchronized void updateRead(NewlyContactsDto dto) {
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		values.put("not_read_count", 0);
		String[] key = key(dto);
		getWritableDatabase().update(TABLE, values, key[0], args(key));
	}

	public synchronized void updateIsTop(NewlyContactsDto dto) {
		ContentValues values = new ContentValues();
		values.put("is_top", dto.isTop() ? 1 : 0);
		values.put("top_time", dto.isTop() && dto.getTopTime() != null ? dto.getTopTime().getTime() : 0);
		String[] key = key(dto);
		getWritableDatabase().update(TABLE, values, key[0], args(key));
	}

	/**
	 * After a conversation's messages were deleted: its row stays, with no last message.
	 */
	public synchronized void updateAdviewsList(NewlyContactsDto dto) {
		ContentValues values = new ContentValues();
		values.put("msg_content", "");
		values.put("img", "");
		values.put("sound", "");
		values.put("isread", 1);
		values.put("not_read_count", 0);
		String[] key = key(dto);
		getWritableDatabase().update(TABLE, values, key[0], args(key));
	}

	/**
	 * Red-packet messages that came while the user was anonymous become the logged-in user's.
	 */
	public synchronized void updateAnonymousADData(String loginUserId) {
		String anonymous = SharedPreferencesUtil.getInstance().getAnonymousUserId();
		if (TextUtils.isEmpty(anonymous) || anonymous.equals(loginUserId)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("logined_userid", loginUserId);
		getWritableDatabase().update(TABLE, values, "logined_userid = ? and scene_type = ?",
				new String[] { anonymous, AD_SCENE });
	}

	/**
	 * The user's unread messages, over all conversations.
	 */
	public synchronized int queryNotReadCount(String loginUserId) {
		Cursor c = getReadableDatabase().rawQuery("select sum(not_read_count) from " + TABLE
				+ " where logined_userid = ?", new String[] { String.valueOf(loginUserId) });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized List<NewlyContactsDto> query(String loginUserId, String sceneType, int userStatus) {
		return query("logined_userid = ? and scene_type = ? and user_status = ?",
				new String[] { loginUserId, sceneType, String.valueOf(userStatus) }, null);
	}

	public synchronized NewlyContactsDto queryLast(String loginUserId, String sceneType, int userStatus) {
		List<NewlyContactsDto> list = query("logined_userid = ? and scene_type = ? and user_status = ?",
				new String[] { loginUserId, sceneType, String.valueOf(userStatus) }, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public NewlyContactsDto queryLastAdviews(String loginUserId, String sceneType, int userStatus) {
		return queryLast(loginUserId, sceneType, userStatus);
	}

	/**
	 * The newest conversation of the user, whatever its scene.
	 */
	public synchronized NewlyContactsDto queryLast(String loginUserId) {
		List<NewlyContactsDto> list = query("logined_userid = ?", new String[] { loginUserId }, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The squares' conversations (self-built groups are queried by their scene).
	 */
	public synchronized List<NewlyContactsDto> querySquareNewlyContacts(String loginUserId) {
		return query("logined_userid = ? and ifnull(square_id, '') != '' and scene_type != ?",
				new String[] { loginUserId, "group_self_build_message" }, null);
	}

	/**
	 * The user's conversations with customer service (status 1: the other side serves a scene).
	 */
	public synchronized List<NewlyContactsDto> queryCS(String loginUserId) {
		return query("logined_userid = ? and ifnull(user_status, 0) = 1 and scene_type != ?",
				new String[] { loginUserId, AD_SCENE }, null);
	}

	public synchronized void delete(String loginUserId, String userAppId, int userStatus, String sceneType) {
		getWritableDatabase().delete(TABLE,
				"logined_userid = ? and ifnull(user_app_id, '') = ? and user_status = ? and scene_type = ?",
				new String[] { loginUserId, userAppId == null ? "" : userAppId, String.valueOf(userStatus), sceneType });
	}

	public synchronized void deleteContact(String loginUserId, String fromId, String sceneType, int userStatus) {
		getWritableDatabase().delete(TABLE,
				"logined_userid = ? and from_id = ? and scene_type = ? and user_status = ?",
				new String[] { loginUserId, fromId, String.valueOf(sceneType), String.valueOf(userStatus) });
	}

	public synchronized void deleteAllAdData(String loginUserId, int userStatus) {
		getWritableDatabase().delete(TABLE, "logined_userid = ? and scene_type = ? and user_status = ?",
				new String[] { loginUserId, AD_SCENE, String.valueOf(userStatus) });
	}

	public synchronized void deleteSquareData(String loginUserId, String squareId) {
		getWritableDatabase().delete(TABLE, "logined_userid = ? and square_id = ?",
				new String[] { loginUserId, squareId });
	}

	public synchronized void deleteGroupNoticeMessage() {
		getWritableDatabase().delete(TABLE, "scene_type = ?", new String[] { GROUP_NOTICE });
	}

	public synchronized void clearDB(String loginUserId) {
		getWritableDatabase().delete(TABLE, "logined_userid = ?", new String[] { loginUserId });
	}

	private List<NewlyContactsDto> query(String where, String[] args, String limit) {
		List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>();
		Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null,
				"cast(chat_date as integer) desc", limit);
		try {
			while (c.moveToNext()) {
				NewlyContactsDto dto = new NewlyContactsDto();
				dto.setLoginUserId(c.getString(c.getColumnIndex("logined_userid")));
				dto.setOthersideuserid(c.getString(c.getColumnIndex("from_id")));
				dto.setMsgId(c.getString(c.getColumnIndex("msg_id")));
				dto.setHeadsculpture(c.getString(c.getColumnIndex("head_url")));
				dto.setName(c.getString(c.getColumnIndex("user_name")));
				dto.setImg(c.getString(c.getColumnIndex("img")));
				dto.setUrl(c.getString(c.getColumnIndex("url")));
				dto.setMsgContent(c.getString(c.getColumnIndex("msg_content")));
				dto.setSound(c.getString(c.getColumnIndex("sound")));
				dto.setRead(c.getInt(c.getColumnIndex("isread")) == 1);
				dto.setType(c.getInt(c.getColumnIndex("type")));
				dto.setMsgType(c.getInt(c.getColumnIndex("msg_type")));
				dto.setSceneType(c.getString(c.getColumnIndex("scene_type")));
				dto.setDate(new Date(Long.parseLong(c.getString(c.getColumnIndex("chat_date")))));
				dto.setTop(c.getInt(c.getColumnIndex("is_top")) == 1);
				long topTime = c.getLong(c.getColumnIndex("top_time"));
				dto.setTopTime(topTime > 0 ? new Date(topTime) : null);
				dto.setNotReadCount(c.getInt(c.getColumnIndex("not_read_count")));
				dto.setSquareId(c.getString(c.getColumnIndex("square_id")));
				dto.setSquareAppId(c.getString(c.getColumnIndex("square_appid")));
				dto.setSquareName(c.getString(c.getColumnIndex("square_name")));
				dto.setUserAppId(c.getString(c.getColumnIndex("user_app_id")));
				dto.setUserStatus(c.getInt(c.getColumnIndex("user_status")));
				list.add(dto);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
