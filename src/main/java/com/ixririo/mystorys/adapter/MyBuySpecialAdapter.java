/*
 * Binds the bought specials to rows of the listitem_my_file layout. Each row shows the category
 * name, the cost in gold as a plain number and a square icon loaded through PhotoManager. The
 * layout's author view is hidden because these rows have no author.
 */
package com.ixririo.mystorys.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.pay.entity.MyPaySpecialShowDTO;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.MyImageView;
import com.pelmedor.commonlib.R;

import java.util.List;

/** The specials (whole categories) the user bought: icon, name and price. */
public class MyBuySpecialAdapter extends MVPBaseAdapter {
	/**
	 * Width and height both asked of UrlHelpers for the icon thumbnail.
	 */
	private static final int ICON_SIZE = 160;
	private final LayoutInflater inflater;
	private final List<MyPaySpecialShowDTO> mSpecialList;

	public MyBuySpecialAdapter(Activity context, List<MyPaySpecialShowDTO> specialList) {
		mSpecialList = specialList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mSpecialList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSpecialList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_my_file, null);
		MyPaySpecialShowDTO special = mSpecialList.get(position);
		((TextView) view.findViewById(R.id.title)).setText(special.getCategoryName());
		// Hidden on every bind, recycled rows included.
		view.findViewById(R.id.author).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.price)).setText(String.valueOf(special.getCostGold()));
		PhotoManager.getInstance().loadPhoto((MyImageView) view.findViewById(R.id.picture),
				UrlHelpers.getThumbImageUrl(special.getIconUrl(), ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic),
				PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
		return view;
	}
}
