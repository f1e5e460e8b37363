/*
 * Widens the base story with what a list or player shows for it: social counts and the user's own
 * marks, price fields, where it was published from, a second transfer state under the Told names,
 * ready-made display texts and an operation type. Every field is a plain value with a getter and a
 * setter and no checks, so nothing keeps related fields in step. It is Serializable with no
 * declared serialVersionUID, so changing its fields alters the computed stream identity, and
 * copies stored earlier no longer read back.
 */
package com.ixririo.publiccomponent.entity;

import com.ixririo.publiccomponent.util.MediaOperateType;

import java.io.Serializable;

/** A story with its counts, the user's marks, its price, where it was published from, its upload state and the texts shown for it. */
public class StoryExpandDTO extends StoryDTO implements Serializable {
	/**
	 * The counts are ints that start at 0; nothing stops a negative value or ties them to the
	 * marks, so raising PraiseCount does not set HasPraised.
	 */
	private int PraiseCount;
	private int CollectCount;
	private int CommentCount;
	private int DownloadCount;
	private int ShareCount;
	private int PlayCount;
	private int PlayingCount;
	private int ReportCount;
	private int GiftCount;
	/**
	 * Gold is separate from CostGold and from GiftCount; each is set on its own.
	 */
	private int Gold;
	private boolean HasPraised;
	private boolean HasCollected;
	/**
	 * CostGold and CostType match MediaCategoryDTO's fields in name and type, so a category's
	 * price can be copied onto each of its stories; FreeSeconds has no counterpart there.
	 */
	private int CostGold;
	private int CostType;
	private int FreeSeconds;
	private String StoryNamePy;
	/**
	 * Identity through ParamUrl mirror StoryCreateDTO in name and type, so a story shown here can
	 * seed a new StoryCreateDTO field by field.
	 */
	private int Identity;
	private String NewsPartId;
	private String NewsPartParentId;
	private int NewsPartType;
	private String OrgId;
	private String ParamUrl;
	private String PicTrueUrl;
	/**
	 * Local starts false and changes only through its setter.
	 */
	private boolean Local;
	/**
	 * The Told fields mirror a download's state: an id, control, edit and status ints, and long
	 * current and total sizes; e.g. 1024 of 4096 bytes gives 0.25, and the total is 0 on a fresh
	 * object, so dividing needs a guard.
	 */
	private String ToldID;
	private int ToldControl;
	private int ToldEdit;
	private int ToldStatus;
	private long ToldCurrentSize;
	private long ToldTotalSize;
	/**
	 * The two local paths are plain texts; nothing checks that the files exist.
	 */
	private String ToldLocalAdudioUrl;
	private String ToldLocalHealUrl;
	private int DownloadStatus;
	/**
	 * The Str fields hold texts shown for the counts and the publish time, set apart from the
	 * counts, so changing CollectCount to 12 leaves CollectStr showing its old text until it is
	 * set again.
	 */
	private String LikeStr;
	private String CollectStr;
	private String DowloadStr;
	private String ListenStr;
	private String PublishTimeStr;
	/**
	 * OperateType holds a MediaOperateType; Java serialization with a non-null value succeeds only
	 * if that type is itself serializable.
	 */
	private MediaOperateType OperateType;

	public int getPraiseCount() {
		return PraiseCount;
	}

	public void setPraiseCount(int PraiseCount) {
		this.PraiseCount = PraiseCount;
	}

	public int getCollectCount() {
		return CollectCount;
	}

	public void setCollectCount(int CollectCount) {
		this.CollectCount = CollectCount;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int CommentCount) {
		this.CommentCount = CommentCount;
	}

	public int getDownloadCount() {
		return DownloadCount;
	}

	public void setDownloadCount(int DownloadCount) {
		this.DownloadCount = DownloadCount;
	}

	public int getShareCount() {
		return ShareCount;
	}

	public void setShareCount(int ShareCount) {
		this.ShareCount = ShareCount;
	}

	public int getPlayCount() {
		return PlayCount;
	}

	public void setPlayCount(int PlayCount) {
		this.PlayCount = PlayCount;
	}

	public int getPlayingCount() {
		return PlayingCount;
	}

	public void setPlayingCount(int PlayingCount) {
		this.PlayingCount = PlayingCount;
	}

	public int getReportCount() {
		return ReportCount;
	}

	public void setReportCount(int ReportCount) {
		this.ReportCount = ReportCount;
	}

