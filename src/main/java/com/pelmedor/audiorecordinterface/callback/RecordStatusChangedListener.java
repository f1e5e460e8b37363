package com.pelmedor.audiorecordinterface.callback;

/** Told when the recording starts or stops (IAudioRecordController.setRecordStatusChangedListener); no caller in the app calls it yet. */
public interface RecordStatusChangedListener {
}
