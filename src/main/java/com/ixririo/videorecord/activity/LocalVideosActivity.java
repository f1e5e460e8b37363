/*
 * Lists the device's videos, newest first, from the media store. A tap either opens the recording
 * edit screen with the video or returns the video as the activity result. mPaths, mSeconds and the
 * adapter's names are filled in one pass over the cursor, so index i in each list describes the
 * same video and a clicked position maps straight into them. The extras written by the static
 * starter decide which branch a tap takes.
 */
package com.ixririo.videorecord.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixririo.videorecord.util.CameraActivityManager;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos on the device, from its media index. A picked video goes to the edit screen (when the
 * story hub asked) or back to the screen that asked for it, with its path and length.
 */
public class LocalVideosActivity extends Activity implements AdapterView.OnItemClickListener {
	/** The request of the story hub's "local video": the pick is edited and saved as a story. */
	private static final int REQUEST_FROM_HUB = 98;

	/**
	 * These lists run parallel to the names shown; they are filled once in onCreate and only read
	 * afterwards.
	 */
	private final List<String> mPaths = new ArrayList<String>();
	private final List<Long> mSeconds = new ArrayList<Long>();

	/**
	 * @param type 0 to pick a video, 1 to pick another for the edit screen
	 * @param url the video picked before, if any
	 */
	public static void startLocalVideosActivity(Activity context, int type, int requestCode, String url, boolean isFromMVP) {
		Intent intent = new Intent(context, LocalVideosActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("url", url);
		intent.putExtra("isFromMVP", isFromMVP);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_videos);
		CameraActivityManager.getInstance().add(this);
		List<String> names = new ArrayList<String>();
		// Columns are read by index, so their order here fixes what getString(0), getLong(1) and
		// getString(2) return below.
		Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DISPLAY_NAME }, null, null,
				MediaStore.Video.Media.DATE_ADDED + " DESC");
		// A null cursor leaves all lists empty, and the list then shows its empty view.
		if (c != null) {
			while (c.moveToNext()) {
				mPaths.add(c.getString(0));
				// DURATION is in milliseconds and is cut down to whole seconds; for example, 65432
				// ms gives 65.
				mSeconds.add(c.getLong(1) / 1000);
				names.add(c.getString(2));
			}
			c.close();
		}
		ListView list = (ListView) findViewById(R.id.local_videos_list);
		list.setEmptyView(findViewById(R.id.local_videos_empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = mPaths.get(position);
		long seconds = mSeconds.get(position);
		// Only a plain pick (type 0) asked with the hub's request code goes on to the edit screen,
		// and this screen then stays open. Any other combination returns a result.
		if (getIntent().getIntExtra("type", 0) == 0 && getIntent().getIntExtra("requestCode", 0) == REQUEST_FROM_HUB) {
			RecordVideoActivity.startRecordActivityByLocal(this, path, seconds, getIntent().getBooleanExtra("isFromMVP", true));
			return;
		}
		// The pick goes back under two pairs of names, filepath and fileSecond, and localUrl and
		// seconds, with the same values in each pair.
		Intent data = new Intent();
		data.putExtra("filepath", path);
		data.putExtra("fileSecond", seconds);
		data.putExtra("localUrl", path);
		data.putExtra("seconds", seconds);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering keeps the manager's list to screens that are still open.
		CameraActivityManager.getInstance().remove(this);
		super.onDestroy();
	}
}
