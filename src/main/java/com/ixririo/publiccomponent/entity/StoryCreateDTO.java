/*
 * Collects what creating a story needs: its content, its creator, its media file and where it is
 * published. Every field is plain and set one by one with no checks, so the caller decides which
 * are filled, and CreateStoryReqDTO reuses these fields unchanged.
 */
package com.ixririo.publiccomponent.entity;

/** A new story as StorySV.svc/CreateStory takes it. */
public class StoryCreateDTO {
	private String AppId;
	private String CategoryId;
	/**
	 * ClientType, MediaFileSize and IsAnonymousUser have setters and no getters, so code holding
	 * the object can set them but cannot read them back.
	 */
	private int ClientType;
	private String CoverUrl;
	/**
	 * CreatorId and UserId are separate fields with no link here, so each must be set on its own.
	 */
	private String CreatorId;
	private String Html;
	private int MediaType;
	private String MediaFileName;
	/**
	 * MediaFileSize is a long, so sizes past 2 GiB fit; Seconds is a float, so fractions are kept,
	 * e.g. 12.5.
	 */
	private long MediaFileSize;
	private String MediaUrl;
	private String Name;
	private float Seconds;
	private String SeriesId;
	/**
	 * Status is a String here, unlike the int Status of AuditStoryDTO, so values cannot be copied
	 * across without conversion.
	 */
	private String Status;
	private int Identity;
	private boolean IsAnonymousUser;
	/**
	 * The NewsPart ids and type, OrgId, ParamUrl and Identity match StoryExpandDTO in name and
	 * type, so a shown story's publishing place can be copied onto a new one field by field.
	 */
	private String NewsPartId;
	private String NewsPartParentId;
	private int NewsPartType;
	private String OrgId;
	private String ParamUrl;
	private String UserId;
	private String UserName;

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String AppId) {
		this.AppId = AppId;
	}

	public String getCategoryId() {
		return CategoryId;
	}

	public void setCategoryId(String CategoryId) {
		this.CategoryId = CategoryId;
	}

	public void setClientType(int ClientType) {
		this.ClientType = ClientType;
	}

	public String getCoverUrl() {
		return CoverUrl;
	}

	public void setCoverUrl(String CoverUrl) {
		this.CoverUrl = CoverUrl;
	}

	public String getCreatorId() {
		return CreatorId;
	}

	public void setCreatorId(String CreatorId) {
		this.CreatorId = CreatorId;
	}

	public String getHtml() {
		return Html;
	}

	public void setHtml(String Html) {
		this.Html = Html;
	}

	public int getMediaType() {
		return MediaType;
	}

	public void setMediaType(int MediaType) {
		this.MediaType = MediaType;
	}

	public String getMediaFileName() {
		return MediaFileName;
	}

	public void setMediaFileName(String MediaFileName) {
		this.MediaFileName = MediaFileName;
	}

	public void setMediaFileSize(long MediaFileSize) {
		this.MediaFileSize = MediaFileSize;
	}

	public String getMediaUrl() {
		return MediaUrl;
	}

	public void setMediaUrl(String MediaUrl) {
		this.MediaUrl = MediaUrl;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public float getSeconds() {
		return Seconds;
	}

	public void setSeconds(float Seconds) {
		this.Seconds = Seconds;
	}

	public String getSeriesId() {
		return SeriesId;
	}

	public void setSeriesId(String SeriesId) {
		this.SeriesId = SeriesId;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String Status) {
		this.Status = Status;
	}

	public int getIdentity() {
		return Identity;
	}

	public void setIdentity(int Identity) {
		this.Identity = Identity;
	}

	public void setIsAnonymousUser(boolean IsAnonymousUser) {
		this.IsAnonymousUser = IsAnonymousUser;
	}

	public String getNewsPartId() {
		return NewsPartId;
	}

	public void setNewsPartId(String NewsPartId) {
		this.NewsPartId = NewsPartId;
	}

	public String getNewsPartParentId() {
		return NewsPartParentId;
	}

	public void setNewsPartParentId(String NewsPartParentId) {
		this.NewsPartParentId = NewsPartParentId;
	}

	public int getNewsPartType() {
		return NewsPartType;
	}

	public void setNewsPartType(int NewsPartType) {
		this.NewsPartType = NewsPartType;
	}

	public String getOrgId() {
		return OrgId;
	}

	public void setOrgId(String OrgId) {
		this.OrgId = OrgId;
	}

	public String getParamUrl() {
		return ParamUrl;
	}

	public void setParamUrl(String ParamUrl) {
		this.ParamUrl = ParamUrl;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String UserId) {
		this.UserId = UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}
}
