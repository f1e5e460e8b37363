/*
 * Plain holder of one user's profile, coins and permissions, filled by UserReturnDTO.toUserInfo
 * and read through getters that keep the m prefix, as in getmID. No field is checked or derived.
 * Strings start null, and numbers and flags start at 0 or false.
 */
package com.ixririo.publiccomponent.usermanage;

/** The user as the story part keeps them in its User table. */
public class UserInfo {
	private String mID;
	private String mName;
	private String mNickName;
	private String mHeadPicUrl;
	/**
	 * An int whose values are not checked here.
	 */
	private int mGender;
	private String mEmail;
	/**
	 * The field is spelled mBrithday, and its accessors getmBrithday and setmBrithday keep that
	 * spelling, so callers must use it too.
	 */
	private long mBrithday;
	private String mCity;
	private String mCityId;
	private String mSchool;
	/**
	 * toUserInfo fills this from the server's Gold, so coins here and gold there are the same
	 * count.
	 */
	private int mCoin;
	private String mOwnerId;
	private int mOwnerType;
	/**
	 * toUserInfo never sets this, so it stays false for a user built from the server answer.
	 */
	private boolean mAnonyUser;
	private boolean mMVPCreateMediaPermission;
	/**
	 * These three fields lack the m prefix, and their accessors follow the field names, as in
	 * isIsAllowAddStoryByOther.
	 */
	private boolean IsAllowAddStoryByOther;
	private String CategoryIdForOtherAddStory;
	private String CategoryNameForOtherAddStory;

	public String getmID() {
		return mID;
	}

	public void setmID(String mID) {
		this.mID = mID;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmNickName() {
		return mNickName;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getmHeadPicUrl() {
		return mHeadPicUrl;
	}

	public void setmHeadPicUrl(String mHeadPicUrl) {
		this.mHeadPicUrl = mHeadPicUrl;
	}

	public int getmGender() {
		return mGender;
	}

	public void setmGender(int mGender) {
		this.mGender = mGender;
	}

	public String getmEmail() {
		return mEmail;
	}

	public void setmEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public long getmBrithday() {
		return mBrithday;
	}

	public void setmBrithday(long mBrithday) {
		this.mBrithday = mBrithday;
	}

	public String getmCity() {
		return mCity;
	}

	public void setmCity(String mCity) {
		this.mCity = mCity;
	}

	public String getmCityId() {
		return mCityId;
	}

	public void setmCityId(String mCityId) {
		this.mCityId = mCityId;
	}

	public String getmSchool() {
		return mSchool;
	}

	public void setmSchool(String mSchool) {
		this.mSchool = mSchool;
	}

	public int getmCoin() {
		return mCoin;
	}

	public void setmCoin(int mCoin) {
		this.mCoin = mCoin;
	}

	public String getmOwnerId() {
		return mOwnerId;
	}

	public void setmOwnerId(String mOwnerId) {
		this.mOwnerId = mOwnerId;
	}

	public int getmOwnerType() {
		return mOwnerType;
	}

	public void setmOwnerType(int mOwnerType) {
		this.mOwnerType = mOwnerType;
	}

	public boolean getmAnonyUser() {
		return mAnonyUser;
	}

	public void setmAnonyUser(boolean mAnonyUser) {
		this.mAnonyUser = mAnonyUser;
	}

	public boolean ismMVPCreateMediaPermission() {
		return mMVPCreateMediaPermission;
	}

	public void setmMVPCreateMediaPermission(boolean mMVPCreateMediaPermission) {
		this.mMVPCreateMediaPermission = mMVPCreateMediaPermission;
	}

	public boolean isIsAllowAddStoryByOther() {
		return IsAllowAddStoryByOther;
	}

	public void setIsAllowAddStoryByOther(boolean IsAllowAddStoryByOther) {
		this.IsAllowAddStoryByOther = IsAllowAddStoryByOther;
	}

	public String getCategoryIdForOtherAddStory() {
		return CategoryIdForOtherAddStory;
	}

	public void setCategoryIdForOtherAddStory(String CategoryIdForOtherAddStory) {
		this.CategoryIdForOtherAddStory = CategoryIdForOtherAddStory;
	}

	public String getCategoryNameForOtherAddStory() {
		return CategoryNameForOtherAddStory;
	}

	public void setCategoryNameForOtherAddStory(String CategoryNameForOtherAddStory) {
		this.CategoryNameForOtherAddStory = CategoryNameForOtherAddStory;
	}
}
