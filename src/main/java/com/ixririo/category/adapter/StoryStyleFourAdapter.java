/*
 * Fills the rows of a story list that can open with a carousel, one story from mStory per row,
 * using the style-four item layout. getMainView reuses or inflates a row, then calls switchView to
 * show or hide widgets for the story's media type. It then sets text, like, favorite and download
 * icons from the story and from DownloadDataObserver, loads a cover thumbnail, and shows price or
 * lock state from PayManager. Each clickable view carries its row index under R.id.tag_position
 * and has this adapter as its listener. onClick reads that index back and hands the story to the
 * ClickDeal set through setClickDeal.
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
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.ThemeUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.pelmedor.commonlib.R;

import java.util.List;

public class StoryStyleFourAdapter extends CarouselBaseAdapter implements View.OnClickListener {

  private Context mContext;

  /**
   * Stories shown as rows; getMainView and onClick both index it directly with the row position,
   * and getCount needs it non-null.
   */
  private List<MediaDTO> mStory;

  /**
   * Width and height requested for each cover thumbnail through UrlHelpers.getThumbImageUrl.
   */
  private final static int ICON_SIZE = 160;

  private LayoutInflater inflater;

  /**
   * Carousel entries; also passed to the base adapter, and used here only to decide whether a
   * carousel row is counted.
   */
  private List<CarouselData> mTurns;

  /**
   * Asked for each audio or video row; when isDownLoad reports true for the story id, the download
   * button shows the disabled icon and is made unclickable.
   */
  private DownloadDataObserver downLoadData;

  /**
   * Callbacks that receive the story of the clicked row; onClick picks one by the id of the
   * clicked view.
   */
  public interface ClickDeal {
    void onPlayClickListener(MediaDTO getMedia);

    void onPraiseClickListener(MediaDTO getMedia);

    void onCollectClickListener(MediaDTO getMedia);

    void onDowloadClickListener(MediaDTO getMedia);

    void showBigPhotoClickListener(MediaDTO getMedia);
  }

  /**
   * Null until setClickDeal is called; while null, every click is ignored.
   */
  private ClickDeal clickDeal;

  public StoryStyleFourAdapter(Context context, List<MediaDTO> story, List<CarouselData> turns,
      DownloadDataObserver downLoadData) {
    super(turns, context);
    mContext = context;
    mTurns = turns;
    mStory = story;
    this.downLoadData = downLoadData;
    inflater = LayoutInflater.from(mContext);
  }

  /**
   * True only when both the carousel list and the story list are non-null and non-empty, so an
   * empty story list never shows the carousel on its own.
   */
  @Override
  public boolean showTurnADs() {
    return mTurns != null && mTurns.size() > 0 && mStory != null && mStory.size() > 0;
  }

  /**
   * Adds one row for the carousel when showTurnADs holds: 3 stories and 2 carousel entries give 4,
   * 3 stories and no entries give 3, and 0 stories give 0 whatever the carousel holds.
   */
  @Override
  public int getCount() {
    int count = mStory.size();
    if (showTurnADs()) {
      count++; // 轮播广告做为第一个项显示
    }

    return count;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Binds one story row; position is used directly as the index into mStory and is also stored on
   * the clickable views for onClick.
   */
  @Override
  protected View getMainView(int position, View convertView) {
    View rltView = convertView;
    StoryViewHolder holder;

    if (rltView == null) {
      rltView = inflater.inflate(R.layout.storystylefouritemlayout, null);
      holder = StoryViewHolder.findAndCacheViews(rltView);
      rltView.setTag(holder);
    } else {
      holder = (StoryViewHolder) rltView.getTag();
    }
    // A recycled view whose plain tag is null yields no holder, so a fresh row is inflated instead
    // of being reused.
    if (holder == null) {
      rltView = inflater.inflate(R.layout.storystylefouritemlayout, null);
      holder = StoryViewHolder.findAndCacheViews(rltView);
      rltView.setTag(holder);
    }

    MediaDTO story = mStory.get(position);
    // Visibility is set before binding because a recycled row keeps the visibility of the story it
    // showed last.
    switchView(holder, story.getMediaType());

    holder.titleView.setText(story.getName());
    String auther =
        mContext.getResources().getString(R.string.tab_story_author) + story.getCreatorNickName();
    holder.authorView.setText(auther);
    // Drops the first five characters of the publish time, so the string needs at least five
    // characters or substring throws.
    holder.timeView.setText(story.getPublishTimeStr().substring(5));
    // Only audio and video rows get a download listener, icon and count; switchView hides the
    // download view for text rows.
    if (story.getMediaType() == StoryUtil.MediaType.audio.value()
        || story.getMediaType() == StoryUtil.MediaType.video.value()) {
      holder.downloadView.setTag(R.id.tag_position, position);
      holder.downloadView.setOnClickListener(this);
      if (story != null && !TextUtils.isEmpty(story.getMediaUrl())) {
        boolean isDownLoading = downLoadData.isDownLoad(story.getId());
        if (isDownLoading) {
          holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(0,
              R.drawable.icon_download_disable, 0, 0);
          holder.downloadView.setClickable(false);
        } else {
          holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(0, ThemeUtil.getInstance()
              .getDrawableResId(mContext, "icon_download_enable"), 0, 0);
          holder.downloadView.setClickable(true);
        }

      }
      holder.downloadView.setText(story.getDowloadStr());
    }


    // The liked and favorite icons are chosen on every bind, so a recycled row never keeps another
    // story's state.
    if (story.isHasPraised()) {
      holder.likedView.setCompoundDrawablesWithIntrinsicBounds(0, ThemeUtil.getInstance()
          .getDrawableResId(mContext, "icon_liked_disable"), 0, 0);
    } else {
      holder.likedView.setCompoundDrawablesWithIntrinsicBounds(0,
          ThemeUtil.getInstance().getDrawableResId(mContext, "icon_like"), 0, 0);
    }
    holder.likedView.setText(story.getLikeStr());

    if (story.isHasCollected()) {
      holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(0,
          R.drawable.icon_favorite_disable, 0, 0);
    } else {
      holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, ThemeUtil.getInstance()
          .getDrawableResId(mContext, "icon_favorite_enable"), 0, 0);
    }
    holder.favoriteView.setText(story.getCollectStr());

    String photoUri = null;
    String url = story.getCoverUrl();
    // Audio and video rows also set a type badge in photoView and a listen count; text rows load
    // only the thumbnail, and any other media type leaves the picture as the recycled row had it.
    if (story.getMediaType() == StoryUtil.MediaType.audio.value()) {
      holder.photoView.setImageResource(R.drawable.local_audio_show);
      photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);

      PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri,
          PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);

      holder.listeningView.setText(story.getListenStr());
    } else if (story.getMediaType() == StoryUtil.MediaType.video.value()) {
      holder.photoView.setImageResource(R.drawable.local_video_show);
      photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);

      PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri,
          PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
      holder.videoingView.setText(story.getListenStr());
    } else if (story.getMediaType() == StoryUtil.MediaType.text.value()) {
      photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
      PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri,
          PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
    }

    // Each clickable view records its row index under R.id.tag_position; this keyed tag is
    // separate from the plain tag that holds the view holder, so both survive.
    holder.startPlayView.setTag(R.id.tag_position, position);
    holder.titleView.setTag(R.id.tag_position, position);
    holder.likedView.setTag(R.id.tag_position, position);
    holder.favoriteView.setTag(R.id.tag_position, position);
    holder.likedView.setOnClickListener(this);
    holder.favoriteView.setOnClickListener(this);
    holder.startPlayView.setOnClickListener(this);
    rltView.setTag(R.id.tag_position, position);
    rltView.setOnClickListener(this);

    // Placeholder text that the buy-info branches below hide or overwrite, except when buy info is
    // empty and the whole buy layout turns invisible.
    holder.tvPrice.setVisibility(View.VISIBLE);
    holder.tvPrice.setText("样式4");
    String buyInfo =
        PayManager.getInstance().getStoryBuyInfo(story.getCategoryId(), story.getId());
    if (!TextUtils.isEmpty(buyInfo)) {
      holder.buyLayout.setVisibility(View.VISIBLE);
      // Buy info "-1" shows the lock image, "-2" the unlock image, and any other non-empty value
      // is shown as price text.
      if (buyInfo.equals("-1")) {
        holder.tvPrice.setVisibility(View.GONE);
        holder.tvPriceImg.setVisibility(View.VISIBLE);
        holder.tvPriceImg.setImageResource(R.drawable.lock_category);
      } else if (buyInfo.equals("-2")) {
        holder.tvPrice.setVisibility(View.GONE);
        holder.tvPriceImg.setVisibility(View.VISIBLE);
        holder.tvPriceImg.setImageResource(R.drawable.unlock_category);
      } else {
        holder.tvPrice.setVisibility(View.VISIBLE);
        holder.tvPriceImg.setVisibility(View.GONE);
        holder.tvPrice.setText(buyInfo);
      }
    } else {
      holder.buyLayout.setVisibility(View.INVISIBLE);
    }

    // This check must come after the icon setup above: without rights it overrides those
    // drawables, and with rights it leaves the icons just set in place.
    boolean hasOperate =
        PayManager.getInstance().hasOperateAuthor(story.getCategoryId(), story.getId());
    // Without operate rights the three buttons are disabled, and their icons move to the left
    // drawable slot instead of the top one. With rights they are enabled again, since a recycled
    // row may have been disabled before.
    if (!hasOperate) {
      holder.likedView.setEnabled(false);
      holder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0,
          0);
      holder.downloadView.setEnabled(false);
      holder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable,
          0, 0, 0);
      holder.favoriteView.setEnabled(false);
      holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable,
          0, 0, 0);

    } else {
      holder.likedView.setEnabled(true);
      holder.downloadView.setEnabled(true);
      holder.favoriteView.setEnabled(true);
    }
    return rltView;

  }

  /**
   * Caches the row's child views once per inflated row, so rebinding avoids repeated findViewById
   * lookups.
   */
  private static class StoryViewHolder {
    private View startPlayView;
    private TextView titleView;
    private TextView authorView;
    private TextView timeView;
    private TextView likedView;
    private TextView favoriteView;
    private ImageView photoView;
    private ImageView pictureView;
    private TextView videoingView;
    private TextView downloadView;
    private TextView listeningView;
    private TextView tvPrice;
    private LinearLayout buyLayout;
    private ImageView tvPriceImg;

    public static StoryViewHolder findAndCacheViews(View view) {
      StoryViewHolder viewCache = new StoryViewHolder();

      viewCache.startPlayView = view.findViewById(R.id.start_play);
      viewCache.photoView = (ImageView) view.findViewById(R.id.photo);
      viewCache.pictureView = (ImageView) view.findViewById(R.id.picture);
      viewCache.titleView = (TextView) view.findViewById(R.id.title);
      viewCache.authorView = (TextView) view.findViewById(R.id.author);
      viewCache.timeView = (TextView) view.findViewById(R.id.time);
      viewCache.likedView = (TextView) view.findViewById(R.id.liked);
      viewCache.favoriteView = (TextView) view.findViewById(R.id.favorite);
      viewCache.downloadView = (TextView) view.findViewById(R.id.download);
      viewCache.listeningView = (TextView) view.findViewById(R.id.listening);
      viewCache.videoingView = (TextView) view.findViewById(R.id.videoing);
      viewCache.tvPrice = (TextView) view.findViewById(R.id.tv_price);
      viewCache.buyLayout = (LinearLayout) view.findViewById(R.id.ll_buy);
      viewCache.tvPriceImg = (ImageView) view.findViewById(R.id.tv_price_img);
      return viewCache;
    }
  }

  /**
   * Shows or hides row widgets by media type code: 0 shows the listen count, 1 shows the video
   * count instead, and 2 makes the badge, both counts and all three action buttons INVISIBLE,
   * keeping their space. Any other code changes nothing.
   */
  private void switchView(StoryViewHolder holder, int type) {
    switch (type) {
      case 0:// 音频
        holder.photoView.setVisibility(View.VISIBLE);
        holder.downloadView.setVisibility(View.VISIBLE);
        holder.favoriteView.setVisibility(View.VISIBLE);
        holder.likedView.setVisibility(View.VISIBLE);
        holder.listeningView.setVisibility(View.VISIBLE);
        holder.videoingView.setVisibility(View.GONE);
        break;
      case 1:// 视频
        holder.photoView.setVisibility(View.VISIBLE);
        holder.videoingView.setVisibility(View.VISIBLE);
        holder.listeningView.setVisibility(View.GONE);
        holder.downloadView.setVisibility(View.VISIBLE);
        holder.favoriteView.setVisibility(View.VISIBLE);
        holder.likedView.setVisibility(View.VISIBLE);
        break;
      case 2:// 文本
        holder.photoView.setVisibility(View.INVISIBLE);
        holder.videoingView.setVisibility(View.INVISIBLE);
        holder.listeningView.setVisibility(View.INVISIBLE);
        holder.downloadView.setVisibility(View.INVISIBLE);
        holder.favoriteView.setVisibility(View.INVISIBLE);
        holder.likedView.setVisibility(View.INVISIBLE);
        break;
      default:
        break;
    }
  }

  /**
   * Reads back the row index stored under R.id.tag_position, so every view given this listener
   * must carry that tag; the view id then selects the callback.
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
    } else if (view.getId() == R.id.picture) {
      if (clickDeal != null) {
        clickDeal.showBigPhotoClickListener(story);
      }
    }

  }

  /**
   * Replaces any earlier callback; passing null stops click handling.
   */
  public void setClickDeal(ClickDeal cd) {
    this.clickDeal = cd;
  };

}
