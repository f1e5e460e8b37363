/*
 * Models the publish request body as nested beans that a JSON mapper walks by field name. ReqDto
 * and ImageBean are inner, non-static classes, so creating one needs an enclosing instance:
 * dto.new ReqDto() and req.new ImageBean().
 */
package com.jh.publish.domain;

import java.util.List;

/**
 * The request that publishes a post: {"Arg": ReqDto}.
 */
public class PublishContentDto {
	/**
	 * The capital A keeps the JSON key exactly "Arg".
	 */
	private ReqDto Arg;

	public ReqDto getArg() {
		return Arg;
	}

	public void setArg(ReqDto arg) {
		Arg = arg;
	}

	/** The post: who publishes it, to which news part, its text, pictures, tags and media. */
	public class ReqDto {
		/**
		 * Most fields have setters only, because the request is written to be sent, not read back.
		 */
		private String appId;
		private String orgId;
		private int identity;
		private String userId;
		private String userName;
		private int clientType;
		private String name;
		private String newsPartId;
		private String newsPartParentId;
		private String html;
		private int isAnonymousUser;
		private int newsPartType;
		/** 4 pictures, 0 audio, 1 video. */
		private int mediaType;
		/**
		 * mediaUrl, seconds, coverUrl, mediaFileSize and mediaFileName describe the one audio or
		 * video file, so they matter when mediaType is 0 or 1.
		 */
		private String mediaUrl;
		private int seconds;
		private String coverUrl;
		private int mediaFileSize;
		private String mediaFileName;
		/**
		 * The pictures listed for a post with mediaType 4.
		 */
		private List<ImageBean> picList;
		private List<String> tags;

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public void setOrgId(String orgId) {
			this.orgId = orgId;
		}

		public void setIdentity(int identity) {
			this.identity = identity;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setClientType(int clientType) {
			this.clientType = clientType;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setNewsPartId(String newsPartId) {
			this.newsPartId = newsPartId;
		}

		public void setNewsPartParentId(String newsPartParentId) {
			this.newsPartParentId = newsPartParentId;
		}

		public void setHtml(String html) {
			this.html = html;
		}

		public void setIsAnonymousUser(int isAnonymousUser) {
			this.isAnonymousUser = isAnonymousUser;
		}

		public void setNewsPartType(int newsPartType) {
			this.newsPartType = newsPartType;
		}

		public int getMediaType() {
			return mediaType;
		}

		public void setMediaType(int mediaType) {
			this.mediaType = mediaType;
		}

		public void setMediaUrl(String mediaUrl) {
			this.mediaUrl = mediaUrl;
		}

		public void setSeconds(int seconds) {
			this.seconds = seconds;
		}

		public void setCoverUrl(String coverUrl) {
			this.coverUrl = coverUrl;
		}

		public void setMediaFileSize(int mediaFileSize) {
			this.mediaFileSize = mediaFileSize;
		}

		public void setMediaFileName(String mediaFileName) {
			this.mediaFileName = mediaFileName;
		}

		public void setPicList(List<ImageBean> picList) {
			this.picList = picList;
		}

		public void setTags(List<String> tags) {
			this.tags = tags;
		}

		/** One picture of the post; cover 1 marks the cover. */
		public class ImageBean {
			private String imgUrl;
			private String imgDesc;
			private int cover;

			public String getImgUrl() {
				return imgUrl;
			}

			public void setImgUrl(String imgUrl) {
				this.imgUrl = imgUrl;
			}

			public void setImgDesc(String imgDesc) {
				this.imgDesc = imgDesc;
			}

			public void setCover(int cover) {
				this.cover = cover;
			}
		}
	}
}
