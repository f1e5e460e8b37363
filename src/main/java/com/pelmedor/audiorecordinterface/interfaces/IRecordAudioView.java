/*
 * A host supplies a layout and a RecordDeal, and controls recording through init, start, pause and
 * stop. RecordDeal carries each change back to the host, with stop naming the file.
 */
package com.pelmedor.audiorecordinterface.interfaces;

/**
 * The audio component's recording view, which another screen shows inside its own layout.
 */
public interface IRecordAudioView {
	void setRecordStoryView(int layoutId);

	void initRecoder();

	void startRecoder();

	void pauseRecoder();

	void stopRecoder();

	void setRecordDeal(RecordDeal recordDeal);

	/** What the recording view tells the screen that shows it. */
	interface RecordDeal {
		/** Recording ended in {@code filename}. */
		void stop(String filename);

		void start();

		void pause();
	}
}
