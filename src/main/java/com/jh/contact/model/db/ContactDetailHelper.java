package com.jh.contact.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.publicContactinterface.model.MessageContent;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The contactdetail table: every chat message of the logged-in user, keyed by its msgid.
 */
public class ContactDetailHelper extends ContactBaseHelper {
	private static final String TABLE = "contactdetail";
	private static final String AD_SCENE = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";
	private static ContactDetailHelper instance;

	private ContactDetailHelper() {
		super(AppSystem.getInstance().getContext());
	}

	public static synchronized ContactDetailHelper getInstance() {
		if (instance == null) {
			instance = new ContactDetailHelper();
		}
		return instance;
	}

	public synchronized void insert(ChatMsgEntity entity) {
		ContactDTO contact = entity.getContactDTO();
		ContentValues values = new ContentValues();
		values.put("logined_userid", entity.getUserid());
		values.put("from_id", contact == null ? null : contact.getUserid());
		values.put("user_name", contact == null ? null : contact.getName());
		values.put("head_url", contact == null ? null : contact.getUrl());
		values.put("user_app_id", contact == null ? null : contact.getUserAppId());
		values.put("chat_date", String.valueOf(entity.getDate() == null ? System.currentTimeMillis() : entity.getDate().getTime()));
		values.put("message", entity.getMessage());
		values.put("type", entity.getType());
		values.put("is_read", entity.isRead() ? 1 : 0);
		values.put("sound_time", entity.getSoundTime());
		values.put("is_commeg", entity.getComMeg());
		values.put("img", entity.getImg());
		values.put("ad_url", entity.getUrl());
		values.put("message_type", entity.getMessageType());
		values.put("localPath", entity.getLocalPath());
		values.put("msgid", entity.getMsgid());
		values.put("scene_type", entity.getSceneType());
		values.put("isourself", entity.isOurSelf() ? 1 : 0);
		values.put("square_id", entity.getSquareId());
		values.put("square_appid", entity.getSquareAppId());
		values.put("square_name", entity.getSquareName());
		values.put("user_status", entity.getUserStatus());
		values.put("content", entity.getContent() == null ? null : GsonUtil.format(entity.getContent()));
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE, "logined_userid = ? and msgid = ?", new String[] { entity.getUserid(), entity.getMsgid() });
		db.insert(TABLE, null, values);
	}

	/**
	 * The newest messages of a scene with users of an app (and status), before a date when one is
	 * given; newest first.
	 */
	public List<ChatMsgEntity> queryChatMsg(String loginUserId, String userAppId, int userStatus,
			String sceneType, Date before, int count) {
		return queryChatMsg(loginUserId, "", userAppId, userStatus, sceneType, before, count);
	}

	/**
	 * The same, of one conversation: the other side's messages and the ones sent to it (fromId ""
	 * for any side).
	 */
	public synchronized List<ChatMsgEntity> queryChatMsg(String loginUserId, String fromId, String userAppId,
			int userStatus, String sceneType, Date before, int count) {
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		Cursor c = getReadableDatabase().query(TABLE, null,
				"logined_userid = ? and ifnull(user_app_id, '') = ? and user_status = ? and scene_type = ?"
						+ " and cast(chat_date as integer) < ? and (? = '' or from_id = ?)",
				new String[] { loginUserId, userAppId == null ? "" : userAppId, String.valueOf(userStatus), sceneType,
						String.valueOf(before == null ? Long.MAX_VALUE : before.getTime()), fromId, fromId },
				null, null, "cast(chat_date as integer) desc", String.valueOf(count));
		try {
			while (c.moveToNext()) {
				ContactDTO contact = new ContactDTO();
				contact.setUserid(c.getString(c.getColumnIndex("from_id")));
				contact.setName(c.getString(c.getColumnIndex("user_name")));
				contact.setUrl(c.getString(c.getColumnIndex("head_url")));
				contact.setUserAppId(c.getString(c.getColumnIndex("user_app_id")));
				contact.setSceneType(sceneType);
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setContactDTO(contact);
				entity.setUserid(loginUserId);
				entity.setMsgid(c.getString(c.getColumnIndex("msgid")));
				entity.setDate(new Date(Long.parseLong(c.getString(c.getColumnIndex("chat_date")))));
				entity.setMessage(c.getString(c.getColumnIndex("message")));
				entity.setType(c.getInt(c.getColumnIndex("type")));
				entity.setRead(c.getInt(c.getColumnIndex("is_read")) == 1);
				entity.setSoundTime(c.getInt(c.getColumnIndex("sound_time")));
				entity.setComMeg(c.getInt(c.getColumnIndex("is_commeg")));
				entity.setImg(c.getString(c.getColumnIndex("img")));
				entity.setUrl(c.getString(c.getColumnIndex("ad_url")));
				entity.setLocalPath(c.getString(c.getColumnIndex("localPath")));
				entity.setSceneType(sceneType);
				entity.setOurSelf(c.getInt(c.getColumnIndex("isourself")) == 1);
				entity.setUserStatus(userStatus);
				entity.setMessageType(c.getInt(c.getColumnIndex("message_type")));
				entity.setSquareId(c.getString(c.getColumnIndex("square_id")));
				entity.setSquareAppId(c.getString(c.getColumnIndex("square_appid")));
				entity.setSquareName(c.getString(c.getColumnIndex("square_name")));
				String content = c.getString(c.getColumnIndex("content"));
				entity.setContent(content == null ? null : GsonUtil.parseMessage(content, MessageContent.class));
				list.add(entity);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Drops from the list the messages that are stored already.
	 */
	public synchronized void removeRepeatMsg(List<MessageBody> bodies) {
		Iterator<MessageBody> it = bodies.iterator();
		while (it.hasNext()) {
			Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "msgid" }, "msgid = ?",
					new String[] { String.valueOf(it.next().getMsgId()) }, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					it.remove();
				}
			} finally {
				cursor.close();
			}
		}
	}

	private void updateMessage(ChatMsgEntity entity, ContentValues values) {
		getWritableDatabase().update(TABLE, values, "logined_userid = ? and msgid = ?",
				new String[] { entity.getUserid(), entity.getMsgid() });
	}

	public synchronized void updateIsCommegState(ChatMsgEntity entity) {
		ContentValues values = new ContentValues();
		values.put("is_commeg", entity.getComMeg());
		updateMessage(entity, values);
	}

	public synchronized void updateRead(ChatMsgEntity entity) {
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		updateMessage(entity, values);
	}

	public synchronized void updateSoundPath(ChatMsgEntity entity) {
		ContentValues values = new ContentValues();
		values.put("message", entity.getMessage());
		updateMessage(entity, values);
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

	public synchronized void delete(String loginUserId, String userAppId, String sceneType, int userStatus) {
		getWritableDatabase().delete(TABLE,
				"logined_userid = ? and ifnull(user_app_id, '') = ? and scene_type = ? and user_status = ?",
				new String[] { loginUserId, userAppId == null ? "" : userAppId, sceneType, String.valueOf(userStatus) });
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

	public synchronized void clearDB(String loginUserId) {
		getWritableDatabase().delete(TABLE, "logined_userid = ?", new String[] { loginUserId });
	}
}
