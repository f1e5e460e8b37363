/*
 * An avatar that holds a text view and an image view from one inflated layout and shows one of
 * them at a time. Callers pass a URL, a resource id, a bitmap or a group member string. Empty
 * input falls back to a default drawable or to the last character of a name. Direct image paths
 * put an empty entry for the image view into ImageLoader's view map, while URL and group paths
 * hand the view to ImageLoader.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.ImageLoaderType;
import com.pelmedor.commonlib.R;

public class HeaderView extends FrameLayout {
	private View headview;
	private TextView tv_header;
	private ImageView iv_header;

	public HeaderView(Context context) {
		super(context);
		// The layout editor preview skips inflation, so the child fields stay null there.
		if (!isInEditMode()) {
			initView(context);
		}
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			initView(context);
		}
	}

	public HeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			initView(context);
		}
	}

	private void initView(Context context) {
		headview = View
				.inflate(context, R.layout.friend_headview_layout, null);
		tv_header = (TextView) headview.findViewById(R.id.tv_header);
		iv_header = (ImageView) headview.findViewById(R.id.iv_header);
		addView(headview);
	}

	/**
	 * An empty name shows the given resource. Otherwise only the name's last character is shown,
	 * so "Alice" shows "e".
	 */
	public void setImageResId(String name, int resID) {
		if (TextUtils.isEmpty(name)) {
			tv_header.setVisibility(View.GONE);
			iv_header.setVisibility(View.VISIBLE);
			iv_header.setImageResource(resID);
			ImageLoader.getInstance(getContext()).getImageViews()
					.put(iv_header, "");
		} else {
			iv_header.setVisibility(View.GONE);
			tv_header.setVisibility(View.VISIBLE);
			tv_header.setText(name.substring(name.length() - 1));
		}
	}

	/**
	 * An empty member string shows the group_header drawable. Otherwise the loader builds the
	 * group header from the string.
	 */
	public void setGroupUrl(String members) {
		tv_header.setVisibility(View.GONE);
		iv_header.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(members)) {
			iv_header.setImageResource(R.drawable.group_header);
			ImageLoader.getInstance(getContext()).getImageViews()
					.put(iv_header, "");
		} else {
			ImageLoader.getInstance(getContext()).DisplayGroupHeader(iv_header,
					members);
		}
	}

	/**
	 * An empty url falls back to the default picture or to the name's letter. Otherwise the loader
	 * displays the url with ic_contact_picture as its fallback resource.
	 */
	public void setImageResource(String url, String name) {
		if (TextUtils.isEmpty(url)) {
			setImageResId(name, R.drawable.ic_contact_picture);
		} else {
			tv_header.setVisibility(View.GONE);
			iv_header.setVisibility(View.VISIBLE);
			int resId = R.drawable.ic_contact_picture;
			ImageLoader.getInstance(getContext()).DisplayImage(url, iv_header,
					0, resId, ImageLoaderType.Photo);
		}
	}

	public void setImageBitmap(Bitmap bitmap) {
		tv_header.setVisibility(View.GONE);
		iv_header.setVisibility(View.VISIBLE);
		iv_header.setImageBitmap(bitmap);
	}

	/**
	 * Same as the three-argument form, with the frame kept.
	 */
	public void setImageResource(int resid, String name) {
		setImageResource(resid, name, true);
	}

	public void setImageResource(int resid, boolean frame) {
		setImageResource(resid, "", frame);
	}
	
	public void setImageResource(int resid){
		setImageResource(resid, "");
	}

	/**
	 * Resource 0 delegates to setImageResId, which switches back to text when the name is
	 * non-empty. frame false sets the parent's background to color 0, which is transparent. Any
	 * exception falls back to setImageResId.
	 */
	public void setImageResource(int resid, String name, boolean frame) {
		try {
			tv_header.setVisibility(View.GONE);
			iv_header.setVisibility(View.VISIBLE);
			if (resid == 0) {
				setImageResId(name, R.drawable.ic_contact_picture);
			} else {
				iv_header.setImageResource(resid);
			}
			ImageLoader.getInstance(getContext()).getImageViews()
					.put(iv_header, "");
			if (!frame)
				((View) iv_header.getParent()).setBackgroundColor(0);
		} catch (Exception e) {
			setImageResId(name, R.drawable.ic_contact_picture);
		}
	}
}
