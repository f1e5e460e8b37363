/*
 * Holds the full record of one story: its text in HTML and plain form, publish time, creator,
 * category and series, and cover, picture list, script and media URLs. It also carries the media
 * type, a Seconds value, status, category path, recommendation flag, file name and size, ordering
 * and approval status. Each field has a getter and setter that store and return values directly,
 * and OrderInCategory is reached through two method pairs. The class is Java-serializable and
 * holds only strings, primitives and a String array.
 */
package com.ixririo.publiccomponent.entity;

import java.io.Serializable;

public class StoryDTO implements Serializable {
    private String Id;
    private String Name;
    private String Html;
    private String Text;
    /**
     * Publish time is kept as a String and never parsed here, so its format is whatever the setter
     * received.
     */
    private String PublishTime;
    private String CreatorId;
    private String CreatorNickName;
    private String CategoryId;
    private String CategoryName;
    private String SeriesId;
    private String SeriesName;
    private String CoverUrl;
    /**
     * The getter and setter share the array reference, so changing an element through either one
     * changes the stored list; a null array is kept as is.
     */
    private String[] PictureUrlList;
    private String ScriptUrl;
    private int MediaType;
    /**
     * Seconds is a float, so a fractional value such as 12.5 is kept.
     */
    private float Seconds;
    private String MediaUrl;
    private int Status;
    private String CategoryPath;
    /**
     * The accessors for this flag are isIsRecommended and setIsRecommended, so bean tools see the
     * property as isRecommended.
     */
    private boolean IsRecommended;
    private String MediaFileName;
    /**
     * 实际文件大小
     */
    private int MediaFileSize;
    /**
     * 排序
     */
    private double OrderInCategory;
    /**
     * 审批状态
     */
    private int ApproveStatus;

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

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getPublishTime() {
        return PublishTime;
    }

    public void setPublishTime(String publishTime) {
        PublishTime = publishTime;
    }

    public String getCreatorId() {
        return CreatorId;
    }

    public void setCreatorId(String creatorId) {
        CreatorId = creatorId;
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

    public String getSeriesId() {
        return SeriesId;
    }

    public void setSeriesId(String seriesId) {
        SeriesId = seriesId;
    }

    public String getSeriesName() {
        return SeriesName;
    }

    public void setSeriesName(String seriesName) {
        SeriesName = seriesName;
    }

    public String getCoverUrl() {
        return CoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        CoverUrl = coverUrl;
    }

    public String[] getPictureUrlList() {
        return PictureUrlList;
    }

    public void setPictureUrlList(String[] pictureUrlList) {
        PictureUrlList = pictureUrlList;
    }

    public String getScriptUrl() {
        return ScriptUrl;
    }

    public void setScriptUrl(String scriptUrl) {
        ScriptUrl = scriptUrl;
    }

    public int getMediaType() {
        return MediaType;
    }

    public void setMediaType(int mediaType) {
        MediaType = mediaType;
    }

    public float getSeconds() {
        return Seconds;
    }

    public void setSeconds(float seconds) {
        Seconds = seconds;
    }

    public String getMediaUrl() {
        return MediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        MediaUrl = mediaUrl;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public boolean isIsRecommended() {
        return IsRecommended;
    }

    public void setIsRecommended(boolean IsRecommended) {
        this.IsRecommended = IsRecommended;
    }

    public String getCategoryPath() {
        return CategoryPath;
    }

    public void setCategoryPath(String categoryPath) {
        CategoryPath = categoryPath;
    }

    public String getMediaFileName() {
        return MediaFileName;
    }

    public void setMediaFileName(String mediaFileName) {
        MediaFileName = mediaFileName;
    }

    /**
     * getOrder and setOrder read and write the same OrderInCategory field as the pair below; for
     * example, setOrder(2.5) makes getOrderInCategory() return 2.5.
     */
    public double getOrder() {
        return OrderInCategory;
    }

    public void setOrder(double order) {
        OrderInCategory = order;
    }

    /**
     * Reads the same field as getOrder, so either name can be used and both always agree.
     */
    public double getOrderInCategory() {
        return OrderInCategory;
    }

    public void setOrderInCategory(double orderInCategory) {
        OrderInCategory = orderInCategory;
    }

    /**
     * Approval status is a raw int that defaults to 0; no value is checked here.
     */
    public int getApproveStatus() {
        return ApproveStatus;
    }

    public void setApproveStatus(int approveStatus) {
        ApproveStatus = approveStatus;
    }

    /**
     * MediaFileSize is an int, so it holds sizes up to Integer.MAX_VALUE; this class fixes no unit
     * for it.
     */
    public int getMediaFileSize() {
        return MediaFileSize;
    }

    public void setMediaFileSize(int mediaFileSize) {
        MediaFileSize = mediaFileSize;
    }
}
