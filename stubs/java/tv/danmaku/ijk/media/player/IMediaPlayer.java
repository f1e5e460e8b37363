/*
 * Stand-in for ijkplayer's player interface (tv.danmaku.ijk, a native player that no registry
 * serves): only the four listener interfaces that the video player's code implements. The app's
 * own VideoView plays through Android's MediaPlayer and hands itself to them as the player.
 */
package tv.danmaku.ijk.media.player;

/**
 * ijkplayer's own IMediaPlayer also declares the player's methods, such as start, pause, seekTo
 * and release; this one declares none, so a class implementing it owes none of them.
 */
public interface IMediaPlayer {

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}
}
