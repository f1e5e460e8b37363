package com.ixririo.publiccomponent.util;

/**
 * Which actions a media item allows: like, play and share.
 */
public enum MediaOperateType {
	noOperate,//不支持点赞、播放、分享
	noShare, //支持点赞、播放，不支持分享
	canOperate//支持点赞、播放、分享
}
