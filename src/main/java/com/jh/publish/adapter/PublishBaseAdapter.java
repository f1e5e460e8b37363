/*
 * Base adapter for a post's attachments. It holds the post screen's three lists and serves rows
 * from list only. Subclasses supply getView.
 */
package com.jh.publish.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.jh.publish.domain.CompressImageBean;

import java.util.List;

/**
 * Shows a post's attachments: {@code list} holds all of them, {@code imageList} the pictures and
 * {@code uploadList} the upload queue.
 */
public abstract class PublishBaseAdapter extends BaseAdapter {
	protected final Context context;
	/**
	 * The lists are the caller's own objects, not copies, so changes that the post screen makes
	 * show up after notifyDataSetChanged.
	 */
	protected final List<CompressImageBean> list;
	protected final List<CompressImageBean> imageList;
	protected final List<CompressImageBean> uploadList;

	public PublishBaseAdapter(Context context, List<CompressImageBean> list, List<CompressImageBean> imageList,
			List<CompressImageBean> uploadList) {
		this.context = context;
		this.list = list;
		this.imageList = imageList;
		this.uploadList = uploadList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids change when attachments are removed or
		// reordered.
		return position;
	}
}
