/*
 * Binds a flat list of stories to a two-column list on top of CarouselBaseAdapter: each row shows
 * the story at index row*2 on the left and row*2+1 on the right. getCount turns the story count
 * into a row count and adds one row when showTurnADs finds both the carousel items and the stories
 * non-empty. getMainView reuses or inflates a row, caches its child views in a StoryViewHolder,
 * and fills each half through initLeftView and initRightView. Each half is tagged with its story
 * index, and the click listeners read that tag back to pass the matching MediaDTO to the ClickDeal
 * callback set through setClickDeal.
 */
package com.ixririo.category.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixririo.category.view.carousel.CarouselBaseAdapter;
import com.ixririo.category.view.carousel.CarouselData;
import com.ixririo.publiccomponent.db.DownloadDataObserver;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.MyImageView;
import com.pelmedor.commonlib.R;

import java.util.List;

public class StoryStyleThreeAdapter extends CarouselBaseAdapter {
	
	/**
	 * Callbacks for taps on a story card; every method gets the MediaDTO looked up from the tapped
	 * view's index tag.
	 */
	public interface ClickDeal {
		
		public void showBigPhotoClickListener(MediaDTO media);
		
		public void onDowloadClickListener(MediaDTO media);
		
		public void onPraiseClickListener(MediaDTO media);
		
		public void onCollectClickListener(MediaDTO media);
		
		/**
		 * Fired by playClick, which is attached to the whole left and right card layouts.
		 */
		public void onPlayClickListener(MediaDTO media);
		
	}

	private Context mContext;
	/**
	 * Flat story list read two entries per row; each card's tag is an index into this list.
	 */
	private List<MediaDTO> mStory;
	/**
	 * Carousel items, passed to the base class and also kept here so showTurnADs can check them.
	 */
	private List<CarouselData> mTurns;
	/**
	 * Created once in the constructor from mContext, so getMainView does not look up an inflater
	 * for every row.
	 */
	private LayoutInflater inflater;

	private DownloadDataObserver downLoadData;

	/**
	 * Stays null until setClickDeal is called; each listener checks it and does nothing while it
	 * is null.
	 */
	private ClickDeal clickDeal;
	
	/**
	 * Used as both width and height of the requested cover thumbnail, so the image is square to
	 * match PhotoShapeType.quadrate.
	 */
	private static final int ICON_SIZE = 160;
	
