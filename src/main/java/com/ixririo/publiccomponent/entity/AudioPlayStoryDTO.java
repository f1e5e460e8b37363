/*
 * Holds one story's state as a plain serializable bean: its identity, name and HTML body, category
 * and status, the current user's praise and collect flags, its activity counters, and its cover
 * and media URLs. Each field is read and written only through its own getter and setter pair. The
 * class does no validation, derivation or cross-field checks, so callers must keep the values
 * consistent themselves. Every field is a String, int or boolean, so Java serialization of an
 * instance needs no other classes.
 */
package com.ixririo.publiccomponent.entity;

import java.io.Serializable;

public class AudioPlayStoryDTO implements Serializable {
    
    private String Id;
    private String Name;
    /**
     * HTML格式的故事内容
     */
    private String Html;
    private String CategoryId;
    /**
     * Raw status code stored as given; no value is checked or interpreted here, and an unset
     * instance reads 0.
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
     * Counters start at 0 on a new instance and accept any int, including negatives; nothing in
     * this class increments them.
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
     * Both URLs are stored as plain strings and never parsed, so a malformed or null value passes
     * through unchanged.
     */
    private String MediaUrl;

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

    public String getHtml() {
        return Html;
    }

    public void setHtml(String html) {
        Html = html;
    }

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * Boolean accessors use the is prefix, so bean tools see the property as hasPraised; a new
     * instance reads false until the setter is called.
     */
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

    public String getMediaUrl() {
        return MediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        MediaUrl = mediaUrl;
    }
}
