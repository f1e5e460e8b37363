/*
 * Carries one media item: its identity, type, file and URL, creator and category names, HTML
 * content and status. It also holds the current user's praise and collect flags, numeric activity
 * counters, preformatted display strings and an operate type. All members are plain accessors that
 * store and return values without checks. The string fields are set independently of the int
 * counters, so a caller that changes a count must also refresh any matching text. The class is
 * Java-serializable with a fixed version id, and RecommendStoryDTO and SearchResultStoryDTO both
 * extend it.
 */
package com.ixririo.publiccomponent.entity;

import com.ixririo.publiccomponent.util.MediaOperateType;

import java.io.Serializable;

public class MediaDTO implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable after compatible field changes;
     * subclasses that declare none still get a computed id of their own.
     */
    private static final long serialVersionUID = 1L;
    private String Id;
    private String Name;
    /**
     * Stored as a raw int code; nothing in this class maps it to a kind of media.
     */
    private int MediaType;
    private String MediaUrl;
    private String MediaFileName;
    private String CreatorNickName;
    private String CategoryId;
    private String CategoryName;
    /**
     * HTML格式的故事内容
     */
    private String Html;
    /**
     * Status and the counters below are primitives, so an unset instance reads 0 or false rather
     * than null.
     */
    private int Status;
    /**
     * 当前登录用户是否赞过
     */
    private boolean HasPraised;
    /**
     * 当前登录用户是否收藏
     */
    private boolean HasCollected;
    /**
     * 故事被赞的次数
     */
    private int PraiseCount;
    /**
     * Accepts any int; the class never increments it, caps it or checks it against the other
     * counters.
     */
    private int ReportCount;
    /**
     * 故事被评论的次数
     */
    private int CommentCount;
    /**
     * 故事被收藏的次数
     */
    private int CollectCount;
    /**
     * 故事下载次数
     */
    private int DownloadCount;
    /**
     * 故事分享次数
     */
    private int ShareCount;
    /**
     * 故事收听次数
     */
    private int PlayCount;
    /**
     * 故事正在收听的人数
     */
    private int PlayingCount;
    private String CoverUrl;
    /**
     * Display strings are separate fields with no tie to the int counters: setting PraiseCount to
     * 12 leaves likeStr and every other string here unchanged until their own setters run.
     */
    private String likeStr;
    private String collectStr;
    private String dowloadStr;
    private String listenStr;
    private String publishTimeStr;
    
    /**
     * Starts as canOperate on every new instance, and the setter stores whatever it is given, null
     * included. Because the field is not transient, its value must itself be Serializable when the
     * object is written.
     */
    private MediaOperateType operateType=MediaOperateType.canOperate;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getMediaType() {
        return MediaType;
    }

    public void setMediaType(int mediaType) {
        MediaType = mediaType;
    }

    public String getMediaUrl() {
        return MediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        MediaUrl = mediaUrl;
    }

    public String getMediaFileName() {
        return MediaFileName;
    }

    public void setMediaFileName(String mediaFileName) {
        MediaFileName = mediaFileName;
    }

    public String getCreatorNickName() {
        return CreatorNickName;
    }

    public void setCreatorNickName(String creatorNickName) {
        CreatorNickName = creatorNickName;
    }

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getHtml() {
        return Html;
    }

    public void setHtml(String html) {
        Html = html;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public boolean isHasPraised() {
        return HasPraised;
    }

    public void setHasPraised(boolean hasPraised) {
        HasPraised = hasPraised;
    }

    public boolean isHasCollected() {
        return HasCollected;
    }

    public void setHasCollected(boolean hasCollected) {
        HasCollected = hasCollected;
    }

    public int getPraiseCount() {
        return PraiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        PraiseCount = praiseCount;
    }

    public int getReportCount() {
        return ReportCount;
    }

    public void setReportCount(int reportCount) {
        ReportCount = reportCount;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(int commentCount) {
        CommentCount = commentCount;
    }

    public int getCollectCount() {
        return CollectCount;
    }

    public void setCollectCount(int collectCount) {
        CollectCount = collectCount;
    }

    public int getDownloadCount() {
        return DownloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        DownloadCount = downloadCount;
    }

    public int getShareCount() {
        return ShareCount;
    }

    public void setShareCount(int shareCount) {
        ShareCount = shareCount;
    }

    public int getPlayCount() {
        return PlayCount;
    }

    public void setPlayCount(int playCount) {
        PlayCount = playCount;
    }

    public int getPlayingCount() {
        return PlayingCount;
    }

    public void setPlayingCount(int playingCount) {
        PlayingCount = playingCount;
    }

    public String getCoverUrl() {
        return CoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        CoverUrl = coverUrl;
    }

    public String getLikeStr() {
        return likeStr;
    }

    public void setLikeStr(String likeStr) {
        this.likeStr = likeStr;
    }

    public String getCollectStr() {
        return collectStr;
    }

    public void setCollectStr(String collectStr) {
        this.collectStr = collectStr;
    }

    /**
     * The dowloadStr spelling is part of the accessor names getDowloadStr and setDowloadStr, so
     * renaming it changes the bean property that callers use.
     */
    public String getDowloadStr() {
        return dowloadStr;
    }

    public void setDowloadStr(String dowloadStr) {
        this.dowloadStr = dowloadStr;
    }

    public String getListenStr() {
        return listenStr;
    }

    public void setListenStr(String listenStr) {
        this.listenStr = listenStr;
    }

    public String getPublishTimeStr() {
        return publishTimeStr;
    }

    public void setPublishTimeStr(String publishTimeStr) {
        this.publishTimeStr = publishTimeStr;
    }

    /**
     * Returns canOperate unless setOperateType has replaced it.
     */
    public MediaOperateType getOperateType() {
        return operateType;
    }

    public void setOperateType(MediaOperateType operateType) {
        this.operateType = operateType;
    }
}
