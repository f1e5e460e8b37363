package com.pelmedor.audiorecordinterface.interfaces;

import android.content.Context;

import com.pelmedor.audiorecordinterface.callback.RecordStatusChangedListener;
import com.pelmedor.audiorecordinterface.callback.VolumeChangeListener;

/**
 * 记录音频基本操作
 * 
 * 
 */
public interface IAudioRecordController {

	/**
	 * 初始化音频输入设备
	 */
	public void initRecoder(Context context);

	/**
	 * 开始录制音频
	 */
	public void startRecoder(Context context);

	/**
	 * 暂停录制音频
	 */
	public void pauseRecoder();

	/**
	 * 停止录制音频
	 */
	public void stopRecoder();

	/**
	 * 当前是否在录制
	 */
	public boolean isRecording();

	/**
	 * 注册音量变化监听
	 */
	public void setVolumeChangeListener(VolumeChangeListener lis);

	/**
	 * 音频记录状态改变监听注册
	 */
	public void setRecordStatusChangedListener(RecordStatusChangedListener lis);

	/**
	 * 获取音频文件地址
	 */
	public String getAudioFilePath();
}
