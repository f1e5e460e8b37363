/*
 * Binds a list of media items to carousel rows, adding one extra count slot when carousel entries
 * and items both exist. getMainView inflates or reuses a row, caches its child views in
 * StoryViewHolder, and fills text, cover image, lock badge and price badge from the item. It then
 * enables or disables the like, favorite and download actions from category lock, auth and pay
 * state. Every clickable child is tagged with its row position, and onClick uses that tag to hand
 * the matching item to the ClickDeal callback set through setClickDeal.
 */
package com.ixririo.category.adapter;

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
import com.ixririo.publiccomponent.rightsmanage.CategoryAuthManage;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog.CategoryEncryptedStatus;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.ThemeUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.MyImageView;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * Row clicks are handled here because each clickable child registers this adapter as its listener.
 */
public class CategoryStoryViewAdapter extends CarouselBaseAdapter implements View.OnClickListener {
	private List<MediaDTO> mStory;
	private LayoutInflater inflater;
	private Context mContext;
	private ClickDeal clickDeal;
	private List<CarouselData> mTurns;
	private DownloadDataObserver downLoadData;
	/**
	 * Width and height, in pixels, requested for the cover thumbnail URL.
	 */
	private static final int ICON_SIZE = 160;
	/**
	 * When this is 1, any non-empty buy info other than "-1" shows the unlocked image. The first
	 * constructor leaves it at 0.
	 */
	private int comeFromPaySpecial;

	/**
	 * Same as the second constructor with comeFromPaySpecial left at 0.
	 */
	public CategoryStoryViewAdapter(Context context, List<MediaDTO> story, List<CarouselData> turns,
									DownloadDataObserver downLoadData) {
		super(turns, context);
		mContext = context;
		mTurns = turns;
		mStory = story;
		this.downLoadData = downLoadData;
		inflater = LayoutInflater.from(mContext);
	}

