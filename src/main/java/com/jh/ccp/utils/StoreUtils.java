/*
 * Persists app, user and per-account settings in Android SharedPreferences through one stateless,
 * eagerly created singleton. Global flags go to the "common" file, the theme goes to "theme", and
 * the signed-in user's profile goes to "org_user_info". Nearly everything else goes to a file
 * named after the ownerid argument, so each account keeps its own settings. Every setter opens an
 * editor, writes its keys and calls commit(), which writes to disk synchronously; getters fall
 * back to a fixed default when a key is absent. saveOrgUserInfo and getOrgUserInfo copy the
 * profile between storage and the OrgUserInfoDTO singleton, which isUserAuth later reads to find
 * the current user id.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.view.LockPatternView;
import com.jh.ccp.view.LockPatternView.Cell;
import com.jh.common.app.application.AppSystem;
import com.pelmedor.commonlib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The class keeps no mutable fields, only key names and the instance, so every piece of state it
 * manages lives in preference files and survives process restarts.
 */
public class StoreUtils {
	
	/**
	 * A private constructor leaves getInstance as the only way to reach an object.
	 */
	private StoreUtils(){}
	/**
	 * Preference file shared by all accounts; it holds first_login, USER_STATUS and the raw group
	 * ids written by setFindGroup, all in one key namespace.
	 */
	private static final String COMMON = "common";
	
	private static final String APP_THEME = "appTheme";
	
	/**
	 * File for the single signed-in user's profile; the keys declared from EMPLOYEE through
	 * HASADDEMPLOYEE are read and written only in this file.
	 */
	private static final String ORG_USER_INFO = "org_user_info";
	
	private static final String EMPLOYEE = "employee";
	
	private static final String NAME = "name";
	
	private static final String HEADERICON ="headerIcon";
	
	private static final String DEPTID = "deptId";
	
	private static final String DEPTNAME = "deptName";
	
	private static final String POSITIONID = "positionid";

	private static final String POSITIONNAME = "positionname";
	
	private static final String GENDER = "gender";

	private static final String SIGNATURE = "signature";
	
	private static final String TELPHONE = "telphone";

	private static final String COMPANYPHONE = "companyphone";
	
	private static final String EMAIL = "email";

	private static final String SORT = "sort";

	private static final String USERID = "userid";
	
	private static final String LOGINACCOUNT = "loginaccount";
	
	private static final String HASADDEMPLOYEE = "hasaddemployee";
	
	//锁屏
	private static final String USE_LOCK = "useLock";
	/**
	 * Per-owner key for the lock on/off flag; USE_LOCK, declared just above, holds the pattern
	 * string in the same per-owner file.
	 */
	private static final String LOCK_STATE = "lockState";
	
	/**
	 * Per-owner key for the earpiece/speaker flag used by setAudioMode and getAudioMode.
	 */
	private static final String AUDIO_MODE = "audioMode";
	

	/**
	 * Unlike most flags, this key lives in the shared "common" file, so it does not change when
	 * the account changes.
	 */
	private static final String USER_STATUS = "userStatus";
	
	/**
	 * Built when the class loads, so getInstance needs no null check or locking.
	 */
	private static StoreUtils instance = new StoreUtils();
	public static StoreUtils getInstance(){
		return instance;
	}
	
	/**
	 * Defaults to true when nothing is stored, so a fresh install reports a first login until
	 * setHasLogin stores false.
	 */
	public boolean isFirstLogin(Context mContext) {
		SharedPreferences preference = mContext.getSharedPreferences(
				COMMON, Context.MODE_PRIVATE);
		return preference.getBoolean("first_login", true);
	}
	
