/*
 * A mutable record of one attachment that passes between the picker, the grid views and the
 * uploader. Every field is Serializable, so lists of these can travel in intent extras.
 */
package com.jh.publish.domain;

import com.jh.publish.view.PublishPicView.PublishAttachType;
import com.jh.publish.view.PublishPicView.UploadStatus;

import java.io.Serializable;

/**
 * One attachment of a post: the picked file, its compressed copy and remote name, its size, and
 * how its upload goes.
 */
public class CompressImageBean implements Serializable {
	private String localPath;
	/**
	 * The compressed copy. PublishPicView shows this file when it is set and falls back to
	 * localPath otherwise.
	 */
	private String localPath_temp;
	private String localPath_guid;
	/**
	 * width and height give the attachment's size in pixels.
	 */
	private int width;
	private int height;
	private boolean isfailed;
	/**
	 * Drives the status text in PublishPicView. The picker sets pre on new picks.
	 */
	private UploadStatus uploadStatus;
	private PublishAttachType uploadType;
	/**
	 * The upload percentage, shown as "n%" while the status is uploading.
	 */
	private int progress;
	/** Where an uploaded picture (or a video's thumbnail) can be fetched. */
	private String uploadPath;
	/** Where an uploaded audio or video can be fetched. */
	private String uploadMVPPath;
	/** The local thumbnail of a video. */
	private String MVPImageUrl;
	/** The picture's description. */
	private String detail;

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getLocalPath_temp() {
		return localPath_temp;
	}

	public void setLocalPath_temp(String localPath_temp) {
		this.localPath_temp = localPath_temp;
	}

	public String getLocalPath_guid() {
		return localPath_guid;
	}

	public void setLocalPath_guid(String localPath_guid) {
		this.localPath_guid = localPath_guid;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isIsfailed() {
		return isfailed;
	}

	public void setIsfailed(boolean isfailed) {
		this.isfailed = isfailed;
	}

	public UploadStatus getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(UploadStatus uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public PublishAttachType getUploadType() {
		return uploadType;
	}

	public void setUploadType(PublishAttachType uploadType) {
		this.uploadType = uploadType;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getUploadPath() {
		return uploadPath;
	}

	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}

	public String getUploadMVPPath() {
		return uploadMVPPath;
	}

	public void setUploadMVPPath(String uploadMVPPath) {
		this.uploadMVPPath = uploadMVPPath;
	}

	public String getMVPImageUrl() {
		return MVPImageUrl;
	}

	public void setMVPImageUrl(String MVPImageUrl) {
		this.MVPImageUrl = MVPImageUrl;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
