/*
 * Lazily created singleton that keeps login, session, token and identity values in private
 * SharedPreferences files. Each method opens its named file with the application context, then
 * either reads one key with a fixed default or writes one key and commits it synchronously.
 * Account, password, photo, name, anonymous credentials, login and feedback flags share USERFILE.
 * The session has a file of its own, and tokens, the validity flag, bindings, owner and creator
 * share APPVALIDATE. Identity, org id, first-login, the message center code, the picked address
 * and the third-party login flag each live in further separate files.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;

import java.io.UnsupportedEncodingException;

public class SharedPreferencesUtil {
	/**
	 * Built on the first getInstance call and kept for the life of the process.
	 */
	private static SharedPreferencesUtil instance;
	/**
	 * These strings are file names and key names already written on devices. Changing one makes
	 * values saved earlier unreachable, and IDENTITY is used both as a file name and as the
	 * "identity" key.
	 */
	private static String IDENTITY = "identity";
	private static String USERFILE = "accoutFile";
	private static String SESSIONFILE = "sessionFile";
	private static String key_account = "account";
	private static String key_password = "password";
	
	private static String anonymous_account = "anonymous_account";
	private static String anonymous_password = "anonymous_password";
	
	private static String key_session = "session";
	/**
	 * Only saveStatus opens this file.
	 */
	private static String STSTUSFILE = "statusFile";
	private static String APPVALIDATE = "appValidate";
	
	/**
	 * Used as both the file name and the key in saveMessageCenterCode, the same pattern
	 * USERLOCATIONPICK follows.
	 */
	private static String MESSAGECENTERCODE = "messageCenterCode";
	
	private static String LOGINTAG = "LOGINTAG";
	private static String annoymous_userId = "annoymous_userId";
	private static String FIRST_LOGIN = "first_login";
	
	private static String hasGetFeedback = "hasGetFeedback";
	private static String hasGetFeedbackMessageTag = "hasGetFeedbackMessageTag";
	private static String SAVE_PASSWORD = "save_password";
	private static String PHOTO = "photo";
	private static String USER_NAME = "user_name";
	private static String OWNER_INFO = "owner_info";
	private static String CREATOR_ID = "CREATOR_ID";
	private static String USERLOCATIONPICK ="USERLOCATIONPICK";
	
	/**
	 * Captured once in the constructor and never refreshed; every method dereferences it.
	 */
	private Context mContext;
	public boolean isSavePassword(){
		SharedPreferences pref = mContext.getSharedPreferences(
				USERFILE, Context.MODE_PRIVATE);
		// Defaults to true, so saving the password counts as enabled until
		// savePasswordStatus(false) is committed.
		return pref.getBoolean(SAVE_PASSWORD, true);
	}
	public void savePasswordStatus(boolean isSave){
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(SAVE_PASSWORD, isSave);
		// commit writes to disk before returning and its boolean result is ignored; every writer
		// in this class follows the same pattern.
		edit.commit();
		
	}
	
	public String getPhoto() {
		SharedPreferences pref = mContext.getSharedPreferences(
				USERFILE, Context.MODE_PRIVATE);
		// Returns "" rather than null when no photo has been saved, like the other string getters
		// here.
		return pref.getString(PHOTO, "");
	}

	public void setPhoto(String photo) {
		SharedPreferences pref = mContext.getSharedPreferences(
				USERFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PHOTO, photo);
		edit.commit();
	}
	
	public String getUserName() {
		SharedPreferences pref = mContext.getSharedPreferences(
				USERFILE, Context.MODE_PRIVATE);
		return pref.getString(USER_NAME, "");
	}

	public void setUserName(String userName) {
		SharedPreferences pref = mContext.getSharedPreferences(
				USERFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(USER_NAME, userName);
		edit.commit();
	}
	
	private SharedPreferencesUtil() {
		
		super();
		// The context is read from AppSystem only once, so the first getInstance call must come
		// after AppSystem has a context.
		this.mContext = AppSystem.getInstance().getContext();
	}

	/**
	 * synchronized so that two threads calling at the same time cannot each create an instance.
	 */
	public static synchronized SharedPreferencesUtil getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesUtil();
		}
		return instance;
	}
	/**
	 * 保存最后登陆的账户
	 * @param account
	 */
	public void saveAccount(String account) {
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key_account, account);
		edit.commit();
	}
	
	public void savePickAddr(String picAdd) {
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERLOCATIONPICK, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// The picked address lives in its own file whose name equals the key.
		edit.putString(USERLOCATIONPICK, picAdd);
		edit.commit();
	}
	
	public String getPickAddr() {
		SharedPreferences pref = mContext.getSharedPreferences(   
					USERLOCATIONPICK, Context.MODE_PRIVATE);
			return pref.getString(USERLOCATIONPICK, "");
	}
	
	public void saveFeedbackMessageSuccessTag(boolean dealResult) {
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// The getter for this flag defaults to true, unlike hasGetFeedback, which defaults to
		// false.
		edit.putBoolean(hasGetFeedbackMessageTag, dealResult);
		edit.commit();
	}
	/**
	 * 保存最后登陆的密码
	 * @param password
	 */
	public void savePassword(String password) {
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key_password, password);
		edit.commit();
	}
	
	public void saveFeedbackTag(boolean bool) {
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(hasGetFeedback, bool);
		edit.commit();
	}
	
	// 只打开状态文件，不写入任何内容
	public void saveStatus(String status) {
		mContext.getSharedPreferences(   
				STSTUSFILE, Context.MODE_PRIVATE);
	}
	/**
	 * 保存最后登陆的session
	 * @param session
	 */
	public void saveSession(String session) {
		SharedPreferences pref = mContext.getSharedPreferences(   
				SESSIONFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Keeping the session in SESSIONFILE lets doClearSession wipe it without touching the
		// account data in USERFILE.
		edit.putString(key_session, session);
		edit.commit();
	}
	/***
	 * 保存MessageCenterCode
	 * @param code
	 */
	public void saveMessageCenterCode(String code) {
		SharedPreferences pref = mContext.getSharedPreferences(   
				MESSAGECENTERCODE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(MESSAGECENTERCODE, code);
		edit.commit();
	}
	
	
	/**
	 * 保存匿名注册账号
	 * @param account
	 */
	public void saveAnonymousRegisterAccount(String account) {
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(anonymous_account, account);
		edit.commit();
	}
	
	/**
	 * 保存匿名注册密码
	 * @param pass
	 */
	public void saveAnonymousRegisterPass(String pass) {
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(anonymous_password, pass);
		edit.commit();
	}
	
	/**
	 * 保存登陆的标识
	 * @param bool
	 */
	public void saveLoginTag(boolean bool) {
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Read back by isLogin, which returns false until a true value has been committed.
		edit.putBoolean(LOGINTAG, bool);
		edit.commit();
	}
	
	/**
	 * 保存userId
	 * @param userId
	 */
	public void saveAnonymousUserId(String userId) {
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(annoymous_userId, userId);
		edit.commit();
	}
	/**
	 * 得到userId
	 * @return
	 */
	public String getAnonymousUserId(){
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		// Returns "" when no anonymous user id has been saved.
		return pref.getString(annoymous_userId, "");
	}
	
	public boolean getFeedbackMessageTag(){ 
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		// Defaults to true when the key was never written.
		return pref.getBoolean(hasGetFeedbackMessageTag, true);
	}
	
	public boolean hasGetFeedback(){ 
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		return pref.getBoolean(hasGetFeedback, false);
	}
	
	/**
	 * 得到最后登陆的账户
	 * @return
	 */
	public String getAccount(){
		SharedPreferences pref = mContext.getSharedPreferences(
				USERFILE, Context.MODE_PRIVATE);
		return pref.getString(key_account, "");
	}
	
	/**
	 * 得到匿名注册账号
	 * @return
	 */
	public String getAnonymousRegisterAccout() {
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		return pref.getString(anonymous_account, "");
	}
	
	/**
	 * 得到匿名注册密码
	 * @return
	 */
	public String getAnonymousRegisterPass() {
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		return pref.getString(anonymous_password, "");
	}
	
	/**
	 * 得到登陆的标识
	 * @return
	 */
	public boolean isLogin() {
		SharedPreferences pref = mContext.getSharedPreferences(   
				USERFILE, Context.MODE_PRIVATE);
		return pref.getBoolean(LOGINTAG, false);
	}
	
	/**
	 * 得到最后登陆的密码
	 * @return
	 */
	public String getPassword(){
		SharedPreferences pref = mContext.getSharedPreferences(
				USERFILE, Context.MODE_PRIVATE);
		return pref.getString(key_password, "");
	}
	
	/**
	 * 得到最后登陆的session
	 * @return
	 */
	public String getSession(){
		SharedPreferences pref = mContext.getSharedPreferences(
				SESSIONFILE, Context.MODE_PRIVATE);
		return pref.getString(key_session, "");
	}
	
	public void doClearSession(){
		SharedPreferences pref = mContext.getSharedPreferences(
				SESSIONFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// clear removes every key in SESSIONFILE. The clear only takes effect once commit runs.
		editor.clear();
		editor.commit();
	}
	
	public void doClearAccount(){
		try {
			// No preference file is changed here; only ContextDTO is reset, and the checked
			// encoding exception is printed and swallowed.
			ContextDTO.setContext(null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置AccessToken
	 * @param token
	 */
	public void setAccessToken(String token){
		SharedPreferences pref = mContext.getSharedPreferences(   
				APPVALIDATE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Access and refresh tokens are stored under literal keys in the APPVALIDATE file, beside
		// the validity flag.
		edit.putString("accessToken", token);
		edit.commit();
	}
	/**
	 * 获取AccessToken
	 * @return
	 */
	public String getAccessToken(){
		return  mContext.getSharedPreferences(   
				APPVALIDATE, Context.MODE_PRIVATE).getString("accessToken", "");
	}
	/**
	 * 设置RefreshToken
	 * @param token
	 */
	public void setRefreshToken(String token){
		SharedPreferences pref = mContext.getSharedPreferences(   
				APPVALIDATE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("RefreshToken", token);
		edit.commit();
		
	}
	/**
	 * 获取RefreshToken
	 * @return
	 */
	public String getRefreshToken(){
		return  mContext.getSharedPreferences(   
				APPVALIDATE, Context.MODE_PRIVATE).getString("RefreshToken", "");
	}
	/**
	 * 设置用户Bind信息
	 * @param userId
	 */
	public void setAppUserBind(String userId){
		SharedPreferences pref = mContext.getSharedPreferences(   
				APPVALIDATE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// The key is the prefix plus the id. For example, userId "u1" is stored under
		// "appUserBindu1" with value "u1", so getAppUserBind("u1") returns "u1" once bound and ""
		// otherwise.
		edit.putString("appUserBind"+userId, userId);
		edit.commit();
	}
	/**
	 * 获取用户Bind信息
	 * @param userId
	 * @return
	 */
	public String getAppUserBind(String userId){
		SharedPreferences pref = mContext.getSharedPreferences(   
				APPVALIDATE, Context.MODE_PRIVATE);
		return pref.getString("appUserBind"+userId, "");
	}
	
	/**
	 * 是否是第一次登录
	 * @return
	 */
	public Boolean getFirstLogin() {
		// Returns true until setFirstLogin commits false, and no method here sets it back to true.
		return mContext.getSharedPreferences(
				FIRST_LOGIN, Context.MODE_PRIVATE).getBoolean(FIRST_LOGIN, true);
	}

	/**
	 * 设置非第一次登录
	 */
	public void setFirstLogin() {
		SharedPreferences pref = mContext.getSharedPreferences(   
				FIRST_LOGIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(FIRST_LOGIN, false);
		edit.commit();
	}
	
	/**
	 * 判断app是否已标记为有效
	 * @return
	 */
	public boolean isAppValidate(){
		// Returns false both when the flag was never written and when invalidApp wrote false;
		// hasValidFlag tells these cases apart.
		return  mContext.getSharedPreferences(   
				APPVALIDATE, Context.MODE_PRIVATE).getBoolean("valid", false);
	}
	
	public void invalidApp(){
		SharedPreferences pref = mContext.getSharedPreferences(   
				APPVALIDATE, Context.MODE_PRIVATE);
		// invalidApp writes false instead of removing the key, so hasValidFlag stays true
		// afterwards.
		pref.edit().putBoolean("valid", false).commit();
	}
	
	public boolean hasValidFlag(){
		// contains reports whether either validApp or invalidApp has ever committed the key,
		// whatever its value.
		return mContext.getSharedPreferences(   
				APPVALIDATE, Context.MODE_PRIVATE).contains("valid");
	}
	
	public void validApp(){
		SharedPreferences pref = mContext.getSharedPreferences(   
				APPVALIDATE, Context.MODE_PRIVATE);
		pref.edit().putBoolean("valid", true).commit();
	}
	
	public void saveOwnerInfo(String ownerString){
		SharedPreferences pref = mContext.getSharedPreferences(   
				APPVALIDATE, Context.MODE_PRIVATE);
		// Owner info and creator id are plain strings in APPVALIDATE, and their getters return ""
		// when nothing is saved.
		pref.edit().putString(OWNER_INFO, ownerString).commit();
	}
	
	public String getOwnerInfo(){
		SharedPreferences pref = mContext.getSharedPreferences(   
				APPVALIDATE, Context.MODE_PRIVATE);
		return pref.getString(OWNER_INFO, "");
	}
	
	public void saveCreatorId(String creatorId){
		SharedPreferences pref = mContext.getSharedPreferences(   
				APPVALIDATE, Context.MODE_PRIVATE);
		pref.edit().putString(CREATOR_ID, creatorId).commit();
	}
	
	public String getCreatorId(){
		SharedPreferences pref = mContext.getSharedPreferences(   
				APPVALIDATE, Context.MODE_PRIVATE);
		return pref.getString(CREATOR_ID, "");
	}
	
	public boolean isLastestLoginISThirdpart(){
		// The file name and the key are literals here rather than constants, so both methods must
		// keep them identical.
		return mContext.getSharedPreferences(   
				"LastestLoginISThirdpart", Context.MODE_PRIVATE).getBoolean("isLastestLoginISThirdpart", false);
	}
	
	public void setLastestLoginISThirdpart(boolean b){
		SharedPreferences pref = mContext.getSharedPreferences(   
				"LastestLoginISThirdpart", Context.MODE_PRIVATE);
		pref.edit().putBoolean("isLastestLoginISThirdpart", b).commit();
	}
	
	/**
	 * Defaults to false when setOrgApp was never called.
	 */
	public boolean isOrgApp(){
		return  mContext.getSharedPreferences(   
				IDENTITY, Context.MODE_PRIVATE).getBoolean("isOrgApp", false);
	}

	public void setOrgApp(boolean isOrgApp){
		SharedPreferences pref = mContext.getSharedPreferences(   
				IDENTITY, Context.MODE_PRIVATE);
		pref.edit().putBoolean("isOrgApp", isOrgApp).commit();
	}

	public int getUserIdentity(){
		return  mContext.getSharedPreferences(   
				IDENTITY, Context.MODE_PRIVATE).getInt("identity", -1);
	}
	
	public void saveUserIdentity(int identity){
		SharedPreferences pref = mContext.getSharedPreferences(   
				IDENTITY, Context.MODE_PRIVATE);
		pref.edit().putInt("identity", identity).commit();
	}

	public String getOrgId(){
		return  mContext.getSharedPreferences(   
				IDENTITY, Context.MODE_PRIVATE).getString("orgId", "00000000-0000-0000-0000-000000000000");
	}

	public void saveOrgId(String orgId){
		SharedPreferences pref = mContext.getSharedPreferences(   
				IDENTITY, Context.MODE_PRIVATE);
		pref.edit().putString("orgId", orgId).commit();
	}
}
