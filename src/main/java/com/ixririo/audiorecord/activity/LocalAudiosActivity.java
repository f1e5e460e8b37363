/*
 * Queries the media store once in onCreate, newest first, and fills three lists that share one
 * position per row. The titles feed the shown list, and the file paths and lengths feed the
 * result. A tap reads the same position from the path and length lists, sets RESULT_OK and closes
 * the screen. The type, url and isFromMVP values travel as extras of the starting intent, under
 * the caller's request code.
 */
package com.ixririo.audiorecord.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.common.collect.BaseCollectActivity;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's audio files from the media store; a tapped one is handed back to the caller
 * as "filepath" and "fileSecond" (its length in seconds).
 */
public class LocalAudiosActivity extends BaseCollectActivity implements AdapterView.OnItemClickListener {
	private final List<String> mPaths = new ArrayList<String>();
	private final List<Long> mSeconds = new ArrayList<Long>();

	/**
	 * Takes the same values as startActivityForResult, in another order.
	 */
	public static void startLocalAudiosActivity(Activity activity, int type, int requestCode, String url,
			boolean isFromMVP) {
		startActivityForResult(activity, type, url, isFromMVP, requestCode);
	}

	public static void startActivityForResult(Activity activity, int type, String url, boolean isFromMVP,
			int requestCode) {
		Intent intent = new Intent(activity, LocalAudiosActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		intent.putExtra("isFromMVP", isFromMVP);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_audios);
		List<String> names = new ArrayList<String>();
		// The columns come back in this order, which the reads by index 0, 1 and 2 below depend
		// on.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION },
				null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the lists empty, and the list then shows its empty view.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
				mPaths.add(cursor.getString(1));
				// The duration is in milliseconds, and integer division drops the remainder: 61500
				// becomes 61.
				mSeconds.add(cursor.getLong(2) / 1000);
			}
			cursor.close();
		}
		ListView list = (ListView) findViewById(R.id.local_audios_list);
		list.setEmptyView(findViewById(R.id.local_audios_empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent result = new Intent();
		result.putExtra("filepath", mPaths.get(position));
		result.putExtra("fileSecond", mSeconds.get(position));
		setResult(RESULT_OK, result);
		finish();
	}
}
