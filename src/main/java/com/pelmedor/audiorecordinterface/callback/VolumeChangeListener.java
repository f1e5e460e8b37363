package com.pelmedor.audiorecordinterface.callback;

/** Told how loud the recording is (IAudioRecordController.setVolumeChangeListener); no caller in the app calls it yet. */
public interface VolumeChangeListener {
}
