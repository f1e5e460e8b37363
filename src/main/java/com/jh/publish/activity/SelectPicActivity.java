/*
 * Lists image paths from the media store, newest first, leaving out the ones the post already
 * holds. On done it checks the ticked count against the remaining limit. A BaseTask then
 * compresses each pick off the UI thread, and the activity returns the beans marked ready to
 * upload.
 */
package com.jh.publish.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.exception.JHException;
import com.jh.publish.domain.CompressImageBean;
import com.jh.publish.domain.CompressImageUtill2;
import com.jh.publish.view.PublishPicView.PublishAttachType;
import com.jh.publish.view.PublishPicView.UploadStatus;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the media store for a post (extra PUBLISH_PIC: those it holds already, which
 * count toward its limit) and returns them compressed and ready to upload (result "beans").
 */
public class SelectPicActivity extends BaseActivity {
	/**
	 * This list is in the same order as the list rows, so a checked row position is also an index
	 * into paths.
	 */
	private final List<String> paths = new ArrayList<String>();
	private ListView listView;
	private int limit;
	private int limitMessage;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		// The extra is missing when the post has no pictures yet, and then every image can be
		// picked.
		List<CompressImageBean> chosen = (List<CompressImageBean>) getIntent().getSerializableExtra("PUBLISH_PIC");
		List<String> chosenPaths = new ArrayList<String>();
		if (chosen != null) {
			for (CompressImageBean bean : chosen) {
				chosenPaths.add(bean.getLocalPath());
			}
		}
		// getCallingActivity is non-null only when the activity was started for a result, so an
		// image collection is recognised by which screen started it.
		boolean collection = getCallingActivity() != null
				&& PublishImageCollectionsActivity.class.getName().equals(getCallingActivity().getClassName());
		// Example: an ordinary post that already has 3 pictures gets 9 - 3 = 6 more. An image
		// collection with 3 pictures gets 47.
		limit = (collection ? 50 : 9) - chosenPaths.size();
		limitMessage = collection ? R.string.str_max_num_fifty : R.string.str_max_num;
		// Only the DATA column, the file path, is read, sorted by date added with the newest
		// first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Paths already in the post are skipped, so the same file cannot be added twice.
				if (!chosenPaths.contains(cursor.getString(0))) {
					paths.add(cursor.getString(0));
				}
			}
			cursor.close();
		}
		listView = (ListView) findViewById(R.id.lv_pics);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
	}

	/**
	 * This is the signature of a layout onClick handler. Picks are read and checked only when the
	 * user confirms.
	 */
	public void done(View view) {
		final List<String> picked = new ArrayList<String>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < paths.size(); i++) {
			if (checked.get(i)) {
				picked.add(paths.get(i));
			}
		}
		// With a limit of 6, ticking 7 pictures shows the limit message and returns nothing, and
		// the ticks stay so the user can untick some.
		if (picked.size() > limit) {
			BaseToastV.getInstance(this).showToastShort(getString(limitMessage));
			return;
		}
		// Compression happens in doTask, and the result is set only in success, so a failed
		// compression returns no result and the activity stays open.
		excuteTask(new BaseTask() {
			private final ArrayList<CompressImageBean> beans = new ArrayList<CompressImageBean>();

			@Override
			public void doTask() throws JHException {
				for (String path : picked) {
					CompressImageBean bean = new CompressImageUtill2().compressImage(path,
							PublishBaseActivity.COMPRESS, PublishBaseActivity.MIN);
					bean.setLocalPath(path);
					// The upload status is pre, so the publish screen treats these as not yet
					// uploaded. The local path is set so that already-chosen pictures can be
					// recognised next time.
					bean.setUploadStatus(UploadStatus.pre);
					bean.setUploadType(PublishAttachType.TYPE_PIC);
					beans.add(bean);
				}
			}

			@Override
			public void success() {
				// An ArrayList of Serializable beans can go straight into the intent as one extra.
				setResult(RESULT_OK, new Intent().putExtra("beans", beans));
				finish();
			}
		});
	}
}
