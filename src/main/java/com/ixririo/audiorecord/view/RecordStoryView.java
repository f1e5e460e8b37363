/*
 * Supplies BaseRecordStoryView with the pause, stop, time and volume views of the record_sound
 * layout and sends both button clicks to it. setViews needs initRecordStoryView to have set mView
 * first.
 */
package com.ixririo.audiorecord.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedor.commonlib.R;

/** The record view that the record screen and the publishing screens show (layout record_sound). */
public class RecordStoryView extends BaseRecordStoryView {
	private View mView;

	public RecordStoryView(Context context) {
		super(context);
	}

	@Override
	public void initRecordStoryView(View view) {
		// Replaces, rather than adds to, any layout shown before.
		removeAllViews();
		mView = view;
		addView(view);
	}

	@Override
	public void setViews() {
		setmRecordPauseRecorder((ImageView) mView.findViewById(R.id.recorder_pause));
		setmStopRecorder((ImageView) mView.findViewById(R.id.recorder_stop));
		setmRecordTime((TextView) mView.findViewById(R.id.recorder_time));
		setmRecordVolume((ImageView) mView.findViewById(R.id.recorder_volume));
		mView.findViewById(R.id.recorder_pause).setOnClickListener(this);
		mView.findViewById(R.id.recorder_stop).setOnClickListener(this);
	}
}
