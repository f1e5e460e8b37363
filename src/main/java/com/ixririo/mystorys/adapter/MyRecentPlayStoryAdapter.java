/*
 * Binds the recently played stories to rows of the listitem_my_publish layout, whose progress view
 * is hidden here. Each row shows the story name, the creator's nickname and a square cover
 * thumbnail requested at 160 by 160 and loaded through PhotoManager.
 */
package com.ixririo.mystorys.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.MyImageView;
import com.pelmedor.commonlib.R;

import java.util.List;

/** The stories the user played last: cover, name and teller. */
public class MyRecentPlayStoryAdapter extends MVPBaseAdapter {
	private static final int ICON_SIZE = 160;
	private final LayoutInflater inflater;
	private final List<CategoryStoryResponseDTO> mStoryList;

	public MyRecentPlayStoryAdapter(Activity context, List<CategoryStoryResponseDTO> storyList) {
		mStoryList = storyList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mStoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mStoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_my_publish, null);
		// Hidden on every bind, so a recycled row never shows progress.
		view.findViewById(R.id.progress).setVisibility(View.GONE);
		CategoryStoryResponseDTO story = mStoryList.get(position);
		((TextView) view.findViewById(R.id.title)).setText(story.getName());
		((TextView) view.findViewById(R.id.author)).setText(story.getCreatorNickName());
		MyImageView picture = (MyImageView) view.findViewById(R.id.picture);
		// The media type and scale type are set on every bind, before loadPhoto is called, because
		// a recycled view may last have shown a story of another type.
		picture.setMediatType(story.getMediaType());
		picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		PhotoManager.getInstance().loadPhoto(picture,
				UrlHelpers.getThumbImageUrl(story.getCoverUrl(), ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic),
				PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
		return view;
	}
}
