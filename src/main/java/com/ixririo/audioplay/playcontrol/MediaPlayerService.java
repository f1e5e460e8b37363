/*
 * Holds at most one MediaPlayer: open releases the old one and prepares the new one
 * asynchronously, and onPrepared starts it. Every ending (stop, error, completion, destroy) goes
 * through release, which also stops the progress ticks. The state lives in a static field, so
 * getPlayState answers without a running or bound instance. Every change except completion goes
 * through setState, which broadcasts it, restarts the ticks and updates the notification. The
 * three static resource ids must be set before a notification can show.
 */
package com.ixririo.audioplay.playcontrol;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.ixririo.audioplay.activity.AudioPlayActivity;
import com.pelmedor.audioplayinterface.constants.PlayState;

/**
 * Plays one story's audio for PlayController: the actions com.jh.bbstory.player.action.PLAY (with
 * "uri" and "title" a new story, without them the paused one goes on), PAUSE, STOP and SEEK
 * ("position" in ms). It answers by local broadcasts: PLAY_STATECHANGED ("state"), PLAYING twice a
 * second while playing ("duration", "position", "buffered"), PLAY_COMPLETED and PLAY_ERROR.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
	/**
	 * Every action and broadcast name is this prefix plus a suffix such as PLAY.
	 */
	private static final String ACTION = "com.jh.bbstory.player.action.";
	private static final int NOTIFY_ID = 0x6a0;
	private static int sContextTextId;
	private static int sStatusTextId;
	private static int sIconDrawableId;
	private static PlayState sState = PlayState.Stopped;

	private MediaPlayer mPlayer;
	/**
	 * True only between onPrepared and release; pause, resume, seek and the ticks all check it
	 * before touching mPlayer.
	 */
	private boolean mPrepared;
	/**
	 * A seek asked for before preparation ends waits here: SEEK 30000 during Preparing makes
	 * onPrepared seek to 30000 before it starts playback.
	 */
	private int mSeekOnPrepared;
	private int mBuffered;
	private String mTitle;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Each run posts itself again 500 ms later, but only while playing and prepared, so the chain
	 * ends on its own once either stops.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (sState == PlayState.Playing && mPrepared) {
				Intent playing = new Intent(ACTION + "PLAYING");
				playing.putExtra("duration", (long) mPlayer.getDuration());
				playing.putExtra("position", (long) mPlayer.getCurrentPosition());
				playing.putExtra("buffered", mBuffered);
				send(playing);
				mHandler.postDelayed(this, 500);
			}
		}
	};

	public static void setContextTextId(int id) {
		sContextTextId = id;
	}

	public static void setStatusTextId(int id) {
		sStatusTextId = id;
	}

	public static void seticonDrawableId(int id) {
		sIconDrawableId = id;
	}

	public static PlayState getPlayState() {
		return sState;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without an action, becomes an empty string, which matches no
		// branch.
		String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
		if (action.equals(ACTION + "PLAY")) {
			String uri = intent.getStringExtra("uri");
			if (uri != null) {
				mTitle = intent.getStringExtra("title");
				open(uri);
			} else if (sState == PlayState.Paused && mPrepared) {
				// A PLAY without uri resumes only a prepared, paused player; in any other state it
				// is ignored.
				mPlayer.start();
				setState(PlayState.Playing);
			}
		} else if (action.equals(ACTION + "PAUSE")) {
			if (sState == PlayState.Playing && mPrepared) {
				mPlayer.pause();
				setState(PlayState.Paused);
			}
		} else if (action.equals(ACTION + "STOP")) {
			release();
			setState(PlayState.Stopped);
			stopSelf();
		} else if (action.equals(ACTION + "SEEK")) {
			int position = intent.getIntExtra("position", 0);
			if (!mPrepared) {
				mSeekOnPrepared = position;
			} else if (position > 0) {
				// Once the player is prepared, only a positive position moves it.
				mPlayer.seekTo(position);
			}
		}
		// START_NOT_STICKY: the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	private void open(String uri) {
		release();
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		// Preparing is broadcast before the source is set, so a failure there shows Preparing,
		// then Stopped.
		setState(PlayState.Preparing);
		try {
			mPlayer.setDataSource(uri);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			// Setup failures take the same path as playback errors, so listeners see Stopped and
			// PLAY_ERROR either way.
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		if (mSeekOnPrepared > 0) {
			mp.seekTo(mSeekOnPrepared);
		}
		mSeekOnPrepared = 0;
		mp.start();
		setState(PlayState.Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		// PLAY_COMPLETED alone tells the end: a state change too would end the listening twice.
		sState = PlayState.Stopped;
		notifyState();
		send(new Intent(ACTION + "PLAY_COMPLETED"));
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		setState(PlayState.Stopped);
		send(new Intent(ACTION + "PLAY_ERROR"));
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
		// after it.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mBuffered = percent;
	}

	private void release() {
		// Ticks are cancelled first, so none reads a released player.
		mHandler.removeCallbacks(mTick);
		mPrepared = false;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void setState(PlayState state) {
		sState = state;
		Intent changed = new Intent(ACTION + "PLAY_STATECHANGED");
		changed.putExtra("state", state);
		send(changed);
		// Removing before running keeps a single tick chain, even if Playing is set twice.
		mHandler.removeCallbacks(mTick);
		if (state == PlayState.Playing) {
			mTick.run();
		}
		notifyState();
	}

	/** The notification that shows the story playing and opens the player. */
	private void notifyState() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Paused or stopped clears the notification, and so does a content text id that was never
		// set.
		if (sState != PlayState.Playing || sContextTextId == 0) {
			manager.cancel(NOTIFY_ID);
			return;
		}
		// NEW_TASK because the notification starts the activity from outside any task.
		Intent open = new Intent(this, AudioPlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new NotificationCompat.Builder(this).setSmallIcon(sIconDrawableId)
				.setContentTitle(getString(sContextTextId))
				.setContentText(getString(sStatusTextId, mTitle == null ? "" : mTitle)).setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE)).build();
		manager.notify(NOTIFY_ID, notification);
	}

	private void send(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		release();
		// Reset here because the static state would otherwise outlive the service.
		sState = PlayState.Stopped;
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
