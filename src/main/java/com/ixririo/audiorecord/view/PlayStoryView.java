/*
 * Supplies BasePlayStoryView with the controls from the play_sound_view layout. initPlayStoryView
 * puts the inflated layout in as the only child, and setViews hands each control to the base and
 * routes clicks and seek changes to it. setViews reads mView, so it works only after
 * initPlayStoryView has run.
 */
package com.ixririo.audiorecord.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmedor.commonlib.R;

/** The play view that previews a recorded or picked clip (layout play_sound_view). */
public class PlayStoryView extends BasePlayStoryView {
	private View mView;

	public PlayStoryView(Context context) {
		super(context);
	}

	@Override
	public void initPlayStoryView(View view) {
		// Removing the old children first means a second call replaces the layout rather than
		// adding a copy.
		removeAllViews();
		mView = view;
		addView(view);
	}

	@Override
	public void setViews() {
		setmPlayButton((ImageView) mView.findViewById(R.id.play_button));
		setmBackButton((Button) mView.findViewById(R.id.back_record));
		setmReRecordButton((Button) mView.findViewById(R.id.rerecording));
		setReRecordSplit(mView.findViewById(R.id.rerecording_split));
		setmReUploadButton((Button) mView.findViewById(R.id.reuploading));
		setReUploadSplit(mView.findViewById(R.id.reuploading_split));
		setmCommitButton((Button) mView.findViewById(R.id.commit));
		SeekBar progress = (SeekBar) mView.findViewById(R.id.play_progress);
		progress.setOnSeekBarChangeListener(this);
		setmPlayProgess(progress);
		setmPlayTime((TextView) mView.findViewById(R.id.play_time));
		int[] buttons = { R.id.play_button, R.id.back_record, R.id.rerecording, R.id.reuploading, R.id.commit };
		for (int id : buttons) {
			mView.findViewById(id).setOnClickListener(this);
		}
	}
}
