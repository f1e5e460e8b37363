/*
 * Holds the server answer's fields under the server's own names and has no setters. toUserInfo
 * copies each field into a new UserInfo, renaming UserId to mID, HeadIcon to mHeadPicUrl and Gold
 * to mCoin.
 */
package com.ixririo.publiccomponent.usermanage;

/** The user and the app's settings for them, as UserSV.svc/GetUserAndAppInfo answers. */
public class UserReturnDTO {
	private String UserId;
	private String Name;
	private String NickName;
	private String HeadIcon;
	private int Gender;
	private String Email;
	private long Birthday;
	private String City;
	private String CityId;
	private String School;
	private int Gold;
	private String OwnerId;
	private int OwnerType;
	private boolean MVPCreateMediaPermission;
	private boolean IsAllowAddStoryByOther;
	private String CategoryIdForOtherAddStory;
	private String CategoryNameForOtherAddStory;

	/**
	 * Each call builds a new UserInfo, so later changes to one copy do not reach another.
	 */
	public UserInfo toUserInfo() {
		UserInfo user = new UserInfo();
		user.setmID(UserId);
		user.setmName(Name);
		user.setmNickName(NickName);
		user.setmHeadPicUrl(HeadIcon);
		user.setmGender(Gender);
		user.setmEmail(Email);
		user.setmBrithday(Birthday);
		user.setmCity(City);
		user.setmCityId(CityId);
		user.setmSchool(School);
		user.setmCoin(Gold);
		user.setmOwnerId(OwnerId);
		user.setmOwnerType(OwnerType);
		user.setmMVPCreateMediaPermission(MVPCreateMediaPermission);
		user.setIsAllowAddStoryByOther(IsAllowAddStoryByOther);
		user.setCategoryIdForOtherAddStory(CategoryIdForOtherAddStory);
		user.setCategoryNameForOtherAddStory(CategoryNameForOtherAddStory);
		return user;
	}
}