	public int getGiftCount() {
		return GiftCount;
	}

	public void setGiftCount(int GiftCount) {
		this.GiftCount = GiftCount;
	}

	public int getGold() {
		return Gold;
	}

	public void setGold(int Gold) {
		this.Gold = Gold;
	}

	public boolean isHasPraised() {
		return HasPraised;
	}

	public void setHasPraised(boolean HasPraised) {
		this.HasPraised = HasPraised;
	}

	public boolean isHasCollected() {
		return HasCollected;
	}

	public void setHasCollected(boolean HasCollected) {
		this.HasCollected = HasCollected;
	}

	public int getCostGold() {
		return CostGold;
	}

	public void setCostGold(int CostGold) {
		this.CostGold = CostGold;
	}

	public int getCostType() {
		return CostType;
	}

	public void setCostType(int CostType) {
		this.CostType = CostType;
	}

	public int getFreeSeconds() {
		return FreeSeconds;
	}

	public void setFreeSeconds(int FreeSeconds) {
		this.FreeSeconds = FreeSeconds;
	}

	public String getStoryNamePy() {
		return StoryNamePy;
	}

	public void setStoryNamePy(String StoryNamePy) {
		this.StoryNamePy = StoryNamePy;
	}

	public int getIdentity() {
		return Identity;
	}

	public void setIdentity(int Identity) {
		this.Identity = Identity;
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

	public String getPicTrueUrl() {
		return PicTrueUrl;
	}

	public void setPicTrueUrl(String PicTrueUrl) {
		this.PicTrueUrl = PicTrueUrl;
	}

	public boolean isLocal() {
		return Local;
	}

	public void setLocal(boolean Local) {
		this.Local = Local;
	}

	public String getToldID() {
		return ToldID;
	}

	public void setToldID(String ToldID) {
		this.ToldID = ToldID;
	}

	public int getToldControl() {
		return ToldControl;
	}

	public void setToldControl(int ToldControl) {
		this.ToldControl = ToldControl;
	}

	public int getToldEdit() {
		return ToldEdit;
	}

	public void setToldEdit(int ToldEdit) {
		this.ToldEdit = ToldEdit;
	}

	public int getToldStatus() {
		return ToldStatus;
	}

	public void setToldStatus(int ToldStatus) {
		this.ToldStatus = ToldStatus;
	}

	public long getToldCurrentSize() {
		return ToldCurrentSize;
	}

	public void setToldCurrentSize(long ToldCurrentSize) {
		this.ToldCurrentSize = ToldCurrentSize;
	}

	public long getToldTotalSize() {
		return ToldTotalSize;
	}

	public void setToldTotalSize(long ToldTotalSize) {
		this.ToldTotalSize = ToldTotalSize;
	}

	public String getToldLocalAdudioUrl() {
		return ToldLocalAdudioUrl;
	}

	public void setToldLocalAdudioUrl(String ToldLocalAdudioUrl) {
		this.ToldLocalAdudioUrl = ToldLocalAdudioUrl;
	}

	public String getToldLocalHealUrl() {
		return ToldLocalHealUrl;
	}

	public void setToldLocalHealUrl(String ToldLocalHealUrl) {
		this.ToldLocalHealUrl = ToldLocalHealUrl;
	}

	public int getDownloadStatus() {
		return DownloadStatus;
	}

	public void setDownloadStatus(int DownloadStatus) {
		this.DownloadStatus = DownloadStatus;
	}

	public String getLikeStr() {
		return LikeStr;
	}

	public void setLikeStr(String LikeStr) {
		this.LikeStr = LikeStr;
	}

	public String getCollectStr() {
		return CollectStr;
	}

	public void setCollectStr(String CollectStr) {
		this.CollectStr = CollectStr;
	}

	public String getDowloadStr() {
		return DowloadStr;
	}

	public void setDowloadStr(String DowloadStr) {
		this.DowloadStr = DowloadStr;
	}

	public String getListenStr() {
		return ListenStr;
	}

	public void setListenStr(String ListenStr) {
		this.ListenStr = ListenStr;
	}

	public String getPublishTimeStr() {
		return PublishTimeStr;
	}

	public void setPublishTimeStr(String PublishTimeStr) {
		this.PublishTimeStr = PublishTimeStr;
	}

	public MediaOperateType getOperateType() {
		return OperateType;
	}

	public void setOperateType(MediaOperateType OperateType) {
		this.OperateType = OperateType;
	}
}