	/**
	 * The argument is stored as-is under first_login, so passing false is what makes isFirstLogin
	 * return false afterwards.
	 */
	public void setHasLogin(Context mContext,boolean isFirst) {
		SharedPreferences preference = mContext.getSharedPreferences(
				COMMON, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putBoolean("first_login", isFirst);
		edit.commit();
	}
	
	public boolean getUserStatus(Context mContext) {
		SharedPreferences preference = mContext.getSharedPreferences(
				COMMON, Context.MODE_PRIVATE);
		return preference.getBoolean(USER_STATUS, false);
	}
	
	public void setUserStatus(Context mContext,boolean userStatus) {
		SharedPreferences preference = mContext.getSharedPreferences(
				COMMON, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putBoolean(USER_STATUS, userStatus);
		edit.commit();
	}
	
	
	
	/**
	 * The group id itself is the key in the "common" file, defaulting to false; an id equal to
	 * "first_login" or "userStatus" would read that entry instead.
	 */
	public boolean isFindGroup(Context mContext, String id){
		SharedPreferences preference = mContext.getSharedPreferences(
				COMMON, Context.MODE_PRIVATE);
		
		return preference.getBoolean(id, false);
	}
	
	public void setFindGroup(Context mContext, String id, boolean state){
		SharedPreferences preference = mContext.getSharedPreferences(
				COMMON,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putBoolean(id, state);
		edit.commit();
	}
	

	
	/**
	 * The per-owner notification, vibration and tone flags all default to true, so a new account
	 * starts with them enabled.
	 */
	public boolean isNewInform(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		
		return preference.getBoolean("isNewInform", true);
	}
	
	public boolean isShake(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		
		return preference.getBoolean("isShake", true);
	}
	
	public boolean isPromptTone(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(
				ownerid,  Context.MODE_PRIVATE);
		
		return preference.getBoolean("isPromptTone", true);
	}
	
	public void saveStateNewInform(Context mContext, String ownerid,boolean isNewInform){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putBoolean("isNewInform", isNewInform);
		edit.commit();
	}
	
	public void saveStateShake(Context mContext, String ownerid,boolean isShake){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putBoolean("isShake", isShake);
		edit.commit();
	}
	
	public void saveStatePromptTone(Context mContext, String ownerid,boolean isPromptTone){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putBoolean("isPromptTone", isPromptTone);
		edit.commit();
	}
	
	/**
	 * Returns the int saved by saveStateButton under "which", or 0 when none was saved.
	 */
	public int getButtonState(Context mContext,String ownerid) {
		SharedPreferences preference = mContext.getSharedPreferences(
				ownerid, Context.MODE_PRIVATE);
		return preference.getInt("which", 0);
	}
	public void saveStateButton(Context mContext, String ownerid, int which){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putInt("which", which);
		edit.commit();
	}
	
	/**
	 * The 22:00 default pairs with the 08:00 end default to form an overnight window that
	 * isInNotificationTime treats as wrapping past midnight.
	 */
	public String getStartTime(Context mContext, String ownerid){//时间(hh:mm)
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		return preference.getString("mStartTime", "22:00");
	}
	
	public String getEndTime(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		return preference.getString("mEndTime", "08:00");
	}
	
	public void saveStartTime(Context mContext, String ownerid, String starttime){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putString("mStartTime", starttime);
		edit.commit();
	}
	
	public void saveEndTime(Context mContext, String ownerid, String endtime){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putString("mEndTime", endtime);
		edit.commit();
	}
	
	
	/**
	 * The key is the id plus the suffix "Shield", so id "g42" reads "g42Shield"; an id that was
	 * never shielded gives false.
	 */
	public boolean getIsShield(Context mContext, String ownerid, String id){//是否已屏蔽
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		return preference.getBoolean(id + "Shield", false);
	}
	
	public void saveIsShield(Context mContext, String ownerid, boolean isShield, String id){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putBoolean(id + "Shield", isShield);
		edit.commit();
	}
	
	/**
	 * Decides whether the current time of day falls inside the owner's stored start/end window,
	 * defaulting to 22:00–08:00. Any parse failure or other exception is logged and yields false.
	 */
	public boolean isInNotificationTime(Context mContext, String ownerid){
		boolean isInNotificationTime = false;
		try {
			String startTime = getStartTime(mContext, ownerid);
			String endTime = getEndTime(mContext, ownerid);
			// An empty bound counts as inside the window. With the defaults this happens only if
			// an empty string was saved explicitly.
			if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
				isInNotificationTime = true;
			} else if (!startTime.equals(endTime)) {
				// Both bounds and "now" go through the same HH:mm pattern, so they share one base
				// date and only hours and minutes are compared; the current seconds are dropped.
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				Date start = (formatter.parse(startTime));
				Date end = (formatter.parse(endTime));
				Date now = (formatter.parse(formatter.format(new Date())));
				// Start before end means the window lies within a single day.
				if (start.before(end)) {
		
					// Both comparisons are strict, so a time equal to either bound is outside.
					// Example: 09:00–17:00 with now 12:30 gives true; now 17:00 gives false.
					if (start.before(now) && now.before(end)) {
						isInNotificationTime = true;
					} 
		
				} else {
		
					// Here the window wraps past midnight. With 22:00–08:00, 23:15 is inside
					// because it is after the start, 07:59 is inside because it is before the end,
					// and 12:00 is outside.
					if (now.before(end) || start.before(now)) {
						isInNotificationTime = true;
					} 
				}
			}
		} catch (ParseException e) {
			// An unparsable stored time such as "9pm" lands here and leaves the result false.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInNotificationTime;
	}
	
	/**
	 * The chat id is the raw key in the owner's file, alongside the other per-owner settings;
	 * getChatDraft returns "" for a chat with no saved draft.
	 */
	public void setChatDraft(Context mContext, String ownerid, String chatid, String chatdraft){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putString(chatid, chatdraft);
		edit.commit();
	}
	
	/**
	 * Stores the time in milliseconds of the first entry the DAO returns for (Long.MAX_VALUE, 1,
	 * false), or 0 when the list is null or empty. That entry's getNoticeTime() must be non-null,
	 * otherwise getTime() throws. getNoticeNewShow compares this value against new_notice_time.
	 */
	public void setNoticeGetTime(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		long time = 0;
		List<NoticeContentDTO> list = NoticeMainDao.getInstance(mContext).getNotieList(Long.MAX_VALUE, 1, false);
		if(null != list && list.size() > 0) {
			time = list.get(0).getNoticeTime().getTime();
		}
		edit.putLong("get_notice_time", time);
		edit.commit();
	}
	/**
	 * Returns the value written by setNoticeGetTime, or 0 if it never ran for this owner.
	 */
	public long getNoticeGetTime(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		return preference.getLong("get_notice_time", 0);
	}
	
	/**
	 * Same steps as setNoticeGetTime, but passes true as the third DAO argument and writes the
	 * foreign_ key that getForeignNoticeNewShow reads.
	 */
	public void setForeignNoticeGetTime(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		long time = 0;
		List<NoticeContentDTO> list = NoticeMainDao.getInstance(mContext).getNotieList(Long.MAX_VALUE, 1, true);
		if(null != list && list.size() > 0) {
			time = list.get(0).getNoticeTime().getTime();
		}
		edit.putLong("foreign_get_notice_time", time);
		edit.commit();
	}
	
	/**
	 * Reads the value written by setForeignNoticeGetTime, with 0 as the default.
	 */
	public long geForeigntNoticeGetTime(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		return preference.getLong("foreign_get_notice_time", 0);
	}
	
	
	/**
	 * The caller supplies this time; getNoticeNewShow compares it with get_notice_time.
	 */
	public void setNoticeNewTime(Context mContext, String ownerid, long time){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putLong("new_notice_time", time);
		edit.commit();
	}
	
	/**
	 * The caller supplies this time; getForeignNoticeNewShow compares it with
	 * foreign_get_notice_time.
	 */
	public void setForeignNoticeNewTime(Context mContext, String ownerid, long time){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putLong("foreign_new_notice_time", time);
		edit.commit();
	}
	
	/**
	 * Plain long setter and getter pair; the value defaults to 0 when unset.
	 */
	public void setNoticeMessageShowTime(Context mContext, String ownerid, long time){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putLong("notice_message_show_time", time);
		edit.commit();
	}
	
	public long getNoticeMessageShowTime(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		return preference.getLong("notice_message_show_time", 0);
	}
	
	/**
	 * Stores the given string under notice_message_last; the getter returns "" when nothing is
	 * stored.
	 */
	public void setNoticeMessageLast(Context mContext, String ownerid, String userid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putString("notice_message_last", userid);
		edit.commit();
	}
	
	public String getNoticeMessageLast(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		return preference.getString("notice_message_last", "");
	}
	
	
	/**
	 * Same pattern as the non-foreign pair, under foreign_notice_message_last, with "" as the
	 * default.
	 */
	public void setForeignNoticeMessageLast(Context mContext, String ownerid, String userid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putString("foreign_notice_message_last", userid);
		edit.commit();
	}
	
	public String getForeignNoticeMessageLast(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		return preference.getString("foreign_notice_message_last", "");
	}
	
	
	
	
	/**
	 * Foreign counterpart of setNoticeMessageShowTime, under its own key with a default of 0.
	 */
	public void setForeignNoticeMessageShowTime(Context mContext, String ownerid, long time){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putLong("foreign_notice_message_show_time", time);
		edit.commit();
	}
	
	public long getForeignNoticeMessageShowTime(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		return preference.getLong("foreign_notice_message_show_time", 0);
	}
	
	
	
	/**
	 * Long value under notice_message_time; it is separate from notice_message_show_time and
	 * defaults to 0.
	 */
	public void setNoticeMessageTime(Context mContext, String ownerid, long time){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putLong("notice_message_time", time);
		edit.commit();
	}
	
	public long getNoticeMessageTime(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		return preference.getLong("notice_message_time", 0);
	}
	
	/**
	 * Foreign counterpart of setNoticeMessageTime, with a default of 0.
	 */
	public void setForeignNoticeMessageTime(Context mContext, String ownerid, long time){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putLong("foreign_notice_message_time", time);
		edit.commit();
	}
	
	public long getForeignNoticeMessageTime(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		return preference.getLong("foreign_notice_message_time", 0);
	}
	
	
	/**
	 * Returns true unless new_notice_time is strictly greater than get_notice_time. Example: new
	 * 1500 and get 1200 give false; equal values, or both missing (0 and 0), give true.
	 */
	public boolean getNoticeNewShow(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		long newtime = preference.getLong("new_notice_time", 0);
		long gettime = preference.getLong("get_notice_time", 0);
		return !(newtime > gettime);
	}
	
	/**
	 * Same rule as getNoticeNewShow, applied to the two foreign_ keys.
	 */
	public boolean getForeignNoticeNewShow(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		long newtime = preference.getLong("foreign_new_notice_time", 0);
		long gettime = preference.getLong("foreign_get_notice_time", 0);
		return !(newtime > gettime);
	}
	
	/**
	 * Reads the draft stored by setChatDraft under the raw chat id.
	 */
	public String getChatDraft(Context mContext, String ownerid, String chatid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid,  Context.MODE_PRIVATE);
		return preference.getString(chatid, "");
	}
	
	/**
	 * The theme id goes to its own "theme" file, so it does not depend on any ownerid.
	 */
	public void setTheme(Context mContext,int themeId){
		SharedPreferences preference = mContext.getSharedPreferences(
				"theme", Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putInt(APP_THEME, themeId);
		edit.commit();
	}
	
	/**
	 * The default comes from "defaultThemeId" in the appId.xml asset. If reading or parsing it
	 * fails, the default stays 0. A stored theme always wins over this default.
	 */
	public int getTeme(Context mContext){
		SharedPreferences preference = mContext.getSharedPreferences(
				"theme", Context.MODE_PRIVATE);
		int id = 0;
		String idString=AppSystem.getInstance().readXMLFromAssets("appId.xml", "defaultThemeId");
		try {
			id = Integer.parseInt(idString);
		} catch (Exception e) {
		}
		
		return preference.getInt(APP_THEME, id);
	}
	
	/**
	 * Writes all 16 profile fields in one commit and then reloads them into the OrgUserInfoDTO
	 * singleton. orgUserInfo must be non-null.
	 */
	public void  saveOrgUserInfo(Context mContext ,OrgUserInfoDTO orgUserInfo){
		SharedPreferences preference = mContext.getSharedPreferences(ORG_USER_INFO, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putString(EMPLOYEE, orgUserInfo.getEmployeeId());
		edit.putString(NAME, orgUserInfo.getName());
		edit.putString(HEADERICON, orgUserInfo.getHeaderIcon());
		edit.putString(DEPTID, orgUserInfo.getDeptId());
		edit.putString(DEPTNAME, orgUserInfo.getDeptName());
		edit.putString(POSITIONID, orgUserInfo.getPositionId());
		edit.putString(POSITIONNAME, orgUserInfo.getPositionName());
		edit.putString(GENDER, orgUserInfo.getGender());
		edit.putString(SIGNATURE, orgUserInfo.getSignature());
		edit.putString(TELPHONE, orgUserInfo.getTelPhone());
		edit.putString(COMPANYPHONE,orgUserInfo.getCompanyPhone());
		edit.putString(EMAIL, orgUserInfo.getEmail());
		edit.putInt(SORT, orgUserInfo.getSort());
		edit.putString(USERID, orgUserInfo.getUserId());
		edit.putString(LOGINACCOUNT, orgUserInfo.getLoginAccount());
		edit.putBoolean(HASADDEMPLOYEE, orgUserInfo.isHasAddEmployee());
		edit.commit();
		// Reloading after the commit keeps the singleton equal to what was just stored.
		getOrgUserInfo(mContext);
	}
	
	/**
	 * Copies each stored field into the OrgUserInfoDTO singleton; missing keys become "", 0 or
	 * false. It must run before isUserAuth, which reads the user id from that singleton.
	 */
	public void getOrgUserInfo(Context mContext){
		SharedPreferences preference = mContext.getSharedPreferences(ORG_USER_INFO, Context.MODE_PRIVATE);
		OrgUserInfoDTO.getInstance().setEmployeeId(preference.getString(EMPLOYEE, ""));
		OrgUserInfoDTO.getInstance().setName(preference.getString(NAME, ""));
		OrgUserInfoDTO.getInstance().setHeaderIcon(preference.getString(HEADERICON, "")) ;
		OrgUserInfoDTO.getInstance().setDeptId(preference.getString(DEPTID, ""));
		OrgUserInfoDTO.getInstance().setDeptName(preference.getString(DEPTNAME, ""));
		OrgUserInfoDTO.getInstance().setPositionId(preference.getString(POSITIONID, ""));
		OrgUserInfoDTO.getInstance().setPositionName(preference.getString(POSITIONNAME, ""));
		OrgUserInfoDTO.getInstance().setGender(preference.getString(GENDER, ""));
		OrgUserInfoDTO.getInstance().setSignature(preference.getString(SIGNATURE, ""));
		OrgUserInfoDTO.getInstance().setTelPhone(preference.getString(TELPHONE, ""));
		OrgUserInfoDTO.getInstance().setCompanyPhone(preference.getString(COMPANYPHONE, ""));
		OrgUserInfoDTO.getInstance().setEmail(preference.getString(EMAIL, ""));
		OrgUserInfoDTO.getInstance().setSort(preference.getInt(SORT, 0));
		OrgUserInfoDTO.getInstance().setUserId(preference.getString(USERID, ""));
		OrgUserInfoDTO.getInstance().setLoginAccount(preference.getString(LOGINACCOUNT, ""));
		OrgUserInfoDTO.getInstance().setHasAddEmployee(preference.getBoolean(HASADDEMPLOYEE, false));
	}
	
	/**
	 * Overwrites the profile keys with empty values instead of removing them, so a later
	 * getOrgUserInfo loads blanks. USERID is not written here, so the stored user id stays.
	 */
	public void clearOrgUserInfo(Context mContext){
		SharedPreferences preference = mContext.getSharedPreferences(ORG_USER_INFO, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putString(EMPLOYEE, "");
		edit.putString(NAME, "");
		edit.putString(HEADERICON, "");
		edit.putString(DEPTID, "");
		edit.putString(DEPTNAME, "");
		edit.putString(POSITIONID, "");
		edit.putString(POSITIONNAME,"" );
		edit.putString(GENDER, "");
		edit.putString(SIGNATURE, "");
		edit.putString(TELPHONE, "");
		edit.putString(COMPANYPHONE, "");
		edit.putString(EMAIL, "");
		edit.putInt(SORT, 0);
		edit.putString(LOGINACCOUNT, "");
		edit.putBoolean(HASADDEMPLOYEE, false);
		edit.commit();
	}
	
	
	
	//保存锁屏图案
	public void setDeviceLock(Context mContext, String ownerid, List<Cell> cells ){
		// An empty ownerid writes nothing; ownerid must be non-null because equals is called on
		// it.
		if(!ownerid.equals("")){
			SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
			Editor edit = preference.edit();
			edit.putString(USE_LOCK, LockPatternView.patternToString(cells));
			edit.commit();
		}
	}
	
	/**
	 * For an empty ownerid this returns "" without opening any file; otherwise it returns the
	 * stored pattern string, or "" if none.
	 */
	public String getDeviceLock(Context mContext, String ownerid ){
		if(ownerid.equals(""))
			return  "";
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		return preference.getString(USE_LOCK, "");
	}	
	
	//锁屏开关
	public void setLockState(Context mContext, String ownerid , boolean state){
		// The file is opened before the check, but an empty ownerid still skips the write.
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		if(!ownerid.equals("")){
			Editor edit = preference.edit();
			edit.putBoolean(LOCK_STATE, state);
			edit.commit();
		}
	}
	
	//无ownerid--无锁屏
	public boolean getLockState(Context mContext, String ownerid){
		boolean state = false;
		// An empty ownerid always reports the lock as off; a non-empty one reads the stored flag,
		// which defaults to false.
		if(!ownerid.equals("")){
			SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
			state = preference.getBoolean(LOCK_STATE, false);
		}
		return state;
	}
	
	
	/**
	 * 当前聊天内容扬声器或听筒模式切换
	 * @param IsIncall  true:拨打电话模式
	 */
	public void setAudioMode(Context mContext, String  ownerid,boolean IsIncall){
		// The flag is stored as given under AUDIO_MODE in the owner's file.
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putBoolean(AUDIO_MODE, IsIncall); //false表示非电话模式，即扬声器模式
		edit.commit();
	}
	
	/**
	 * 获取当前聊天内容扬声器或听筒模式
	 * @return  true:听筒模式 false:扬声器模式
	 */
	public boolean getAudioMode(Context mContext, String  ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		// Defaults to false, the speaker mode, when nothing has been stored.
		return preference.getBoolean(AUDIO_MODE, false);
	}
	
	public void setCropMode(Context mContext, String ownerid, boolean state){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putBoolean("Crop", state);
		edit.commit();
	}
	
	/**
	 * Crop and NewCrop are two independent per-owner flags, each defaulting to false.
	 */
	public boolean getCropMode(Context mContext, String  ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		return preference.getBoolean("Crop", false);
	}
	
	public void setNewCropState(Context mContext, String ownerid, boolean state){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putBoolean("NewCrop", state);
		edit.commit();
	}
	
	public boolean getIsHaveNewCrop(Context mContext, String  ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		return preference.getBoolean("NewCrop", false);
	}
	
	public void setNoticeVisualRange(Context mContext, String ownerid, String state){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putString("visualRange", state);
		edit.commit();
	}
	
	/**
	 * The default is the localized R.string.str_public text, so an unset value depends on the
	 * device language.
	 */
	public String getNoticeVisualRange(Context mContext, String  ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		return preference.getString("visualRange", mContext.getString(R.string.str_public));
	}
	
	public void setAutoLoadImg(Context mContext, String ownerid, boolean state){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putBoolean("AutoLoadImg", state);
		edit.commit();
	}
	
	public boolean getAutoLoadImg(Context mContext, String  ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		// Automatic image loading defaults to on.
		return preference.getBoolean("AutoLoadImg", true);
	}
	
	/**
	 * 是否需要用户审核
	 */
	public boolean isUserAuth(Context mContext) {
		// Returns true only when the asset flag isUserAuth parses to 0 and the current user's
		// stored AuthCode is not 4. Since AuthCode defaults to 1, an unset code gives true. A
		// missing or non-numeric flag throws inside the try block and leaves false.
		boolean auth = false;
		try {
			String isAuth = AppSystem.getInstance().readXMLFromAssets(
					"appId.xml", "isUserAuth");
			int temp = Integer.parseInt(isAuth);
			if (temp == 0) {
				// The user id comes from the OrgUserInfoDTO singleton, so it is empty unless
				// getOrgUserInfo has run; the AuthCode is then read from a file named by that id.
				int code = this.getUserAuthCode(mContext,
						OrgUserInfoDTO.getInstance().getUserId());
				if (code != 4) {
					auth = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return auth;
	}
	
	/**
	 * Plain int setter and getter pair; getUserAuthCode returns 1 when no code is stored.
	 */
	public void setUserAuthCode(Context mContext, String  ownerid, int code){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putInt("AuthCode", code);
		edit.commit();
	}
	
	public int getUserAuthCode(Context mContext, String  ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		return preference.getInt("AuthCode", 1);
	}

	public void setUserStatusCode(Context mContext, String  ownerid, int code){
		// TextUtils.isEmpty also covers null, so a null or empty ownerid skips the write.
		if(!TextUtils.isEmpty(ownerid)){
			SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
			Editor edit = preference.edit();
			edit.putInt("UserStatusCode", code);
			edit.commit();
		}
	}
	
	public int getUserStatusCode(Context mContext, String  ownerid){
		// A null or empty ownerid returns 4; otherwise the stored code is returned, or 1 when none
		// is stored.
		int ret = 4;//无效用户
		if(!TextUtils.isEmpty(ownerid)){
			SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
			ret = preference.getInt("UserStatusCode", 1);
		}
		return ret;
	}
	
	/**
	 * The notice notification flag defaults to true.
	 */
	public void setNoticeInform(Context mContext, String ownerid, boolean state){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putBoolean("NoticeInform", state);
		edit.commit();
	}
	
	public boolean getNoticeInform(Context mContext, String  ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		return preference.getBoolean("NoticeInform", true);
	}
	
	/**
	 * wnewnoticecount and newnoticecount are separate per-owner counters, each defaulting to 0.
	 */
	public int getWNewNoticeCount(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		return preference.getInt("wnewnoticecount", 0);
	}
	public void setWNewNoticeCount(Context mContext, String ownerid, int count){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putInt("wnewnoticecount", count);
		edit.commit();
	}
	
	public int getNNewNoticeCount(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		return preference.getInt("newnoticecount", 0);
	}
	public void setNNewNoticeCount(Context mContext, String ownerid, int count){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putInt("newnoticecount", count);
		edit.commit();
	}
	
	/**
	 * The logo name and logo URL are independent per-owner strings, each defaulting to "".
	 */
	public String getLogoName(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		return preference.getString("logo_name","");
	}
	
	public void setLogoName(Context mContext, String ownerid, String logoname){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putString("logo_name", logoname);
		edit.commit();
	}
	
	public String getLogoUrl(Context mContext, String ownerid){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		return preference.getString("logo_url","");
	}
	
	public void setLogoUrl(Context mContext, String ownerid, String name){
		SharedPreferences preference = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
		Editor edit = preference.edit();
		edit.putString("logo_url", name);
		edit.commit();
	}	
}
