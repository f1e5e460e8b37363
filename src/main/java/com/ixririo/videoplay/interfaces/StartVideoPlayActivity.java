/*
 * Singleton that fulfils IStartVideoPlayActivity by passing the context, story and play mode to
 * VideoActivity.startActivity.
 */
package com.ixririo.videoplay.interfaces;

import android.content.Context;

import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.videoplay.activity.VideoActivity;
import com.pelmedor.videoplayinterface.constants.VideoPlayMode;
import com.pelmedor.videoplayinterface.interfaces.IStartVideoPlayActivity;

public class StartVideoPlayActivity implements IStartVideoPlayActivity{
	
	private static StartVideoPlayActivity inst;
	
	public static StartVideoPlayActivity getInstance(){
		// Created on the first call and reused afterwards.
		if(inst == null){
			inst = new StartVideoPlayActivity();
		}
		return inst;
	}

	@Override
	public void startVideoPlayActivity(Context context,
			MediaDTO playDto, VideoPlayMode playMode) {
		VideoActivity.startActivity(context, playDto, playMode);
	}

}
