/*
 * Exposes the audio player to other modules through IStartAudioPlay: a lazily created shared
 * instance hands out a new player fragment or opens the player screen.
 */
package com.ixririo.audioplay.interfaces;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ixririo.audioplay.activity.AudioPlayActivity;
import com.ixririo.audioplay.fragment.StoryPlayerFragment;
import com.pelmedor.audioplayinterface.interfaces.IStartAudioPlay;

/**
 * 开启音乐播放器
 */
public class StartAudioPlay implements IStartAudioPlay {
    private static StartAudioPlay inst;

    /**
     * Created on the first call and reused by every later call.
     */
    public static StartAudioPlay getInstance() {
        if (inst == null) {
            inst = new StartAudioPlay();
        }
        return inst;
    }

    @Override
    public Fragment getAudioPlayFragment(FragmentActivity context) {
        // Each call builds a new fragment by class name, with no arguments.
        Fragment fragment = Fragment.instantiate(context,StoryPlayerFragment.class.getName());
        return fragment;
    }

    @Override
    public void startAudioPlayActivity(Context context) {
        AudioPlayActivity.startActivity(context);
    }
}
