/*
 * Hosts the player screen. A fresh start puts StoryPlayerFragment in the content area. The list
 * button swaps in AudioPlayListFragment on the back stack, and back or a new intent pops it again.
 * The title bar shows whatever text is passed to setPageTitle.
 */
package com.ixririo.audioplay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixririo.audioplay.fragment.AudioPlayListFragment;
import com.ixririo.audioplay.fragment.StoryPlayerFragment;
import com.jh.fragment.JHFragmentActivity;
import com.pelmedor.commonlib.R;

/** The audio player's screen: the player of the current story, and its play list on demand. */
public class AudioPlayActivity extends JHFragmentActivity implements View.OnClickListener {
	private TextView mTitle;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, AudioPlayActivity.class);
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK, or the system refuses the start.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_play);
		mTitle = (TextView) findViewById(R.id.audioplay_title);
		findViewById(R.id.audioplay_back).setOnClickListener(this);
		findViewById(R.id.audioplay_list).setOnClickListener(this);
		// After recreation the fragment manager restores the player fragment by itself; adding it
		// again would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.audioplay_content, new StoryPlayerFragment()).commit();
		}
	}

	public void setPageTitle(String title) {
		mTitle.setText(title);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.audioplay_back) {
			onBackPressed();
		} else if (v.getId() == R.id.audioplay_list
				&& getSupportFragmentManager().getBackStackEntryCount() == 0) {
			// This runs only with an empty back stack, so repeated taps on the list button never
			// stack several lists.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.audioplay_content, new AudioPlayListFragment()).addToBackStack(null).commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent pops the list, if it is shown, so the user sees the player again.
		getSupportFragmentManager().popBackStack();
	}
}
