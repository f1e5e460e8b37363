/*
 * Declares the contract for an audio playback controller built around MediaDTO items: a play list
 * with a current item, play mode, progress in seconds, play state, and next and previous
 * navigation. It also covers limits set by play count or timer, and registration of
 * OnPlayStateListener callbacks. According to its comments, clearing the list also sets the
 * current item to null, removing an item by id leaves the current item as it is, and the count and
 * timer setters are to be called while timing is stopped. It exposes an InterfaceName string
 * constant.
 */
package com.pelmedor.audioplayinterface.interfaces;

import com.ixririo.publiccomponent.entity.MediaDTO;
import com.pelmedor.audioplayinterface.constants.PlayControlType;
import com.pelmedor.audioplayinterface.constants.PlayMode;
import com.pelmedor.audioplayinterface.constants.PlayState;
import com.pelmedor.audioplayinterface.listener.OnPlayStateListener;

import java.util.List;

public interface IAudioPlayControl {
	/**
	 * String equal to the interface's simple name.
	 */
	public static final String InterfaceName = "IAudioPlayControl";

	/**
	 * 获取当前播放控制对应播放模式
	 */
	public PlayControlType getPlayControlType();

	/**
	 * 获取当前播放控制值(时长、次数)
	 */
	public int getPlayControlValue(PlayControlType mode);

	/**
	 * 获取当前正在播放的故事音频
	 */
	public MediaDTO getCurrentPlayMedia();

	/**
	 * 设置当前需要播放的故事音频
	 */

	public void setCurrentPlayMedia(MediaDTO media);

	/**
	 * 获取当前可播放的故事列表
	 */
	public List<MediaDTO> getPlayMedias();

	/**
	 * 设置当前可播放的故事列表
	 */
	public void setPlayMedias(List<MediaDTO> medias);

	/**
	 * 清空列表(同时将当前播放故事设成null)
	 */
	public void clearPlayMedias();

	/**
	 * 添加故事到播放列表(媒体播放器更新当前播放故事的同时会构造当前播放故事实体)
	 */
	public void addMediaToPlayList(MediaDTO media);

	/**
	 * 删除播放列表中对应故事id相同的媒体音频(当前播放故事不受影响)
	 */
	public void removeMediaFromPlayList(String mediaID);

	/**
	 * 获取当前播放模式(单曲循环、列表循环等)
	 */
	public PlayMode getPlayMode();

	/**
	 * 设置当前播放模式
	 */
	public void setPlayMode(PlayMode playMode);

	/**
	 * 获取当前播放进度 即当前已经播放的时长，单位秒
	 */
	public int getCurrentPlayProgress();

	/**
	 * 获取当前播放状态(开始、暂停等)
	 */
	public PlayState getPlayState();

	/**
	 * 设置播放进度
	 */
	public void setPlayProgress(int progress);

	/**
	 * 开始播放
	 */
	public void startPlay();

	/**
	 * Variant of startPlay that takes an isReload flag; how the flag is handled is left to each
	 * implementation.
	 */
	public void startPlay(boolean isReload);

	/**
	 * 暂停播放
	 */
	public void pausePlay();

	/**
	 * 停止播放
	 */
	public void stopPlay();

	/**
	 * 获取下一个播放的对象(注意：播放控制器为此设置的列表顺序循环的)
	 */
	public MediaDTO getNextMedia();

	/**
	 * 是否有下一个播放的故事
	 */
	public boolean hasNextMedia();

	/**
	 * 下一个
	 */
	public MediaDTO nextMedia();

	/**
	 * 获取上一个播放的对象
	 */
	public MediaDTO getPreviousMedia();

	/**
	 * 是否有上一个播放的故事
	 */
	public boolean hasPreviousMedia();

	/**
	 * 上一个
	 */
	public MediaDTO previousMedia();

	/**
	 * 当前播放的故事的总时长
	 */
	public int getCurStoryDuration();

	/**
	 * 设置播放次数(在停止计时的状态下调用),-1代表不设置播放次数（列表循环和单曲循环各自循环）
	 */
	public void setPlayCount(int playCount);

	/**
	 * 设置定时播放(在停止计时的状态下调用)
	 */
	public void setPlayTimer(int delaySeconds);

	/**
	 * 取消播放次数
	 */
	public void cancelPlayCount();

	/**
	 * 取消定时播放
	 */
	public void cancelPlayTimer();

	/**
	 * 注册音频播放状态监听
	 */
	public void registPlayStateListener(OnPlayStateListener lis);

	/**
	 * 清除音频播放状态监听
	 */
	public void unRegistPlayStateListener(OnPlayStateListener lis);

}
