/*
 * startViewPicToChat passes the caller's bundle on unchanged, so it must hold "imgShow", the
 * string list that "imgShow" names, and optionally "index". onCreate looks the list up by that
 * name. It loads the entry at index (default 0) through ImageLoader into an ImageView that is the
 * whole content view.
 */
package com.jh.ccp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.jh.ccp.utils.ImageLoader;

import java.util.List;

/**
 * Shows one of a list of pictures: extra "imgShow" names the extra that holds the list, "index"
 * the picture.
 */
public class PublishImgShowActivity extends com.jh.ccp.activity.BaseActivity {
	public static void startViewPicToChat(Context context, Bundle bundle) {
		Intent intent = new Intent(context, PublishImgShowActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> urls = getIntent().getStringArrayListExtra(getIntent().getStringExtra("imgShow"));
		ImageView image = new ImageView(this);
		ImageLoader.getInstance(this).DisplayImage(urls.get(getIntent().getIntExtra("index", 0)), image);
		setContentView(image);
	}
}
