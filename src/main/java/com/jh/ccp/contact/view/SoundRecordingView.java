/*
 * Shows a voice-recording panel and drives one recording at a time through the shared AudioTool
 * singleton. startAudio builds a timestamped .amr path under the app's audio folder on external
 * storage, starts the recorder and starts the icon animation. AudioTool then reports progress
 * through the countdown listener, which updates the seconds-left label and, once the 60 seconds
 * run out, asks the attached ContactDetailView to end input. The detail view switches the panel
 * between the recording and cancel displays through the CallMess returned by getCallMess. It ends
 * a recording with stopAudio and reads the file location with getAudioPath.
 */
package com.jh.ccp.contact.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.util.AudioTool;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class SoundRecordingView extends LinearLayout {
	/** 承载布局资源ID的View**/
	private View view;
	private ImageView soundRecordingIcon,soundRecordingCancel;
	private AnimationDrawable animDance;
	private TextView soundRecordingHint,soundCountDown;
	private AudioTool audioTool;
	/**
	 * Reset to false by each startAudio so the countdown's end-of-time callback fires at most once
	 * per recording.
	 */
	private boolean isTwo;			//判断是否已退出录制
	public SoundRecordingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initAudio();
	}
	
	public SoundRecordingView(Context context) {
		super(context);
		initView();
		initAudio();
	}
	
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.cc_soundrecording, this);
		soundRecordingIcon = (ImageView) view.findViewById(R.id.soundrecording_icon);
		soundRecordingHint = (TextView) view.findViewById(R.id.soundrecording_hint);
		soundRecordingCancel = (ImageView) view.findViewById(R.id.soundrecording_cancel);
		soundCountDown = (TextView) view.findViewById(R.id.sound_countdown);
	}
	private void initAudio() {
		audioTool  = AudioTool.getInstance();
		//加载动画
		soundRecordingIcon.setBackgroundResource(R.drawable.cc_animationlist);
		animDance = (AnimationDrawable) soundRecordingIcon.getBackground();
	}
	/**
	 * Holds the path of the latest recording started; it may also start with "null" when storage
	 * was unmounted.
	 */
	private String creenAudioNamePath;
	public void startAudio(){
		DateFormat df = new DateFormat();
		String local = df.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".amr";
		creenAudioNamePath = getSdPath(getContext()) +local;
		// getSdPath returns the literal "null" when external storage is not mounted, so the joined
		// path starts with it and no recording is started.
		if(creenAudioNamePath.startsWith("null")){
			Toast.makeText(AppSystem.getInstance().getContext(), "当前SD卡不可用", Toast.LENGTH_SHORT).show();
		}else{
			isTwo = false;
			soundCountDown.setTextColor(Color.GREEN);
			File file = new File(creenAudioNamePath);
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			audioTool.startRecord(file,micRealTimeListener,countDownTimeListener);
			startAnim();
		}
	}
	private AudioTool.MicRealTimeListener micRealTimeListener = new AudioTool.MicRealTimeListener() {
		@Override
		public void getMicRealTimeSize(float size) {
		}
	};
	private AudioTool.CountDownTimeListener countDownTimeListener = new AudioTool.CountDownTimeListener() {
		@Override
		public void getCountDownTimeSize(float size) {
			// Seconds left out of 60, with the reported value truncated. For example, 52.7 gives
			// 60 - 52 = 8, shown in red. 60.2 gives 0, which ends input.
			int potion = 60 - (int)size;
			if(potion < 1){
				if(!isTwo){
					// Requires setContactDetailView to have been called before the countdown
					// reaches zero.
					contactDetailView.CallinputAudioType(3);		//退出录制
					isTwo = true;
				}
			}else{
				if(potion <= 10){
					soundCountDown.setTextColor(Color.RED);
				}
				soundCountDown.setText(potion+"");
			}
		}
	};
	private ContactDetailView contactDetailView;//因为需要回调，所以需要传入此界面，监听录音动作
	private static int MinVolume = 1;
	/** 开始动画**/
	private void startAnim(){
		if(animDance!=null)
			animDance.start();
	}
	/** 停止动画**/
	private void stopAnim(){
		if(animDance!=null)
			animDance.stop();
	}
	
	public long getMillionSeconds(){
		return  audioTool.getMillionSeconds();
	}
	public void stopAudio(){
		try {
			audioTool.stopRecorder();			//退出录音
			stopAnim();
			// Resets the label for the next recording; the red colour stays until startAudio sets
			// it back to green.
			soundCountDown.setText("60");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getAudioPath(){
		return creenAudioNamePath;
	}
	
	/**
	 * Builds a fresh timestamped path in the same format as startAudio, without recording or
	 * storing it.
	 */
	public static String getSoundPath(Context context){
		DateFormat df = new DateFormat();
		String local = df.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".amr";
		return getSdPath(context) +local;
	}

	private static String  getSdPath(Context context) {
		String path ;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			path= Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName() + File.separator +"audio"+ File.separator;
			//查看SD卡剩余多少
			long sdFree = getSDFreeSize();
			// sdFree is in megabytes, so with MinVolume at 1 the warning shows below 1 MB free.
			// The path is still returned and recording still goes ahead.
			if(sdFree < MinVolume){
				Toast.makeText(AppSystem.getInstance().getContext(), "手机内存不足，请清理内存手再试", Toast.LENGTH_SHORT).show();
			}
		}else{
			path = "null";
		}
		return path;
	}

	
	private static long getSDFreeSize() {

        File path = Environment.getExternalStorageDirectory();
       
        StatFs sf = new StatFs(path.getPath());
       
        long blockSize = sf.getBlockSize();
       
        long freeBlocks = sf.getAvailableBlocks();
       
        // Free bytes converted to whole megabytes. For example, 2,000,000 blocks of 4096 bytes
        // give 7812 MB.
        return   freeBlocks * blockSize/1024 /1024;

	}
	
	private CallMess callMess = new CallMess() {
		@Override
		public void Call(int type) {
			// Only types 1 and 2 change the panel; any other value is ignored.
			if(type == 1){							//录音中，开启录音动画
				startAnim();
				soundRecordingIcon.setVisibility(View.VISIBLE);
				soundRecordingCancel.setVisibility(View.GONE);
				soundRecordingHint.setText("现在正在语音输入中");
				
			}else if(type == 2){					//取消状态，停止录音动画
				stopAnim();
				soundRecordingIcon.setVisibility(View.GONE);
				soundRecordingCancel.setVisibility(View.VISIBLE);
				soundRecordingHint.setText("向上松开后,取消发送");
			}
		}
	};
	
	interface CallMess{
		void Call(int type);
	} 
	
	public CallMess getCallMess(){
		return callMess;
	}

	public void setContactDetailView(ContactDetailView contactDetailView) {
		this.contactDetailView =  contactDetailView;
	}

	
}