	/**
	 * The lists are stored by reference, so changes made by the caller show up on the next
	 * getCount and getView.
	 */
	public StoryStyleThreeAdapter(Context context, 
			List<MediaDTO> story, List<CarouselData> turns, DownloadDataObserver downLoadData) {
		super(turns,context);
		this.mContext = context;
		this.mTurns = turns;
		this.mStory = story;
		this.downLoadData = downLoadData;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Can be called at any time: listeners read the field when clicked, not when they are
	 * attached.
	 */
	public void setClickDeal(ClickDeal deal) {
		this.clickDeal = deal;
	}

	/**
	 * True only when both lists are non-null and have at least one entry, so an empty story list
	 * hides the carousel row even if carousel items exist.
	 */
	@Override
	public boolean showTurnADs() {
		if (this.mTurns != null 
				&& this.mTurns.size() > 0 
				&& this.mStory != null 
				&& this.mStory.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Rows are ceil(stories / 2) plus one for the carousel row. For example, 5 stories with
	 * carousel items give 5/2 = 2, plus 1 for the carousel, plus 1 for the odd leftover story,
	 * which is 4.
	 */
	@Override
	public int getCount() {
		return this.mStory.size() / 2 + (showTurnADs() ? 1 : 0) + ((this.mStory.size() % 2 == 0) ? 0 : 1);
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * The pos argument is a row index, not a story index. For example, row 2 with 5 stories binds
	 * story 4 on the left and hides the right half because 5 is not below 5.
	 */
	@Override
	@SuppressLint("NewApi")
	protected View getMainView(int pos, View v) {
		final int position = pos;
		View view = v;
		MediaDTO media = this.mStory.get(position);
		StoryViewHolder holder = null;
		// A fresh row gets its holder built once and stored as the view tag, so later reuse skips
		// the findViewById lookups.
		if (view == null) {
			view = inflater.inflate(R.layout.storystylethreeitemlayout, null);
			holder = StoryViewHolder.findAndCacheViews(view);
			view.setTag(holder);
		} else {
			holder = (StoryViewHolder)view.getTag();
		} 
		// A recycled view whose tag is not a StoryViewHolder would return null here, so a new row
		// is inflated in its place.
		if (holder == null) {//回收时，放在下面
			view = inflater.inflate(R.layout.storystylethreeitemlayout, null);
			holder = StoryViewHolder.findAndCacheViews(view);
			view.setTag(holder);
		}
		initLeftView(holder, pos * 2);
		// With an odd story count the last row has only a left story, and the right half is
		// hidden.
		if (pos * 2 + 1 < this.mStory.size()) {
			holder.layoutRight.setVisibility(View.VISIBLE);
			initRightView(holder, pos * 2 + 1);
		} else {
			// INVISIBLE rather than GONE, so the right half still takes up its space in the row.
			holder.layoutRight.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/**
	 * Fills the left card from mStory[pos]; initRightView does the same for the right half, so any
	 * change in one has to be made in the other.
	 */
	private void initLeftView(StoryViewHolder holder, int pos) {
		MediaDTO media = this.mStory.get(pos);
		// Stores the story index as an Integer tag, which playClick casts back to int to look up
		// the story.
		holder.layoutLeft.setTag(pos);
		holder.layoutLeft.setOnClickListener(playClick);
		holder.imageview_left.setMediatType(media.getMediaType());
		// Requests a square 160 by 160 thumbnail of the cover, which PhotoManager loads with a
		// story placeholder.
		String photoUri = UrlHelpers.getThumbImageUrl(media
				.getCoverUrl(), ICON_SIZE, ICON_SIZE,
				FileServicerType.mvpPic);
		PhotoManager.getInstance().loadPhoto(
				holder.imageview_left, photoUri,
				PhotoManager.DefaultPhotoType.storyPhoto,
				PhotoManager.PhotoShapeType.quadrate);
		
		// Text stories hide the like, collect and download counters; other types show the three
		// count strings.
		if (media.getMediaType() == StoryUtil.MediaType.text.value()) {
			holder.operatelayout_left.setVisibility(View.GONE);
		} else {
			holder.operatelayout_left.setVisibility(View.VISIBLE);
			holder.praiseDes_left.setText(media.getLikeStr());
			holder.collectDes_left.setText(media.getCollectStr());
			holder.downloadDes_left.setText(media.getDowloadStr());
		}
		
		holder.title_left.setText(media.getName());
		
		if (TextUtils.isEmpty(media.getCreatorNickName())) {
			holder.author_left.setVisibility(View.GONE);
		} else {
			holder.author_left.setVisibility(View.VISIBLE);
			holder.author_left.setText(media.getCreatorNickName());
		}
		
		// Text stories show only the publish time with no type icon. Audio uses the listening
		// icon, and any other type the video icon; both show the listen count and publish time
		// joined by two spaces.
		String typeDesStr;
		if (media.getMediaType() == StoryUtil.MediaType.text.value()) {
			holder.listingImage_left.setVisibility(View.GONE);
			typeDesStr = media.getPublishTimeStr();
		} else if (media.getMediaType() == StoryUtil.MediaType.audio.value()) {
			holder.listingImage_left.setVisibility(View.VISIBLE);
			holder.listingImage_left.setImageResource(R.drawable.icon_listening_disable);
			typeDesStr = media.getListenStr() + "  " + media.getPublishTimeStr();
		} else {
			holder.listingImage_left.setVisibility(View.VISIBLE);
			holder.listingImage_left.setImageResource(R.drawable.icon_video_icon);
			typeDesStr = media.getListenStr() + "  " + media.getPublishTimeStr();
		}
		holder.listingDes_left.setText(typeDesStr);
		// An empty or null result hides the price area. "-1" shows the lock image, "-2" shows the
		// unlock image, and any other string is shown as the price text.
		String storyBuyInfo = PayManager.getInstance().getStoryBuyInfo(media.getCategoryId(), media.getId());
		if(!TextUtils.isEmpty(storyBuyInfo)){
			holder.buyLayout_left.setVisibility(View.VISIBLE);
			if(storyBuyInfo.equals("-1")){ //不能购买
				holder.tvPrice_left.setVisibility(View.GONE);
				holder.tvPriceImg_left.setVisibility(View.VISIBLE);
				holder.tvPriceImg_left.setImageResource(R.drawable.lock_category);
			}else if(storyBuyInfo.equals("-2")){
				holder.tvPrice_left.setVisibility(View.GONE);
				holder.tvPriceImg_left.setVisibility(View.VISIBLE);
				holder.tvPriceImg_left.setImageResource(R.drawable.unlock_category);
			}else{
				holder.tvPrice_left.setVisibility(View.VISIBLE);
				holder.tvPriceImg_left.setVisibility(View.GONE);
				holder.tvPrice_left.setText(storyBuyInfo);
			}
		}else{
			holder.buyLayout_left.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Mirrors initLeftView for story pos * 2 + 1; getMainView calls it only when that index
	 * exists.
	 */
	private void initRightView(StoryViewHolder holder, int pos) {
		MediaDTO media = this.mStory.get(pos);
		holder.layoutRight.setTag(pos);
		holder.layoutRight.setOnClickListener(playClick);
		holder.imageview_right.setMediatType(media.getMediaType());
		String photoUri = UrlHelpers.getThumbImageUrl(media
				.getCoverUrl(), ICON_SIZE, ICON_SIZE,
				FileServicerType.mvpPic);
		PhotoManager.getInstance().loadPhoto(
				holder.imageview_right, photoUri,
				PhotoManager.DefaultPhotoType.storyPhoto,
				PhotoManager.PhotoShapeType.quadrate);
	
		
		if (media.getMediaType() == StoryUtil.MediaType.text.value()) {
			holder.operatelayout_right.setVisibility(View.GONE);
		} else {
			holder.operatelayout_right.setVisibility(View.VISIBLE);
			holder.praiseDes_right.setText(media.getLikeStr());
			holder.collectDes_right.setText(media.getCollectStr());
			holder.downloadDes_right.setText(media.getDowloadStr());
		}
		
		holder.title_right.setText(media.getName());
		
		if (TextUtils.isEmpty(media.getCreatorNickName())) {
			holder.author_right.setVisibility(View.GONE);
		} else {
			holder.author_right.setVisibility(View.VISIBLE);
			holder.author_right.setText(media.getCreatorNickName());
		}
		
		String typeDesStr;
		if (media.getMediaType() == StoryUtil.MediaType.text.value()) {
			holder.listingImage_right.setVisibility(View.GONE);
			typeDesStr = media.getPublishTimeStr();
		} else if (media.getMediaType() == StoryUtil.MediaType.audio.value()) {
			holder.listingImage_right.setVisibility(View.VISIBLE);
			holder.listingImage_right.setImageResource(R.drawable.icon_listening_disable);
			typeDesStr = media.getListenStr() + "  " + media.getPublishTimeStr();
		} else {
			holder.listingImage_right.setVisibility(View.VISIBLE);
			holder.listingImage_right.setImageResource(R.drawable.icon_video_icon);
			typeDesStr = media.getListenStr() + "  " + media.getPublishTimeStr();
		}
		holder.listingDes_right.setText(typeDesStr);
		
		// Price area rules are the same as for the left card: empty hides it, "-1" locks, "-2"
		// unlocks, and anything else is shown as text.
		String storyBuyInfo = PayManager.getInstance().getStoryBuyInfo(media.getCategoryId(), media.getId());
		if(!TextUtils.isEmpty(storyBuyInfo)){
			holder.buyLayout_right.setVisibility(View.VISIBLE);
			if(storyBuyInfo.equals("-1")){ //不能购买
				holder.tvPrice_right.setVisibility(View.GONE);
				holder.tvPriceImg_right.setVisibility(View.VISIBLE);
				holder.tvPriceImg_right.setImageResource(R.drawable.lock_category);
			}else if(storyBuyInfo.equals("-2")){
				holder.tvPrice_right.setVisibility(View.GONE);
				holder.tvPriceImg_right.setVisibility(View.VISIBLE);
				holder.tvPriceImg_right.setImageResource(R.drawable.unlock_category);
			}else{
				holder.tvPrice_right.setVisibility(View.VISIBLE);
				holder.tvPriceImg_right.setVisibility(View.GONE);
				holder.tvPrice_right.setText(storyBuyInfo);
			}
			
		}else{
			holder.buyLayout_right.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Caches both halves' child views for one row, so binding a recycled row needs no view
	 * lookups.
	 */
	private static class StoryViewHolder{
		
		private LinearLayout layoutLeft;
		private MyImageView imageview_left;
		private LinearLayout operatelayout_left;
		private ImageView downloadImage_left;
		private TextView downloadDes_left;
		private ImageView praiseImage_left;
		private TextView praiseDes_left;
		private ImageView collectImage_left;
		private TextView collectDes_left;
		private TextView title_left;
		private TextView author_left;
		private ImageView listingImage_left;
		private TextView listingDes_left;
		private TextView tvPrice_left;
		private LinearLayout buyLayout_left;
		private ImageView tvPriceImg_left;
		
		private LinearLayout layoutRight;
		private MyImageView imageview_right;
		private LinearLayout operatelayout_right;
		private ImageView downloadImage_right;
		private TextView downloadDes_right;
		private ImageView praiseImage_right;
		private TextView praiseDes_right;
		private ImageView collectImage_right;
		private TextView collectDes_right;
		private TextView title_right;
		private TextView author_right;
		private ImageView listingImage_right;
		private TextView listingDes_right;
		private TextView tvPrice_right;
		private LinearLayout buyLayout_right;
		private ImageView tvPriceImg_right;
		
		/**
		 * Both halves use the same child ids, so each lookup is done inside layoutLeft or
		 * layoutRight to get that half's view. The row layout must contain both halves, or the
		 * calls on a null layout throw.
		 */
		public static StoryViewHolder findAndCacheViews(View v) {
			StoryViewHolder holder = new StoryViewHolder();
			holder.layoutLeft = (LinearLayout) v.findViewById(R.id.sstil_leftlayout);
			holder.layoutRight = (LinearLayout) v.findViewById(R.id.sstil_rightlayout);
			
			holder.imageview_left = (MyImageView)holder.layoutLeft.findViewById(R.id.sstcl_imageview);
			holder.operatelayout_left = (LinearLayout)holder.layoutLeft.findViewById(R.id.sstcl_operatelayout);
			holder.downloadImage_left = (ImageView)holder.layoutLeft.findViewById(R.id.sstcl_downloadimage);
			holder.downloadDes_left = (TextView)holder.layoutLeft.findViewById(R.id.sstcl_downloaddes);
			holder.praiseImage_left = (ImageView)holder.layoutLeft.findViewById(R.id.sstcl_praiseiamge);
			holder.praiseDes_left = (TextView)holder.layoutLeft.findViewById(R.id.sstcl_praisedes);
			holder.collectImage_left = (ImageView)holder.layoutLeft.findViewById(R.id.sstcl_collectimage);
			holder.collectDes_left = (TextView)holder.layoutLeft.findViewById(R.id.sstcl_collectdes);
			holder.title_left = (TextView)holder.layoutLeft.findViewById(R.id.sstcl_title);
			holder.author_left = (TextView)holder.layoutLeft.findViewById(R.id.sstcl_author);
			holder.listingImage_left = (ImageView)holder.layoutLeft.findViewById(R.id.sstcl_typeimage);
			holder.listingDes_left = (TextView)holder.layoutLeft.findViewById(R.id.sstcl_typedes);
			
			holder.imageview_right = (MyImageView)holder.layoutRight.findViewById(R.id.sstcl_imageview);
			holder.operatelayout_right = (LinearLayout)holder.layoutRight.findViewById(R.id.sstcl_operatelayout);
			holder.downloadImage_right = (ImageView)holder.layoutRight.findViewById(R.id.sstcl_downloadimage);
			holder.downloadDes_right = (TextView)holder.layoutRight.findViewById(R.id.sstcl_downloaddes);
			holder.praiseImage_right = (ImageView)holder.layoutRight.findViewById(R.id.sstcl_praiseiamge);
			holder.praiseDes_right = (TextView)holder.layoutRight.findViewById(R.id.sstcl_praisedes);
			holder.collectImage_right = (ImageView)holder.layoutRight.findViewById(R.id.sstcl_collectimage);
			holder.collectDes_right = (TextView)holder.layoutRight.findViewById(R.id.sstcl_collectdes);
			holder.title_right = (TextView)holder.layoutRight.findViewById(R.id.sstcl_title);
			holder.author_right = (TextView)holder.layoutRight.findViewById(R.id.sstcl_author);
			holder.listingImage_right = (ImageView)holder.layoutRight.findViewById(R.id.sstcl_typeimage);
			holder.listingDes_right = (TextView)holder.layoutRight.findViewById(R.id.sstcl_typedes);
			
			// Price views are looked up the same way, scoped to each half, because their ids
			// repeat in both cards.
			holder.tvPrice_left = (TextView)holder.layoutLeft.findViewById(R.id.tv_price);
			holder.buyLayout_left = (LinearLayout)holder.layoutLeft.findViewById(R.id.ll_buy);
			holder.tvPriceImg_left = (ImageView)holder.layoutLeft.findViewById(R.id.tv_price_img);
			
			holder.tvPrice_right = (TextView)holder.layoutRight.findViewById(R.id.tv_price);
			holder.buyLayout_right = (LinearLayout)holder.layoutRight.findViewById(R.id.ll_buy);
			holder.tvPriceImg_right = (ImageView)holder.layoutRight.findViewById(R.id.tv_price_img);
			
			return holder;
		}
	};
	
	/**
	 * Each of these listeners follows the same pattern: the clicked view's tag must be an Integer
	 * story index, or the cast fails.
	 */
	private  View.OnClickListener downlaodClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (clickDeal != null) {
				// Unboxing the tag throws if the clicked view has no Integer tag, so a view must
				// be tagged before this listener is attached to it.
				int pos = (Integer)v.getTag();
				MediaDTO media = mStory.get(pos);
				clickDeal.onDowloadClickListener(media);
			}
			
		}
	};
	
	private  View.OnClickListener praiseClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (clickDeal != null) {
				int pos = (Integer)v.getTag();
				MediaDTO media = mStory.get(pos);
				clickDeal.onPraiseClickListener(media);
			}
			
		}
	};
	
	private  View.OnClickListener collectClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (clickDeal != null) {
				int pos = (Integer)v.getTag();
				MediaDTO media = mStory.get(pos);
				clickDeal.onCollectClickListener(media);
			}
			
		}
	};
	
	/**
	 * Attached to both card layouts in initLeftView and initRightView; the index tag set there
	 * selects which story is played.
	 */
	private  View.OnClickListener playClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (clickDeal != null) {
				int pos = (Integer)v.getTag();
				MediaDTO media = mStory.get(pos);
				clickDeal.onPlayClickListener(media);
			}
			
		}
	};
}
