package com.pelmedor.audiorecordinterface.interfaces;

/** A view that plays back a recorded or uploaded sound, with back, re-record, re-upload and save. */
public interface IPlayAudioView {
	public enum DataSourseType {
		record, upload, preplay
	}

	public interface PlayDeal {
		public void back();

		public void reRecord();

		public void reUpload();

		public void save(int audioDuration);
	}

	public void setPlayStoryView(int layoutId);

	public void initAudioLastTime();

	public void initAudioPlayingTime();

	public void startPlayStory();

	public boolean isPlaying();

	public void stopStory();

	public void pauseStory();

	public void setPlayDeal(PlayDeal deal);

	public void setDataSourseType(DataSourseType type);

	public void setDataUrl(String url);

	public int getAudioTime();
}
