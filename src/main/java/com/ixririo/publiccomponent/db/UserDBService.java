/*
 * Stores the local user's profile in the User table of the shared SQLite database and maps rows to
 * and from UserInfo. Reads go through getUserInfoFromCursor and writes through getContentVaules,
 * so both must stay in step with UserColumns and tableCreate. Writes replace a user by deleting
 * any row with that userId before inserting, which keeps one row per id. At login,
 * synAnonymityUserToLoginUser hands an anonymous account's data to the login account in several
 * other services, and clearCacheData removes other accounts of the same kind. The static
 * tableCreate, tableDelete and tableUpdate build and migrate the schema.
 */
package com.ixririo.publiccomponent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;

import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *个人信息表数据操作
 */
public class UserDBService {
	/**
	 * 用户信息表
	 */
	public static final String TABLE_USER = "User";

	/**
	 * Writable handle opened once in the constructor and shared by every instance method; only the
	 * query methods are synchronized on this instance, the writes are not.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept so synAnonymityUserToLoginUser can build the other database services it calls.
	 */
	private Context mContext;

	public UserDBService(Context context) {
		mContext=context;
		// BBSDatabase supplies the helper, and the database opened here is held for the instance's
		// whole lifetime.
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}


	/**
	 * 查询用户信息，
	 */
	public synchronized UserInfo queryUserInfo(String userId) {
		Cursor cursor = null;
		UserInfo user = null;
		try {

			StringBuffer condition = new StringBuffer();
			condition.append(UserColumns.USERID);
			condition.append("=?");
			// The userId is bound as a selection argument, not appended to the SQL, so its text is
			// matched literally.
			cursor = db.query(TABLE_USER, null, condition.toString(), new String[]{userId}, null, null, null);

			// Only the first matching row is read; when none match, or a SQLException is caught,
			// null is returned.
			if (cursor != null && cursor.moveToFirst()) {
				user = getUserInfoFromCursor(cursor);
			}
		} catch (SQLException e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;
	}

	/**
	 * 查询用户信息
	 *
	 * @param isAnony
	 *            是否是匿名用户
	 */
	public synchronized UserInfo queryuserInfo(boolean isAnony) {
		Cursor cursor = null;
		UserInfo user = null;
		try {
			StringBuffer selection = new StringBuffer();
			selection.append(UserColumns.ANONYMITY);
			selection.append("=");
			// The flag goes into the SQL as the literal 1 or 0, the same encoding getContentVaules
			// writes; isAnony true gives the selection Anonymity=1.
			if (isAnony) {
				selection.append(1);
			} else {
				selection.append(0);
			}

			cursor = db.query(TABLE_USER, null, selection.toString(), null, null, null, null);

			// If several rows share the flag, which one comes first is not fixed, since no order
			// is requested.
			if (cursor != null && cursor.moveToFirst()) {
				user = getUserInfoFromCursor(cursor);
			}
		} catch (SQLException e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;
	}

	/**
	 * 添加用户
	 */
	public void insertUserInfo(UserInfo user) {
		try {
			// Deleting by userId before inserting keeps one row per account: inserting user "42"
			// twice leaves a single row holding the second call's values.
			db.delete(TABLE_USER, UserColumns.USERID + "=?", new String[] { user.getmID() });
			db.insert(TABLE_USER, null, getContentVaules(user));
			LogUtils.getInst().logI("AccountAnony", "该账号插入数据：" + user.getmID());
		} catch (SQLException e) {
		}
	}

	/**
	 * 更新用户资料
	 */
	public void updateUserInfo(UserInfo user) {
		try {
			// Same delete-then-insert as insertUserInfo, so every column is rewritten from the
			// object, and a user with no row yet is simply added.
			db.delete(TABLE_USER, UserColumns.USERID + "=?", new String[] { user.getmID() });
			db.insert(TABLE_USER, null, getContentVaules(user));
		} catch (SQLException e) {
		}
	}

	/**
	 * 更新用戶金幣
	 */
	public long updateUserCoin(UserInfo user) {
		// Stays -1 only when a SQLException is caught; otherwise update's count of changed rows is
		// returned, 0 when no row has this userId.
		long num = -1;

		try {
			ContentValues cv = new ContentValues();
			cv.put(UserColumns.COIN, user.getmCoin());
			num = db.update(TABLE_USER, cv, UserColumns.USERID + " = ?", new String[] { user.getmID() });
		} catch (SQLException e) {

		}

		return num;
	}

	/**
	 * 刪除用戶資料
	 */
	public void deleteUserInfo() {
		try {
			// A null where clause removes every row, anonymous and logged-in alike.
			db.delete(TABLE_USER, null, null);
		} catch (SQLException e) {

		}
	}

	/**
	 * 刪除用戶資料
	 *
	 * @param isAnony
	 *            是否是匿名用戶
	 */
	public void deleteUserInfo(boolean isAnony) {
		try {
			StringBuffer condition = new StringBuffer();
			condition.append(UserColumns.ANONYMITY);
			condition.append("=");
			if (isAnony) {
				condition.append(1);
			} else {
				condition.append(0);
			}

			// Removes all rows carrying the given flag, whatever their userId.
			db.delete(TABLE_USER, condition.toString(), null);
		} catch (SQLException e) {}
	}

	/**
	 * 刪除用戶資料
	 */
	public void deleteUserInfo(String userId) {
		try {
			StringBuffer condition = new StringBuffer();
			condition.append(UserColumns.USERID);
			condition.append("=?");
			// Only the User table row is removed here; the account's data in other tables is not
			// touched.
			db.delete(TABLE_USER, condition.toString(), new String[]{userId});
		} catch (SQLException e) {
		}
	}

	/**
	 * 登录流程结束前最后同步缓存数据，将匿名账号的数据转至登录账号
	 *
	 * @param anonymityUserId
	 * @param loginUserId
	 */
	public void synAnonymityUserToLoginUser(String anonymityUserId, String loginUserId) {
		// Equal ids mean the anonymous and login accounts are the same, so nothing is moved;
		// anonymityUserId must be non-null or equals throws.
		if (!anonymityUserId.equals(loginUserId)) {
			LogUtils.getInst().logI("AccountAnony", "本地缓存同步开始");

			// Each service is built from the stored context and asked in turn to reassign its rows
			// from the anonymous id to the login id; an exception thrown by one stops the services
			// after it.
			MySpeakStorysDBService myCollectStoryService = new MySpeakStorysDBService(mContext);
			myCollectStoryService.synAccountStorys(anonymityUserId, loginUserId);

			MyRecentPlayStorysDSBService myRecentPlayStoryService = new MyRecentPlayStorysDSBService
					(mContext);
			myRecentPlayStoryService.synAccountStorys(anonymityUserId, loginUserId);

			MyCollectStorysDBService myRecentService = new MyCollectStorysDBService(mContext);
			myRecentService.synAccountStorys(anonymityUserId, loginUserId);


			MyDbService mDbService = new MyDbService(mContext);
			mDbService.synAccountData(anonymityUserId, loginUserId);


			MyCustomStorysDBService myCustomStoryService = new MyCustomStorysDBService(mContext);
			myCustomStoryService.synAccountStorys(anonymityUserId, loginUserId);

			DownloadDBService downloadDBService = new DownloadDBService(mContext);
			downloadDBService.synAccountData(anonymityUserId, loginUserId);

			StoryDBService storyDBService = new StoryDBService(mContext);
			storyDBService.synAccountData(anonymityUserId, loginUserId);

			FileDBService fileDBService = new FileDBService(mContext);
			fileDBService.synAccountStorys(anonymityUserId, loginUserId);


			UploadAttachmentDBService uploadAttachmentDBService = new UploadAttachmentDBService(mContext);
			uploadAttachmentDBService.synAccountStorys(anonymityUserId, loginUserId);

		}
	}

	/*
	*
	* 登录流程结束前最后清除缓存数据
	* 1	除当前账号以外其他账号的缓存数据，包括账号里面对应的故事 和本地目录下面对应的数据
	* 2	清除匿名账号和登录账号最后都拥有的故事，都是登录账号重复安装或者新安装程序下载的
	* 3	清除对应的创建本地故事和上传记录等
	* 注意：查询数据变更的数据去删除
	* */
	public void clearCacheData(String loginAccountId, boolean isAnony) {
		//查询登录账号以外的其他账号进行删除数据
		List<UserInfo> listAccounts = queryUserInfos(loginAccountId, isAnony);
		if (listAccounts != null && listAccounts.size() > 0) {

			// Caches are cleared from the ids read above before the rows are deleted below,
			// because once deleted those ids could no longer be queried.
			for (UserInfo info : listAccounts) {
				LogUtils.getInst().logI("AccountAnony", "清楚数据的用户:" + info.getmID());
				BBSDatabase.deleteCache(info.getmID());

			}
		}
		// Same condition as queryUserInfos with the flag inlined: for login id "A" and isAnony
		// false, rows with userId != "A" and Anonymity=0 go, while row A and all anonymous rows
		// stay.
		StringBuffer selection = new StringBuffer();
		selection.append(UserColumns.USERID);
		selection.append("!=? and ");
		selection.append(UserColumns.ANONYMITY);
		if (isAnony) {
			selection.append("=1 ");
		} else {
			selection.append("=0 ");
		}

		try {
			db.delete(TABLE_USER, selection.toString(), new String[]{loginAccountId});
		} catch (SQLException e) {

		}

	}

	/**
	 *
	 * 查询非当前账号的信息
	 *
	 * @param loginAccountId 登录账号
	 * @param isAnony        是否是匿名用户
	 */
	private synchronized List<UserInfo> queryUserInfos(String loginAccountId, boolean isAnony) {
		StringBuffer selection = new StringBuffer();
		selection.append(UserColumns.USERID);
		selection.append("!=? and ");
		selection.append(UserColumns.ANONYMITY);
		selection.append("=?");
		Cursor cursor = null;
		List<UserInfo> listAccounts = new ArrayList<UserInfo>();
		try {

			// The flag is bound as the text "1" or "0"; an empty list, not null, is returned when
			// nothing matches or a SQLException is caught.
			cursor = db.query(TABLE_USER, null, selection.toString(), new String[]{loginAccountId, (isAnony ? 1 : 0) + ""}, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				// A do-while fits because moveToFirst has already placed the cursor on the first
				// row.
				do {
					UserInfo user = getUserInfoFromCursor(cursor);
					if (user != null) {
						listAccounts.add(user);
					}


				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listAccounts;
	}


	/**
	 * Reads columns by name at the cursor's current row, so callers must have moved the cursor
	 * first; a null cursor yields a UserInfo with default values rather than null. Integer flags
	 * become true only when stored as 1.
	 */
	private UserInfo getUserInfoFromCursor(Cursor cursor) {
		UserInfo user = new UserInfo();
		if (cursor != null) {
			user.setmBrithday(cursor.getLong(cursor.getColumnIndex(UserColumns.BIRTHDAY)));
			user.setmCity(cursor.getString(cursor.getColumnIndex(UserColumns.CITY)));
			user.setmCityId(cursor.getString(cursor.getColumnIndex(UserColumns.CITYID)));
			user.setmCoin(cursor.getInt(cursor.getColumnIndex(UserColumns.COIN)));
			user.setmEmail(cursor.getString(cursor.getColumnIndex(UserColumns.EMAIL)));
			user.setmHeadPicUrl(cursor.getString(cursor.getColumnIndex(UserColumns.HEADPIC)));
			user.setmID(cursor.getString(cursor.getColumnIndex(UserColumns.USERID)));
			user.setmGender(cursor.getInt(cursor.getColumnIndex(UserColumns.MALE)));
			user.setmNickName(cursor.getString(cursor.getColumnIndex(UserColumns.NICKNAME)));
			user.setmName(cursor.getString(cursor.getColumnIndex(UserColumns.MYNAME)));
			user.setmSchool(cursor.getString(cursor.getColumnIndex(UserColumns.SCHOOL)));
			user.setmAnonyUser((cursor.getInt(cursor.getColumnIndex(UserColumns.ANONYMITY)) == 1 ? true : false));

			user.setmOwnerId(cursor.getString(cursor.getColumnIndex(UserColumns.OWNERID)));
			user.setmOwnerType(cursor.getInt(cursor.getColumnIndex(UserColumns.OWNERTYPE)));
			user.setmMVPCreateMediaPermission((cursor.getInt(cursor
					.getColumnIndex(UserColumns.MVPCREATEMEDIAPERMISSION)) == 1 ? true : false));
			user.setIsAllowAddStoryByOther((cursor.getInt(cursor
					.getColumnIndex(UserColumns.ISALLOWADDSTORYBYOTHER)) == 1? true : false));
			user.setCategoryIdForOtherAddStory((cursor.getString(cursor.getColumnIndex(UserColumns.CATEGORYID))));
			user.setCategoryNameForOtherAddStory((cursor.getString(cursor.getColumnIndex(UserColumns.CATEGORYNAME))));

		}
		return user;
	}

	/**
	 * Builds the values written by insertUserInfo and updateUserInfo; booleans are stored as 1 or
	 * 0 so the == 1 tests on reading and the anonymity selections match. The Password column is
	 * not among those written.
	 */
	private ContentValues getContentVaules(UserInfo user) {
		ContentValues cv = new ContentValues();
		cv.put(UserColumns.ANONYMITY, user.getmAnonyUser() ? 1 : 0);
		cv.put(UserColumns.BIRTHDAY, user.getmBrithday());
		cv.put(UserColumns.CITY, user.getmCity());
		cv.put(UserColumns.CITYID, user.getmCityId());
		cv.put(UserColumns.COIN, user.getmCoin());
		cv.put(UserColumns.EMAIL, user.getmEmail());
		cv.put(UserColumns.HEADPIC, user.getmHeadPicUrl());
		cv.put(UserColumns.MALE, user.getmGender());
		cv.put(UserColumns.NICKNAME, user.getmNickName());
		cv.put(UserColumns.MYNAME, user.getmName());
		cv.put(UserColumns.SCHOOL, user.getmSchool());
		cv.put(UserColumns.USERID, user.getmID());
		cv.put(UserColumns.USERID, user.getmID());
		cv.put(UserColumns.OWNERID, user.getmOwnerId());
		cv.put(UserColumns.OWNERTYPE, user.getmOwnerType());
		cv.put(UserColumns.MVPCREATEMEDIAPERMISSION, user.ismMVPCreateMediaPermission() ? 1 : 0);
		cv.put(UserColumns.ISALLOWADDSTORYBYOTHER, user.isIsAllowAddStoryByOther() ? 1 : 0);
		cv.put(UserColumns.CATEGORYID, user.getCategoryIdForOtherAddStory());
		cv.put(UserColumns.CATEGORYNAME, user.getCategoryNameForOtherAddStory());

		return cv;
	}

	/**
	 * Column names used alike by the queries, the ContentValues and the schema statements.
	 */
	public static final class UserColumns {
		public static final String HEADPIC = "HeadPicUrl";
		public static final String USERID = "userId";
		public static final String NICKNAME = "NickName";
		public static final String MYNAME = "MyName";
		public static final String PWD = "Password";
		public static final String MALE = "Male";
		public static final String BIRTHDAY = "Birthday";
		public static final String CITY = "City";
		public static final String CITYID = "CityId";
		public static final String SCHOOL = "School";
		public static final String EMAIL = "Email";
		/**
		 * 是否匿名用户 1为匿名 0为登录用户
		 */
		public static final String ANONYMITY = "Anonymity";
		/**
		 * 金币数
		 */
		public static final String COIN = "Coin";
		/**
		 * 杂志所属者ID
		 */
		public static final String OWNERID = "OwnerId";
		/**
		 * 杂志所属者类型 0 自己，1：别人
		 */
		public static final String OWNERTYPE = "OwnerType";
		/*
		 *MVP模式：是否有创建其他语言版PDF文件的功能限制权限。 0：禁止。 1：允许。 默认为0
		 */
		public static final String MVPCREATEMEDIAPERMISSION = "MVPCreateMediaPermission";

		/*
		*是否有权限给个人分类或者category增加故事
		* */
		public static final String ISALLOWADDSTORYBYOTHER = "IsAllowAddStoryByOther";
		/*
		*允许加故事的category id
		* */
		public static final String CATEGORYID = "CategoryIdForOtherAddStory";
		/*
		*允许加故事的categoryname
		* */
		public static final String CATEGORYNAME = "CategoryNameForOtherAddStory";
	}

	/**
	 * Schema for new installs: _ID is the autoincrement key while userId is NOT NULL but not
	 * unique, so one row per user rests on the delete-before-insert writes. IF NOT EXISTS lets a
	 * repeated call pass without error.
	 */
	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_USER).append("(");
		sb.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append(UserColumns.HEADPIC).append(" TEXT,");
		sb.append(UserColumns.USERID).append(" TEXT NOT NULL,");
		sb.append(UserColumns.NICKNAME).append(" TEXT,");
		sb.append(UserColumns.MYNAME).append(" TEXT,");
		sb.append(UserColumns.PWD).append(" TEXT,");
		sb.append(UserColumns.MALE).append(" INTEGER NOT NULL DEFAULT 0,");
		sb.append(UserColumns.BIRTHDAY).append(" INTEGER ,");
		sb.append(UserColumns.CITY).append(" TEXT ,");
		sb.append(UserColumns.CITYID).append(" TEXT ,");
		sb.append(UserColumns.SCHOOL).append(" TEXT,");
		sb.append(UserColumns.EMAIL).append(" TEXT,");
		sb.append(UserColumns.ANONYMITY).append(" INTEGER DEFAULT 0,");
		sb.append(UserColumns.COIN).append(" INTEGER DEFAULT 0").append(",");
		sb.append(UserColumns.OWNERID).append(" TEXT ,");
		sb.append(UserColumns.OWNERTYPE).append(" INTEGER DEFAULT 0,");
		sb.append(UserColumns.MVPCREATEMEDIAPERMISSION).append(" INTEGER DEFAULT 0,");
		sb.append(UserColumns.ISALLOWADDSTORYBYOTHER).append(" INTEGER DEFAULT 0,");
		sb.append(UserColumns.CATEGORYID).append(" TEXT,");
		sb.append(UserColumns.CATEGORYNAME).append(" TEXT );");
		db.execSQL(sb.toString());
	}

	public static void tableDelete(SQLiteDatabase db) {
		// Drops the table with all its rows; IF EXISTS avoids an error when it is absent.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
	}

	/**
	 * Each block runs when the old database predates its version, independently of the other:
	 * upgrading from 17 runs both, from 18 or 19 only the second, from 20 or later neither.
	 */
	public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 18) {
			addUserInfoCumns(db);
			// Posted so the local user is reloaded once the upgrade has ended: inside it the
			// second batch of columns is still missing and the database cannot be opened again.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					UserManager.getInstance().initUserInfoFromLocal();
				}
			});
		}

		if(oldVersion < 20){
			addUserInfoCumnsAuthority(db);
		}
	}

	private static void addUserInfoCumns(SQLiteDatabase db) {

		// SQLite's ALTER TABLE adds one column per statement, hence three statements. No DEFAULT
		// is given, unlike tableCreate, so existing rows hold NULL in the new columns.
		StringBuffer sb = new StringBuffer();
		sb.append(" alter table ");
		sb.append(TABLE_USER);
		sb.append(" add ");
		sb.append(UserColumns.OWNERID);
		sb.append(" TEXT ");
		db.execSQL(sb.toString());

		StringBuffer sb2 = new StringBuffer();
		sb2.append(" alter table ");
		sb2.append(TABLE_USER);
		sb2.append(" add ");
		sb2.append(UserColumns.OWNERTYPE);
		sb2.append(" INTEGER ");
		db.execSQL(sb2.toString());

		StringBuffer sb3 = new StringBuffer();
		sb3.append(" alter table ");
		sb3.append(TABLE_USER);
		sb3.append(" add ");
		sb3.append(UserColumns.MVPCREATEMEDIAPERMISSION);
		sb3.append(" INTEGER ");
		db.execSQL(sb3.toString());
	}

	/*
   * 增加增加故事到个人或者category权限
   * */
	private static void addUserInfoCumnsAuthority(SQLiteDatabase db) {

		// Adds the three columns for letting others add stories when upgrading from before version
		// 20; none may already exist or execSQL throws, and existing rows get NULL in them.
		StringBuffer sb = new StringBuffer();
		sb.append(" alter table ");
		sb.append(TABLE_USER);
		sb.append(" add ");
		sb.append(UserColumns.ISALLOWADDSTORYBYOTHER);
		sb.append(" INTEGER ");
		db.execSQL(sb.toString());

		StringBuffer sb2 = new StringBuffer();
		sb2.append(" alter table ");
		sb2.append(TABLE_USER);
		sb2.append(" add ");
		sb2.append(UserColumns.CATEGORYID);
		sb2.append(" TEXT ");
		db.execSQL(sb2.toString());

		StringBuffer sb3 = new StringBuffer();
		sb3.append(" alter table ");
		sb3.append(TABLE_USER);
		sb3.append(" add ");
		sb3.append(UserColumns.CATEGORYNAME);
		sb3.append(" TEXT ");
		db.execSQL(sb3.toString());
	}


}
