/*
 * On success the saved path is written into the entity, and its row is updated through
 * ChatContentDao before the listener hears the path, so a later read of the message finds the
 * file. A failure changes nothing stored and only tells the listener. Progress callbacks are
 * ignored.
 */
package com.jh.ccp.message;

import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.callback.VideoDownloadListener;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.common.app.application.AppSystem;
import com.jh.common.download.DownloadListener;

/**
 * Follows the download of a chat message's file: the local copy is kept with the message, and the
 * screen that asked is told.
 */
public class CCPDownLoadListener implements DownloadListener {
	private final ChatEntity entity;
	private final VideoDownloadListener listener;

	public CCPDownLoadListener(ChatEntity entity, VideoDownloadListener listener) {
		this.entity = entity;
		this.listener = listener;
	}

	@Override
	public void success(String srcUrl, String saveLocation) {
		entity.setLocalpath(saveLocation);
		ChatContentDao.getInstance(AppSystem.getInstance().getContext()).updateChatContent(entity);
		if (listener != null) {
			listener.success(saveLocation);
		}
	}

	@Override
	public void failed(String srcUrl, Exception e) {
		if (listener != null) {
			listener.failed();
		}
	}

	@Override
	public void setDownloadedSize(float downloadedSize) {
	}

	@Override
	public void setDownAllSize(float downLoadAllSize) {
	}
}
