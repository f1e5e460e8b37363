package com.pelmedor.audioplayinterface.listener;

import com.ixririo.publiccomponent.entity.MediaDTO;
import com.pelmedor.audioplayinterface.constants.PlayState;

/**
 * 播放器监听
 */
public interface OnPlayStateListener {

	/**
	 * 播放状态改变
	 */
	public void onPlayStateChanged(PlayState state);

	/**
	 * 播放进度改变
	 * @param playedSeconds 已播放时间，单位秒 主要用户上传数据到服务器
	 * @param duration 故事总时长, 单位 秒主要供界面显示
	 * @param second 代表已播放到哪一秒 用于控制进度条的移动
	 */
	public void onProgressChanged(long playedSeconds, long duration, int second);

	/**
	 * 故事播放完成
	 */
	public void onPlayCompleted(MediaDTO media);

	/**
	 * 故事播放出错
	 */
	public void onPlayError(MediaDTO media);

	/**
	 * 故事播放故事改变
	 * 
	 * @param media
	 */
	public void onPlayStoryChanged(MediaDTO media);
}
