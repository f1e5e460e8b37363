/*
 * Backs a list screen of media stories: each row shows one MediaDTO from the supplied list with
 * its title, author, counters and a cover thumbnail. getView inflates or recycles a row through
 * StoryViewHolder, then sets the like, favorite and download buttons. Their state depends on
 * category encryption, category auth status, the story's praised and collected flags, the download
 * observer and PayManager's operate permission. It also shows a lock badge and a buy badge or
 * price. Clicks come back to onClick, which finds the story from the position tag and passes it to
 * the ClickDeal callback set with setClickDeal.
 */
package com.ixririo.mystorys.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.db.DownloadDataObserver;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.rightsmanage.CategoryAuthManage;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.ThemeUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.MyImageView;
import com.pelmedor.commonlib.R;

import java.util.List;

public class StoryStyleTwoAdapter extends MVPBaseAdapter implements View.OnClickListener {
	private Context mContext;
	/**
	 * Positions from getView and onClick index straight into this list, so it must stay non-null
	 * and must not shrink between binding a row and clicking it.
	 */
	private List<MediaDTO> mStory;
	private LayoutInflater inflater;
	/**
	 * Asked per story id whether a download is in progress, which decides if the download button
	 * is enabled.
	 */
	private DownloadDataObserver downLoadData;
	/**
	 * The cover is requested as a 160 by 160 thumbnail.
	 */
	private static final int ICON_SIZE = 160;
	/**
	 * A value of 1 makes any non-empty buy info other than "-1" show the unlock image instead of a
	 * price.
	 */
	private int comeFromPaySpecial;// comeFromPaySpecial用来判断是不是从限时免费处过来的，如果
									// 是从限时免费处过来的不想显示已购买的

	public StoryStyleTwoAdapter(Context context, List<MediaDTO> story, DownloadDataObserver downLoadData) {
		mContext = context;
		mStory = story;
		this.downLoadData = downLoadData;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list throws here, because the size is read on every call.
		return mStory.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoryViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the layout_* attributes of the item layout's
			// root.
			convertView = inflater.inflate(R.layout.storystyletwoitemlayout, null);
			holder = StoryViewHolder.findAndCacheViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (StoryViewHolder) convertView.getTag();
		}

		// Covers a recycled view whose plain tag holds no holder; a tag of another type would
		// already have failed the cast above.
		if (holder == null) {
			convertView = inflater.inflate(R.layout.storystyletwoitemlayout, null);
			holder = StoryViewHolder.findAndCacheViews(convertView);
			convertView.setTag(holder);
		}

		// position must be inside mStory, otherwise get throws.
		MediaDTO story = mStory.get(position);
		// Visibility is set first so the texts below land in whichever counter is shown for this
		// media type.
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
		// Only audio and video rows get the download tag and listener; text rows have the download
		// view hidden by switchView.
		if (story.getMediaType() == StoryUtil.MediaType.audio.value()|| story.getMediaType() == StoryUtil.MediaType.video.value()) {// 目前只有音频，视频有下载功能
			holder.downloadView.setTag(R.id.tag_position, position);
			holder.downloadView.setOnClickListener(this);
			holder.downloadView.setText(story.getDowloadStr());
		}
		// The same listen count goes into the listening, videoing or reading view depending on
		// type; for any other type no counter text is updated.
		if (story.getMediaType() == StoryUtil.MediaType.audio.value()) {// 只有音频才有listen
			holder.listeningView.setText(story.getListenStr());
		} else if(story.getMediaType() == StoryUtil.MediaType.video.value()){
			holder.videoingView.setText(story.getListenStr());
		}else if (story.getMediaType() == StoryUtil.MediaType.text.value()) {// 文字才显示阅读量
			holder.readingView.setText(story.getListenStr());
		}
		holder.pictureView.setMediatType(story.getMediaType());
		holder.pictureView.setTag(R.id.tag_position, position);
		String url = story.getCoverUrl();
		String photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
		PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri,
				PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
		holder.startPlayView.setTag(R.id.tag_position, position);
		holder.titleView.setTag(R.id.tag_position, position);
		holder.likedView.setTag(R.id.tag_position, position);
		holder.favoriteView.setTag(R.id.tag_position, position);
		holder.likedView.setOnClickListener(this);
		holder.favoriteView.setOnClickListener(this);
		holder.startPlayView.setOnClickListener(this);
		// This keyed tag is separate from the holder stored with setTag(Object), so setting it
		// does not replace the holder.
		convertView.setTag(R.id.tag_position, position);
		convertView.setOnClickListener(this);

