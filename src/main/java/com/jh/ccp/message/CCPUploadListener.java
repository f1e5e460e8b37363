/*
 * Drives a two-step upload. With isTb true, the uploaded address becomes the thumbnail and a
 * second upload of the file itself starts with isTb false. That second listener stores the address
 * as both url and content and sends the message. A failure at either step flags the entity and
 * tells the app. Progress is ignored.
 */
package com.jh.ccp.message;

import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.ChatEntity;
import com.jh.common.app.application.AppSystem;
import com.jh.common.upload.UploadListener;

/**
 * Follows the upload of a chat message's file: once the thumbnail is up the file itself goes; once
 * the file is up the message is sent with its url; a failed upload marks the message as failed.
 */
public class CCPUploadListener implements UploadListener {
	private final ChatEntity entity;
	private final boolean isTb;

	public CCPUploadListener(ChatEntity entity, boolean isTb) {
		this.entity = entity;
		this.isTb = isTb;
	}

	@Override
	public void success(String filePath, String uploadSrc) {
		CCPAppinit ccp = CCPAppinit.getInstance(AppSystem.getInstance().getContext());
		if (isTb) {
			entity.setThumbnail(uploadSrc);
			ccp.executeUploadTask(entity, false);
			return;
		}
		entity.setUrl(uploadSrc);
		// Content carries the url too, because SendMessageTask takes the text it sends from
		// content.
		entity.setContent(uploadSrc);
		ccp.executeSendMessageTask(entity);
	}

	@Override
	public void failed(String filePath, Exception e) {
		entity.setIsfail(1);
		CCPAppinit.getInstance(AppSystem.getInstance().getContext()).notifyData(entity);
	}

	@Override
	public void setUploadedSize(float uploadedSize) {
	}

	@Override
	public void setUpAllSize(float upAllSize) {
	}
}
