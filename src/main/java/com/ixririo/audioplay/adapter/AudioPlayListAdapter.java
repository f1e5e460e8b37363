/*
 * Shows one row per media record in a list: its name, a square cover thumbnail, a lock icon and a
 * purchase badge. getView inflates a row only when no recycled view is given. It keeps the row's
 * child views in a StoryViewHolder stored as the row's tag. On every call it resets each child's
 * content and visibility from the record at that position. The lock icon follows the category's
 * encryption status, or its authorization status when the category is neither locked nor open. The
 * purchase badge comes from the buy-info string that PayManager returns for the category and story
 * ids.
 */
package com.ixririo.audioplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.rightsmanage.CategoryAuthManage;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.MyImageView;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * 点歌单列表适配器
 *
 */ 
public class AudioPlayListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept as passed and not copied, so getCount and getItem always read the caller's current
	 * list; it must not be null.
	 */
	private List<MediaDTO> mMedias;
	
	/**
	 * Passed as both width and height to the thumbnail URL helper, so every requested cover is
	 * square.
	 */
	private static final int ICON_SIZE = 160;
	private LayoutInflater inflater;
	
	
	public AudioPlayListAdapter(Context mContext ,List<MediaDTO>  medias){
		this.mContext = mContext;
		this.mMedias = medias;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return mMedias.size();
	}

	@Override
	public Object getItem(int  postion) {
		return mMedias.get(postion);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		StoryViewHolder holder = null;
		if(null == convertView){
			// Inflated with a null parent, so the item layout's root layout params are not
			// resolved against the list.
			convertView = inflater.inflate(R.layout.audioplaylistitemlayout, null);
			holder = StoryViewHolder.findAndCacheViews(convertView);
			convertView.setTag(holder);
		}else{
			holder = (StoryViewHolder)convertView.getTag();
		}
		
		//故事点信息
		MediaDTO story = mMedias.get(position);
		// The age region view is hidden on every row.
		holder.titleView.setText(story.getName());
		holder.ageRegionView.setVisibility(View.GONE);
		// Position is stored under tag_position on the picture and title views.
		holder.pictureView.setTag(R.id.tag_position, position);
		holder.pictureView.setMediatType(story.getMediaType());
		String url = story.getCoverUrl();
		// Without this else branch, a record with no cover would keep the thumbnail of the row
		// that last used this view.
		if (!TextUtils.isEmpty(url)) {
			String photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
			PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
		} else {
			holder.pictureView.setImageResource(R.drawable.default_picture);
		}
		holder.titleView.setTag(R.id.tag_position, position);
		
		//解锁
		CategoryEncryptedDialog.CategoryEncryptedStatus encStatusRight = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(story.getCategoryId());
		// lock gives a visible, enabled icon; open gives a visible, disabled icon; any other
		// status falls to the authorization check below.
		if (encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.lock) {
			holder.lock_unlock_status.setVisibility(View.VISIBLE);
			holder.lock_unlock_status.setEnabled(true);
		} else if (encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.open) {
			holder.lock_unlock_status.setVisibility(View.VISIBLE);
			holder.lock_unlock_status.setEnabled(false);
		}else {
			holder.lock_unlock_status.setVisibility(View.GONE);
			// Visibility is first set to GONE and then shown again only when the category is
			// authorized, so an unauthorized category has no icon.
			boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(story.getCategoryId());
			if(isAuthStatus) {
				holder.lock_unlock_status.setVisibility(View.VISIBLE);
				holder.lock_unlock_status.setEnabled(true);
			}else {
				holder.lock_unlock_status.setVisibility(View.GONE);
			}
		}
		
		//购买
		String buyInfo = PayManager.getInstance().getStoryBuyInfo(story.getCategoryId(),story.getId());
		// "-1" shows the lock image, "-2" shows the unlock image, and any other non-empty string
		// is shown as price text; for example "9.9" hides the image and displays 9.9.
		if(!TextUtils.isEmpty(buyInfo)) {
			holder.buyLayout.setVisibility(View.VISIBLE);
			if(buyInfo.equals("-1")){
				holder.tvPrice.setVisibility(View.GONE);
				holder.tvPriceImg.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setImageResource(R.drawable.lock_category);
			}else if(buyInfo.equals("-2")){
				holder.tvPrice.setVisibility(View.GONE);
				holder.tvPriceImg.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setImageResource(R.drawable.unlock_category);
			}else{
				holder.tvPrice.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setVisibility(View.GONE);
				holder.tvPrice.setText(buyInfo);
			}
		}else {
			// INVISIBLE rather than GONE, so the badge keeps its space and rows with and without a
			// price keep the same layout.
			holder.buyLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Each child is looked up once per inflated row and reused through the row's tag, so getView
	 * does no findViewById calls for recycled rows.
	 */
	private static class StoryViewHolder {

		private TextView uploadTimeView;
		private MyImageView pictureView;
		private TextView titleView;
		private TextView authorView;
		private TextView ageRegionView;
		private ImageView lock_unlock_status;
		
		private TextView tvPrice;
		private ImageView tvPriceImg;
		private LinearLayout buyLayout; 
		
		public static StoryViewHolder findAndCacheViews(View view) {
			StoryViewHolder holder = new StoryViewHolder();
			holder.pictureView = (MyImageView) view.findViewById(R.id.picture);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.authorView = (TextView) view.findViewById(R.id.author);
			holder.ageRegionView = (TextView) view.findViewById(R.id.age_region);
			holder.uploadTimeView = (TextView) view.findViewById(R.id.upload_time);
			holder.lock_unlock_status = (ImageView) view.findViewById(R.id.lock_unlock_status);
			
			holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
			holder.buyLayout = (LinearLayout) view.findViewById(R.id.ll_buy);
			holder.tvPriceImg = (ImageView) view.findViewById(R.id.tv_price_img);
			return holder;
		}
	}
	
	

}