		// Both values are keyed by the story's category and drive both the button states and the
		// lock badge below.
		boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(story.getCategoryId());
		CategoryEncryptedDialog.CategoryEncryptedStatus encStatusRight = CategoryEncryptedDialog.getInstance(mContext)
				.getCategoryEncryptedStatus(story.getCategoryId());
		// 判断封底全局变量，是加密的章节，否则不加密时是点赞，收藏功能
		if (encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.lock || isAuthStatus) {
			// A locked category, or one whose auth status is true, greys out all three buttons
			// whether or not the story was praised or collected.
			holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
			holder.likedView.setEnabled(false);
			holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
			holder.favoriteView.setEnabled(false);

			holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
			holder.downloadView.setEnabled(false);

		} else {//未加密的章节
			// Each branch sets both the drawable and the enabled flag, because a recycled row may
			// still carry the other state.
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

			// Download state is refreshed only for audio or video with a non-empty media URL;
			// otherwise the button keeps whatever state the row held before.
			if ((story.getMediaType() == StoryUtil.MediaType.audio.value()||story.getMediaType() == StoryUtil.MediaType.video.value()) && (story != null)
					&& (!TextUtils.isEmpty(story.getMediaUrl()))) {// 目前只有音频，视频有下载功能
				boolean isDownLoading = downLoadData.isDownLoad(story.getId());
				if (isDownLoading) {
					holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0,
							0);
					holder.downloadView.setEnabled(false);
				} else {
					holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtil.getInstance()
							.getDrawableResId(mContext, "icon_download_enable"), 0, 0, 0);
					holder.downloadView.setEnabled(true);
				}
			}

		}

		// Example: status open shows the badge but disabled; any other status shows it enabled
		// only when auth status is true, and hides it otherwise.
		if (encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.lock) {
			holder.lock_unlock_status.setVisibility(View.VISIBLE);
			holder.lock_unlock_status.setEnabled(true);
		} else if (encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.open) {
			holder.lock_unlock_status.setVisibility(View.VISIBLE);// 占位用
			holder.lock_unlock_status.setEnabled(false);
		} else {
			holder.lock_unlock_status.setVisibility(View.GONE);
			if (isAuthStatus) {
				holder.lock_unlock_status.setVisibility(View.VISIBLE);
				holder.lock_unlock_status.setEnabled(true);
			} else {
				holder.lock_unlock_status.setVisibility(View.GONE);
			}

		}

		// An empty result hides the buy area; "-1" shows lock_category, "-2" shows
		// unlock_category, and any other text is shown as the price.
		String storyBuyInfo = PayManager.getInstance()
				.getStoryBuyInfo(story.getCategoryId(), story.getId());
		if (!TextUtils.isEmpty(storyBuyInfo)) {
			holder.buyLayout.setVisibility(View.VISIBLE);
			if (storyBuyInfo.equals("-1")) {
				holder.tvPrice.setVisibility(View.GONE);
				holder.tvPriceImg.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setImageResource(R.drawable.lock_category);
			}
			else if (storyBuyInfo.equals("-2")||comeFromPaySpecial ==1) {
				holder.tvPrice.setVisibility(View.GONE);
				holder.tvPriceImg.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setImageResource(R.drawable.unlock_category);
			} else {
				holder.tvPrice.setVisibility(View.VISIBLE);
				holder.tvPriceImg.setVisibility(View.GONE);
				holder.tvPrice.setText(storyBuyInfo);
			}
		} else {
			// INVISIBLE rather than GONE keeps the buy area's space, so row layout does not shift.
			holder.buyLayout.setVisibility(View.INVISIBLE);
		}

		// Runs after all the earlier enabling, so a story without operate permission ends with all
		// three buttons disabled even in an unlocked category.
		boolean hasOperateAuthor = PayManager.getInstance().hasOperateAuthor(story.getCategoryId(),story.getId());
		if (!hasOperateAuthor) {
			holder.likedView.setEnabled(false);
			holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
			holder.downloadView.setEnabled(false);
			holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
			holder.favoriteView.setEnabled(false);
			holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
		}
		return convertView;
	}

	/**
	 * Case values 0, 1 and 2 pick audio, video and text layouts; any other value matches no case
	 * and leaves the recycled row's visibilities unchanged.
	 */
	private void switchView(StoryViewHolder holder, int mediaType) {
		switch (mediaType) {
		case 0:// 音频
			holder.listeningView.setVisibility(View.VISIBLE);
			holder.readingView.setVisibility(View.GONE);
			holder.videoingView.setVisibility(View.GONE);

			holder.downloadView.setVisibility(View.VISIBLE);
			holder.favoriteView.setVisibility(View.VISIBLE);
			holder.likedView.setVisibility(View.VISIBLE);
			break;
		case 1:// 视频
			holder.videoingView.setVisibility(View.VISIBLE);
			holder.readingView.setVisibility(View.GONE);
			holder.listeningView.setVisibility(View.GONE);

			holder.downloadView.setVisibility(View.VISIBLE);
			holder.favoriteView.setVisibility(View.VISIBLE);
			holder.likedView.setVisibility(View.VISIBLE);
			break;
		case 2:// 文字
			holder.listeningView.setVisibility(View.GONE);
			holder.readingView.setVisibility(View.VISIBLE);
			holder.videoingView.setVisibility(View.GONE);

			// Text rows hide download, favorite and like, so the state set on those buttons in
			// getView has no visible effect for them.
			holder.downloadView.setVisibility(View.GONE);
			holder.favoriteView.setVisibility(View.GONE);
			holder.likedView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Caches the child views of one inflated row so that recycling a row skips repeated
	 * findViewById lookups.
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
		private LinearLayout buyLayout;//购买的LinearLayout
		private ImageView tvPriceImg;//显示文字到了限免书籍中,但不是限免章节

		
		/**
		 * The casts assume the item layout's views have these types; a mismatch throws
		 * ClassCastException when the row is first built.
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
			holder.tvPrice=(TextView)view.findViewById(R.id.tv_price);
			holder.buyLayout = (LinearLayout)view.findViewById(R.id.ll_buy);
			holder.tvPriceImg =(ImageView)view.findViewById(R.id.tv_price_img);
			return holder;
		}
	}

	@Override
	public void onClick(View v) {
		// Every view given this listener also gets a tag_position Integer in getView; unboxing a
		// missing tag would throw.
		int position = (Integer) v.getTag(R.id.tag_position);
		final MediaDTO story = mStory.get(position);
		// Dispatch goes by view id; a click with a null callback, or on a view whose id matches
		// none of these, does nothing.
		if (v.getId() == R.id.start_play) {
			if (clickDeal != null) {
				clickDeal.onPlayClickListener(story);
			}
		} else if (v.getId() == R.id.liked) {
			if (clickDeal != null) {
				clickDeal.onPraiseClickListener(story);
			}
		} else if (v.getId() == R.id.favorite) {
			if (clickDeal != null) {
				clickDeal.onCollectClickListener(story);
			}
		} else if (v.getId() == R.id.download) {
			if (clickDeal != null) {
				clickDeal.onDowloadClickListener(story);
			}
		} else if (v.getId() == R.id.picture) {
			if (clickDeal != null) {
				clickDeal.showBigPhotoClickListener(story);
			}
		}

	}

	/**
	 * Stays null until setClickDeal is called, so clicks before that are dropped.
	 */
	private ClickDeal clickDeal;
	public interface ClickDeal {
		public void onPlayClickListener(MediaDTO story);
		public void onPraiseClickListener(MediaDTO story);
		public void onCollectClickListener(MediaDTO story);
		public void onDowloadClickListener(MediaDTO story);
		public void showBigPhotoClickListener(MediaDTO story);
	}

	public void setClickDeal(ClickDeal clickDeal) {
		this.clickDeal = clickDeal;
	}


}