	public CategoryStoryViewAdapter(Context context, List<MediaDTO> story, List<CarouselData> turns,
									DownloadDataObserver downLoadData,int comeFromPaySpecial) {
		super(turns, context);
		mContext = context;
		mTurns = turns;
		mStory = story;
		this.comeFromPaySpecial=comeFromPaySpecial;
		this.downLoadData = downLoadData;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * True only when both the carousel list and the story list are non-null and non-empty.
	 */
	@Override
	public boolean showTurnADs() {
		if (mTurns != null && mTurns.size() > 0 && mStory != null && mStory.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adds one slot for the carousel when showTurnADs holds. For example, 5 stories and 2 turns
	 * give 6, while 5 stories and an empty turn list give 5.
	 */
	@Override
	public int getCount() {
		return mStory.size() + (showTurnADs() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Ids are the raw positions, so they are not stable across data changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getMainView(int position, View convertView) {
		View currentView = convertView;
		
		StoryViewHolder holder;
		// A fresh row gets a holder stored as its plain tag. The position tags set later use keyed
		// setTag, so they do not overwrite the holder.
		if (currentView == null) {
			currentView = inflater.inflate(R.layout.storystyletwoitemlayout, null);
			holder = StoryViewHolder.findAndCacheViews(currentView);
			currentView.setTag(holder);
		
		} else {
			holder = (StoryViewHolder) currentView.getTag();
		}
		// A recycled view whose plain tag is null is replaced by a freshly inflated row, so the
		// holder is never null past this point.
		if (holder == null) {
	        currentView = inflater.inflate(R.layout.storystyletwoitemlayout, null);
	        holder = StoryViewHolder.findAndCacheViews(currentView);
	        currentView.setTag(holder);
		}
		MediaDTO story = mStory.get(position);
		// Visibility must be set before the text is filled, because reused rows keep the
		// visibility of the item they showed before.
		switchView(holder, story.getMediaType());
		holder.titleView.setText(story.getName());
		holder.likedView.setText(story.getLikeStr());
		holder.favoriteView.setText(story.getCollectStr());
		if (TextUtils.isEmpty(story.getCreatorNickName())) {
			holder.authorView.setVisibility(View.INVISIBLE);
		} else {
			holder.authorView.setVisibility(View.VISIBLE);
			holder.authorView.setText(story.getCreatorNickName());
		}

		
		// Only audio and video rows get a download listener and text. The button starts disabled
		// here, and the lock and pay checks below can only keep it that way.
		if (story.getMediaType() == StoryUtil.MediaType.audio.value() || story.getMediaType() == StoryUtil.MediaType.video.value()) {
			holder.downloadView.setTag(R.id.tag_position, position);
			holder.downloadView.setOnClickListener(this);
			holder.downloadView.setText(story.getDowloadStr());
			holder.downloadView.setEnabled(false);	
		} 
		
		if (story.getMediaType() == StoryUtil.MediaType.audio.value()) {
			holder.listeningView.setText(story.getListenStr());
		} else if (story.getMediaType() == StoryUtil.MediaType.video.value()) {
			holder.videoingView.setText(story.getListenStr());
		} else if (story.getMediaType() == StoryUtil.MediaType.text.value()) {
			holder.readingView.setText(story.getListenStr());
		}
		// The position tag lets onClick find the item for an image tap.
		holder.pictureView.setMediatType(story.getMediaType());
		holder.pictureView.setTag(R.id.tag_position, position);
		holder.pictureView.setOnClickListener(this);
		String url = story.getCoverUrl();
		String photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
		PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri,PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);

		holder.startPlayView.setTag(R.id.tag_position, position);
		holder.titleView.setTag(R.id.tag_position, position);
		holder.likedView.setTag(R.id.tag_position, position);
		holder.favoriteView.setTag(R.id.tag_position, position);
		holder.likedView.setOnClickListener(this);
		holder.favoriteView.setOnClickListener(this);
		holder.startPlayView.setOnClickListener(this);


        // The whole row also carries its position and this listener. A tap on it matches none of
        // the ids in onClick, so nothing is dispatched.
        currentView.setTag(R.id.tag_position,position);
        currentView.setOnClickListener(this);

		boolean isAuthStatus=CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(story.getCategoryId());
		CategoryEncryptedStatus encStatusRight=CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(story.getCategoryId());

		// Both lookups are keyed by the story's category id. Either condition alone forces all
		// three actions into the disabled look.
		if (encStatusRight== CategoryEncryptedStatus.lock || isAuthStatus ) {//当当前栏目加密或为权限状态,不能被点赞，收藏，下载
			holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
			holder.likedView.setEnabled(false);
			holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
			holder.favoriteView.setEnabled(false);
			holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
			holder.downloadView.setEnabled(false);
		} else {
			// Praised or collected items show the disabled icon so the same action is not offered
			// twice. Otherwise the theme supplies the enabled drawable by name.
			if (story.isHasPraised()) {
				holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
				holder.likedView.setEnabled(false);
			} else {
				holder.likedView.setCompoundDrawablesWithIntrinsicBounds(
						ThemeUtil.getInstance().getDrawableResId(mContext, "icon_like"), 0, 0, 0);
				holder.likedView.setEnabled(true);
			}
			if (story.isHasCollected()) {
				holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
				holder.favoriteView.setEnabled(false);
			} else {
				holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(
						ThemeUtil.getInstance().getDrawableResId(mContext, "icon_favorite_enable"), 0, 0, 0);
				holder.favoriteView.setEnabled(true);
			}
			if (story.getMediaType() == StoryUtil.MediaType.audio.value() || story.getMediaType() == StoryUtil.MediaType.video.value()) {
				if (story != null && !TextUtils.isEmpty(story.getMediaUrl())) {
					boolean isDownLoading = downLoadData.isDownLoad(story.getId());
					if (isDownLoading) {
						holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
						holder.downloadView.setEnabled(false);
					} else {
						holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
						holder.downloadView.setEnabled(false);
					}
				}
			} 
		}
		// Badge rules: lock shows an enabled badge, and open shows a disabled badge. Any other
		// status shows an enabled badge only when the category is in auth status, and hides it
		// otherwise.
		if(encStatusRight== CategoryEncryptedStatus.lock){
			holder.lock_unlock_status.setVisibility(View.VISIBLE);
			holder.lock_unlock_status.setEnabled(true);
		}else if(encStatusRight== CategoryEncryptedStatus.open){
			holder.lock_unlock_status.setVisibility(View.VISIBLE);
			holder.lock_unlock_status.setEnabled(false);

		}else{
			holder.lock_unlock_status.setVisibility(View.GONE);
			if(isAuthStatus){
				holder.lock_unlock_status.setVisibility(View.VISIBLE);
				holder.lock_unlock_status.setEnabled(true);
			}else{
				holder.lock_unlock_status.setVisibility(View.GONE);
			}
		}

		// Empty info hides the buy area with INVISIBLE, which keeps its space in the layout. A
		// value such as "-1" is tested before comeFromPaySpecial, so it still shows the lock image
		// even when comeFromPaySpecial is 1.
		String storyBuyInfo=PayManager.getInstance().getStoryBuyInfo(story.getCategoryId(),story.getId());// "-1"需购买 "-2"已购买 其他金额文字
		if(!TextUtils.isEmpty(storyBuyInfo)){
			holder.buyLayout.setVisibility(View.VISIBLE);
			if(storyBuyInfo.equals("-1")){
				holder.tvPrice.setVisibility(View.GONE);
				holder.tvPriceImg.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setImageResource(R.drawable.lock_category);
			}else if(storyBuyInfo.equals("-2") || comeFromPaySpecial==1){
				holder.tvPrice.setVisibility(View.GONE);
				holder.tvPriceImg.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setImageResource(R.drawable.unlock_category);
			}else{
				holder.tvPrice.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setVisibility(View.GONE);
				holder.tvPrice.setText(storyBuyInfo);
			}
		}else{
			holder.buyLayout.setVisibility(View.INVISIBLE);
		}
		boolean hasOperateAuthor=PayManager.getInstance().hasOperateAuthor(story.getCategoryId(),story.getId());
		// This check runs last so it overrides any enabling done above, whatever the praise,
		// collect or lock state.
		if(!hasOperateAuthor) { // 无操作权限 只允许查看 禁止点赞、下载、收藏
			holder.likedView.setEnabled(false);
			holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
			holder.downloadView.setEnabled(false);
			holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
			holder.favoriteView.setEnabled(false);
			holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
		}
		return currentView;
	}
	
	/**
	 * Cases use the raw numbers 0, 1 and 2. Any other type leaves visibility as the recycled row
	 * had it.
	 */
	private void switchView(StoryViewHolder holder, int mediaType) {
		switch (mediaType) {
			case 0:
				holder.listeningView.setVisibility(View.VISIBLE);
				holder.readingView.setVisibility(View.GONE);
				holder.videoingView.setVisibility(View.GONE);
				
				holder.downloadView.setVisibility(View.VISIBLE);
				holder.favoriteView.setVisibility(View.VISIBLE);
				holder.likedView.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.videoingView.setVisibility(View.VISIBLE);
				holder.readingView.setVisibility(View.GONE);
				holder.listeningView.setVisibility(View.GONE);
				
				holder.downloadView.setVisibility(View.VISIBLE);
				holder.favoriteView.setVisibility(View.VISIBLE);
				holder.likedView.setVisibility(View.VISIBLE);
				break;
			// The type-2 layout hides all three action buttons, so the enable states set later for
			// them are not seen.
			case 2:
				holder.listeningView.setVisibility(View.GONE);
				holder.readingView.setVisibility(View.VISIBLE);
				holder.videoingView.setVisibility(View.GONE);
				
				holder.downloadView.setVisibility(View.GONE);
				holder.favoriteView.setVisibility(View.GONE);
				holder.likedView.setVisibility(View.GONE);
				break;
	
			default:
				break;
		}
	}

	/**
	 * Caches the row's child views once per inflated row so rebinding skips findViewById lookups.
	 */
	private static class StoryViewHolder {
		private View startPlayView;
		private MyImageView pictureView;
		private TextView titleView;
		private TextView authorView;
		private TextView likedView;
		private TextView favoriteView;
		private TextView downloadView;
		private TextView listeningView;
		private TextView readingView;
		private TextView videoingView;
		private ImageView lock_unlock_status;
		private TextView tvPrice;
		private LinearLayout buyLayout;
		private ImageView tvPriceImg;

		/**
		 * Each lookup is cast to the type its field expects. The row layout must contain these ids
		 * with matching view types.
		 */
		public static StoryViewHolder findAndCacheViews(View view) {		
			StoryViewHolder holder = new StoryViewHolder();
	        holder.startPlayView = view.findViewById(R.id.start_play);
	     
	        holder.pictureView = (MyImageView) view.findViewById(R.id.picture);
	        holder.titleView = (TextView) view.findViewById(R.id.title);
	        holder.authorView = (TextView) view.findViewById(R.id.author);
	        holder.likedView = (TextView) view.findViewById(R.id.liked);
	        holder.favoriteView = (TextView) view.findViewById(R.id.favorite);
	        holder.downloadView = (TextView) view.findViewById(R.id.download);
	        holder.listeningView = (TextView) view.findViewById(R.id.listening);
	        holder.readingView = (TextView) view.findViewById(R.id.reading);
	        holder.videoingView = (TextView) view.findViewById(R.id.videoing);
	        holder.lock_unlock_status=(ImageView) view.findViewById(R.id.lock_unlock_status);

			holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
			holder.buyLayout = (LinearLayout) view.findViewById(R.id.ll_buy);
			holder.tvPriceImg = (ImageView) view.findViewById(R.id.tv_price_img);
	        return holder;
		}
	}

	
	/**
	 * The position comes from the tag set in getMainView and indexes mStory directly. Each id maps
	 * to one ClickDeal method, and nothing happens when no ClickDeal is set.
	 */
	@Override
	public void onClick(View view) {
		int position = (Integer) view.getTag(R.id.tag_position);
		MediaDTO story = mStory.get(position);
		if (view.getId() == R.id.start_play) {
			if (clickDeal != null) {
				clickDeal.onPlayClickListener(story);
			}
		} else if (view.getId() == R.id.liked) {
			if (clickDeal != null) {
				clickDeal.onPraiseClickListener(story);
			}
		} else if (view.getId() == R.id.favorite) {
			if (clickDeal != null) {
				clickDeal.onCollectClickListener(story);
			}
		} else if (view.getId() == R.id.download) {
			if (clickDeal != null) {
				clickDeal.onDowloadClickListener(story);
			}
		} else if (view.getId() ==R.id.picture) {
			if (clickDeal != null) {
				clickDeal.showBigPhotoClickListener(story);
			}
		}
	}

	/**
	 * May be called at any time; taps before it is set, or after it is set to null, are ignored.
	 */
	public void setClickDeal(ClickDeal clickDeal) {
		this.clickDeal = clickDeal;
	}

	/**
	 * Each callback receives the item bound to the tapped row.
	 */
	public interface ClickDeal {
		void onPlayClickListener(MediaDTO media);

		void onPraiseClickListener(MediaDTO media);

		void onCollectClickListener(MediaDTO media);

		void onDowloadClickListener(MediaDTO media);

		void showBigPhotoClickListener(MediaDTO media);
	}
}
