/*
 * Supplies one PublishPicView per attachment to the publish grid. Each view shows the bean's
 * current picture and upload state.
 */
package com.jh.publish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jh.publish.domain.CompressImageBean;
import com.jh.publish.view.PublishPicView;

import java.util.List;

/**
 * The grid of a post's pictures, audio and video.
 */
public class PublishPicAdapter extends PublishBaseAdapter {

	public PublishPicAdapter(Context context, List<CompressImageBean> list, List<CompressImageBean> imageList,
			List<CompressImageBean> uploadList) {
		super(context, list, imageList, uploadList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is built every time, so status changes on a bean show after
		// notifyDataSetChanged without any view recycling logic.
		return new PublishPicView(context, list.get(position));
	}
}
