package com.pelmedor.audiorecordinterface.interfaces;

/** A view that records a sound and tells when recording starts and stops. */
public interface IRecordAudioView {
	public interface RecordDeal {
		public void start();

		public void stop(String filename);
	}

	public void setRecordStoryView(int layout);

	public void initRecoder();

	public void startRecoder();

	public void pauseRecoder();

	public void stopRecoder();

	public void setRecordDeal(RecordDeal recordDeal);
}
