/*
 * Turns the broadcast into an activity launch: the story under MVPMessageHandler.NEWSTORYInfo goes
 * to MVPMessageActivity as it is, and it is null when the intent has no such extra.
 */
package com.ixririo.category.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.push.MVPMessageHandler;

/**
 * Receives the new-story notification's tap (MVPMessageHandler.getNewStoryIntent) and opens the
 * story through MVPMessageActivity.
 */
public class NewStoryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MVPMessageActivity.startAcitivity(context,
				(StoryExpandDTO) intent.getSerializableExtra(MVPMessageHandler.NEWSTORYInfo));
	}
}
