/*
 * Declares entry points for opening audio recording and local audio screens in a plain form, in an
 * MVP-cache form that carries extra identifying arguments, and in a for-result form. This follows
 * the same pattern as the video launcher above.
 */
package com.pelmedor.audiorecordinterface.interfaces;

import android.app.Activity;
import android.content.Context;

public interface IStartAudioRecordActivity {
	/**
	 * String equal to the interface's simple name.
	 */
	public static final String InterfaceName = "IStartAudioRecordActivity";

	/**
	 * 录制音频，activity自己在完成step3之后结束
	 */
	public void startAudioRecordActivity(Context context);

	/**
	 * 利用MVP缓存录制音频，activity由MVP缓存决定是否结束
	 */
	public void startAudioRecordActivity(Context context, String ActTitle, String ActId, String AwID, int ActSet,
			int type, String From_appId);

	/**
	 * 打开本地音频，activity自己在完成step3之后结束
	 */
	public void startLocalAudiosActivity(Activity context);

	/**
	 * 利用MVP缓存打开本地音频，activity由MVP缓存决定是否结束
	 */
	public void startLocalAudiosActivity(Activity context, String FromType, String AppId, String NewsId, int NewsType,
			int Collected, String UseName);

	/**
	 * 打开本地音频并返回结果
	 */
	public void startLocalAudiosActivityForResult(Activity context, int requestCode);

  
}
