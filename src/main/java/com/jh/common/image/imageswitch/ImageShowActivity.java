/*
 * Builds its layout in code: a black frame holding a ViewPager of images and a counter at the
 * bottom. Each page makes an ImageView, loads it through ImageLoader by its path and closes the
 * activity on a tap; turning a page updates the counter.
 */
package com.jh.common.image.imageswitch;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;

import java.util.ArrayList;

/**
 * Shows pictures full screen, one a page: the extra "paths" (URLs or local paths), opened at
 * "image", with the page number ("2/5") unless the extra "show" is false; a tap closes it.
 */
public class ImageShowActivity extends Activity {
	private ArrayList<String> paths;
	private TextView index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paths = getIntent().getStringArrayListExtra("paths");
		String image = getIntent().getStringExtra("image");
		// Without a list, the single image extra becomes the only page; if that is missing too,
		// the page has a null path and ImageLoader shows nothing.
		if (paths == null || paths.isEmpty()) {
			paths = new ArrayList<String>();
			paths.add(image);
		}
		FrameLayout root = new FrameLayout(this);
		// Opaque black background and white counter text, given as ARGB ints.
		root.setBackgroundColor(0xff000000);
		ViewPager pager = new ViewPager(this);
		root.addView(pager);
		index = new TextView(this);
		index.setTextColor(0xffffffff);
		index.setVisibility(getIntent().getBooleanExtra("show", true) ? View.VISIBLE : View.GONE);
		root.addView(index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is its own view, since instantiateItem returns the ImageView it adds.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView view = new ImageView(ImageShowActivity.this);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.load(ImageShowActivity.this, view, paths.get(position), 0);
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view lets the pager drop pages that are far from the current one.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// indexOf gives -1 when image is not in the list, so the pager then starts at the first
		// page.
		int start = Math.max(0, paths.indexOf(image));
		pager.setCurrentItem(start);
		// The counter is set directly because selecting page 0, which is already current, fires no
		// page change.
		showIndex(start);
	}

	private void showIndex(int position) {
		// Shows the one-based page over the count; for example, position 1 of 5 gives 2/5.
		index.setText((position + 1) + "/" + paths.size());
	}
}
