/*
 * A host picks a layout with setPlayStoryView, wires its PlayDeal, and sets where the clip comes
 * from and its URL. It then drives playback with start, pause and stop, while isPlaying and
 * getAudioTime report back. The buttons' requests return to the host through PlayDeal, and save
 * hands over the clip's duration as an int.
 */
package com.pelmedor.audiorecordinterface.interfaces;

/**
 * The audio component's player view, which another screen shows to play back a recorded, picked
 * or published clip.
 */
public interface IPlayAudioView {
	/** Where the clip comes from: just recorded, picked to upload, or played before publishing. */
	enum DataSourseType {
		record, upload, preplay
	}

	void setPlayStoryView(int layoutId);

	void setPlayDeal(PlayDeal deal);

	void setDataSourseType(DataSourseType type);

	void setDataUrl(String url);

	void startPlayStory();

	void pauseStory();

	void stopStory();

	boolean isPlaying();

	/** The clip's length in seconds. */
	int getAudioTime();

	void initAudioLastTime();

	void initAudioPlayingTime();

	/** What the player's buttons ask of the screen that shows it. */
	interface PlayDeal {
		void back();

		void reRecord();

		void save(int audioDuration);

		void reUpload();
	}
}
