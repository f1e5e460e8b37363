/*
 * The bytes are decoded once for display and kept as they came, so a save writes the same JPEG
 * without encoding it again. Each tap writes a new file named by the current milliseconds and
 * closes the screen on success. A failed write shows a toast and keeps the screen open.
 */
package com.jh.ccp.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jh.ccp.Constants;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The screenshot a shake took (BaseActivity passes it as JPEG bytes, "ScreenCapBitmap"): shown, and
 * saved to the platform's picture folder on request.
 */
public class ScreencapActivity extends com.jh.ccp.activity.BaseActivity implements View.OnClickListener {
	private byte[] jpeg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screencap);
		jpeg = getIntent().getByteArrayExtra("ScreenCapBitmap");
		((ImageView) findViewById(R.id.iv_screencap)).setImageBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
		findViewById(R.id.bt_save_screencap).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		File file = new File(Constants.STORAGE_PATH_IMG, "screencap_" + System.currentTimeMillis() + ".jpg");
		// Creates the folder if it is missing; if it still is not there, the write fails into the
		// catch.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg);
			showToast(getString(R.string.str_screencap_saved, file.getPath()));
			finish();
		} catch (IOException e) {
			showToast(R.string.str_screencap_fail);
		}
	}
}
