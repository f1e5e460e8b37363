/*
 * Keeps one lazily created shared player and gives each startSound call its own MediaPlayer, which
 * releases itself when the sound ends or when setting it up fails.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays the chat platform's short sounds (a message sent).
 */
public class AudioPlayer {
	private static AudioPlayer instance;

	public static synchronized AudioPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}

	public void startSound(AssetFileDescriptor sound) {
		if (sound == null) {
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releasing here ends the player's life with its playback, since startSound
					// keeps no reference to it.
					mp.release();
				}
			});
			player.prepare();
			player.start();
		} catch (IOException e) {
			player.release();
		}
	}
}
