/*
 * Builds the rows of a story list (style five) on top of a carousel adapter and turns row taps
 * into callbacks. The carousel entry counts as one extra row, but only when both the carousel list
 * and the story list are non-empty. getMainView fills a recycled row from one MediaDTO: title,
 * author, time, counts and cover image, then the enabled state of the like, favorite and download
 * buttons. Those button states come from the category's auth and encryption status, the local
 * download observer and PayManager, in that order, so PayManager has the final say. Each clickable
 * child stores its row position in the tag_position tag. onClick reads that tag back, looks up the
 * story and forwards it to the ClickDeal listener, after a permission or decryption check for
 * whole-row taps.
 */
package com.ixririo.category.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.ixririo.category.view.carousel.CarouselBaseAdapter;
import com.ixririo.category.view.carousel.CarouselData;
import com.ixririo.publiccomponent.db.DownloadDataObserver;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.photoload.PhotoManager.DefaultPhotoType;
import com.ixririo.publiccomponent.photoload.PhotoManager.PhotoShapeType;
import com.ixririo.publiccomponent.rightsmanage.CategoryAuthManage;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog.CategoryEncryptedStatus;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog.DecryptionCallBack;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.ThemeUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.MyImageView;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * 详情列表页样式五adapter
 *
 */
public class StoryStyleFiveAdapter extends CarouselBaseAdapter implements View.OnClickListener{
    /**
     * Also handed to the base adapter; used here for inflating layouts and for the singleton
     * managers that need a Context.
     */
    private Context mContext;
    /**
     * Kept only so showTurnADs can test whether any carousel entries exist; the same list is
     * passed to the superclass.
     */
    private List<CarouselData> mTurns;
    private LayoutInflater inflater;
    /**
     * Stories shown as rows; getMainView and onClick both index it with the row position stored on
     * the views.
     */
    private List<MediaDTO> mStory;
    private ClickDeal clickDeal;
    /**
     * When true, each row shows its publish time; otherwise the time view is hidden. Changing it
     * takes effect on the next getMainView for a row.
     */
    private boolean isNewest = false;  //是否是最新
    /**
     * Queried by media id to tell whether an audio or video story is already downloading, which
     * greys out its download button.
     */
    private DownloadDataObserver downLoadData;
    /**
     * Passed as both width and height when requesting video and text thumbnails, so those covers
     * ask for 160x160 images; audio covers are requested without a size.
     */
    private static final int ICON_SIZE = 160;
    public StoryStyleFiveAdapter(Context context,List<MediaDTO> story,List<CarouselData> turns, DownloadDataObserver downloadDataObserver) {
        super(turns, context);
        this.mContext = context;
        this.mTurns = turns;
        this.mStory = story;
        this.downLoadData = downloadDataObserver;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * set whether show newest time
     * @param flag
     */
    public void setIsNewest(boolean flag){
        // Only stores the flag; the caller must refresh the list for visible rows to change.
        this.isNewest = flag;
    }

    @Override
    public boolean showTurnADs() {
        // Both lists must be non-null and non-empty: with three carousel entries and zero stories
        // this returns false, so no carousel row is added to an empty list.
        return ((mTurns != null) && (mTurns.size() > 0) && (mStory != null) && (mStory.size() > 0)) ? true : false;
    }

    @Override
    public int getCount() {
        // One extra row for the carousel when it is shown, e.g. 5 stories plus a carousel gives 6.
        // mStory must not be null here, because size() is called whatever showTurnADs returns.
        return (showTurnADs() ? 1 : 0) + mStory.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Rows are not exposed through getItem; this returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        // The row position doubles as its id, so ids are not stable if the story list is
        // reordered.
        return arg0;
    }

    /**
     * The position is used directly as an index into mStory, so it must already be a story index
     * in the range 0 to size-1.
     */
    @Override
    protected View getMainView(int position, View convertView) {
        View view = convertView;
        StoryViewHolder mViewHolder = null;
        // A new row is inflated and its child views are looked up once and cached in the tag;
        // recycled rows reuse that holder.
        if(view == null){
            view = inflater.inflate(R.layout.storystylefiveitemlayout, null);
            mViewHolder = StoryViewHolder.findAndCacheViews(view);
            view.setTag(mViewHolder);
        }else{
            mViewHolder = (StoryViewHolder)view.getTag();
        }
       // Covers a recycled view whose tag holds no holder: the row is inflated again instead of
       // failing on a null holder.
       if (mViewHolder == null){
            view = inflater.inflate(R.layout.storystylefiveitemlayout, null);
            mViewHolder = StoryViewHolder.findAndCacheViews(view);
            view.setTag(mViewHolder);
        }
        MediaDTO tempMedia = mStory.get(position);
        //根据类型设置布局
        switchView(mViewHolder, tempMedia.getMediaType());
        mViewHolder.titleView.setText(tempMedia.getName());
        //如果显示作者信息为空，隐藏该区域
        if(TextUtils.isEmpty(tempMedia.getCreatorNickName())){
            mViewHolder.authorView.setVisibility(View.GONE);
        }else{
            mViewHolder.authorView.setText(tempMedia.getCreatorNickName().trim());
            mViewHolder.authorView.setVisibility(View.VISIBLE);
        }
        if(isNewest){
            mViewHolder.timeView.setVisibility(View.VISIBLE);
            mViewHolder.timeView.setText(tempMedia.getPublishTimeStr());
        }else{
            mViewHolder.timeView.setVisibility(View.GONE);
        }
        // Only audio and video rows get a download listener and download count; text rows hide the
        // download button in switchView.
        if ((tempMedia.getMediaType() == StoryUtil.MediaType.audio.value())
                || (tempMedia.getMediaType() == StoryUtil.MediaType.video.value())){
            mViewHolder.downloadView.setTag(R.id.tag_position, position);
            mViewHolder.downloadView.setOnClickListener(this);
            mViewHolder.downloadView.setText(tempMedia.getDowloadStr());
        }
        mViewHolder.likedView.setText(tempMedia.getLikeStr());
        mViewHolder.favoriteView.setText(tempMedia.getCollectStr());
        mViewHolder.pictureView.setMediatType(tempMedia.getMediaType());
        //根据不同的类型显示不同的字样
        String coverUrl = tempMedia.getCoverUrl();
        // Each branch writes the same getListenStr value into the count label that switchView
        // leaves visible for that type. An unmatched type loads no cover and keeps whatever image
        // the recycled view last held.
        if (tempMedia.getMediaType() == StoryUtil.MediaType.audio.value()) {
            String mediaUrl = UrlHelpers.getThumbImageUrl(coverUrl, FileServicerType.mvpPic);
            PhotoManager.getInstance().loadPhoto(mViewHolder.pictureView, mediaUrl, DefaultPhotoType.storyPhoto, PhotoShapeType.circle);
            mViewHolder.listeningView.setText(tempMedia.getListenStr());
        } else if (tempMedia.getMediaType() == StoryUtil.MediaType.video.value()) {
            String mediaUrl = UrlHelpers.getThumbImageUrl(coverUrl, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
            PhotoManager.getInstance().loadPhoto(mViewHolder.pictureView, mediaUrl, DefaultPhotoType.storyPhoto, PhotoShapeType.circle);
            mViewHolder.videoingView.setText(tempMedia.getListenStr());
        } else if(tempMedia.getMediaType() == StoryUtil.MediaType.text.value()) {
            String mediaUrl = UrlHelpers.getThumbImageUrl(coverUrl, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
            PhotoManager.getInstance().loadPhoto(mViewHolder.pictureView, mediaUrl, DefaultPhotoType.storyPhoto, PhotoShapeType.circle);
            mViewHolder.readingView.setText(tempMedia.getListenStr());
        }

        // Row positions are stored on the clickable views so the shared onClick can find the
        // matching story.
        mViewHolder.likedView.setTag(R.id.tag_position,position);
        mViewHolder.favoriteView.setTag(R.id.tag_position,position);
        mViewHolder.layout.setTag(R.id.tag_position,position);
        mViewHolder.likedView.setOnClickListener(this);
        mViewHolder.favoriteView.setOnClickListener(this);
		mViewHolder.layout.setOnClickListener(this);
        // Two per-category checks drive the button states. isAuthStatus true means onClick refuses
        // access (toast or login). A lock status means the category still needs decrypting.
        boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(tempMedia.getCategoryId());
        CategoryEncryptedStatus encStatusRight = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(tempMedia.getCategoryId());
        // Buttons can be enabled only if the category is not locked and not auth-restricted. Even
        // then, an item already liked or collected shows the disabled icon so it cannot be liked
        // or collected twice.
        if (encStatusRight != CategoryEncryptedStatus.lock && !isAuthStatus){
            if (tempMedia.isHasPraised()) {
                mViewHolder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable  ,0,0,0);
                mViewHolder.likedView.setEnabled(false);
            } else {
                mViewHolder.likedView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtil.getInstance().getDrawableResId(mContext,"icon_like"),0,0,0);
                mViewHolder.likedView.setEnabled(true);
            }

            if (tempMedia.isHasCollected()) {
                mViewHolder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable,0,0,0);
                mViewHolder.favoriteView.setEnabled(false);
            } else {
                mViewHolder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtil.getInstance().getDrawableResId(mContext,"icon_favorite_enable"),0,0,0);;
                mViewHolder.favoriteView.setEnabled(true);
            }

            // Download state is updated only for audio or video with a non-empty media URL. For
            // other rows the download button keeps the drawable and enabled state it last had.
            if (((tempMedia.getMediaType() == StoryUtil.MediaType.audio.value())
                    || (tempMedia.getMediaType()== StoryUtil.MediaType.video.value()))
                    && tempMedia != null && !TextUtils.isEmpty(tempMedia.getMediaUrl())){
                boolean isDownLoading = downLoadData.isDownLoad(tempMedia.getId());
                if (isDownLoading){
                    mViewHolder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable,0,0,0);
                    mViewHolder.downloadView.setEnabled(false);
                }else{
                    mViewHolder.downloadView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtil.getInstance().getDrawableResId(mContext,"icon_download_enable"),0,0,0);
                    mViewHolder.downloadView.setEnabled(true);
                }
            }

        }else{
            // Locked or auth-restricted categories disable all three buttons whatever the item's
            // own state.
            mViewHolder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable,0,0,0);
            mViewHolder.likedView.setEnabled(false);
            mViewHolder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable,0,0,0);
            mViewHolder.favoriteView.setEnabled(false);
            mViewHolder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable,0,0,0);
            mViewHolder.downloadView.setEnabled(false);
        }
        /*-----------加密信息------------*/
        if(encStatusRight == CategoryEncryptedStatus.lock){
            mViewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
            mViewHolder.lock_unlock_status.setEnabled(true);

        }else if (encStatusRight == CategoryEncryptedStatus.open){
            mViewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
            mViewHolder.lock_unlock_status.setEnabled(false);
        }else{
            mViewHolder.lock_unlock_status.setVisibility(View.GONE);
            if (isAuthStatus){
                mViewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
                mViewHolder.lock_unlock_status.setEnabled(true);
            }else{
                mViewHolder.lock_unlock_status.setVisibility(View.GONE);
            }
        }

        /*-----------付费信息------------*/
        String buyStatus = null;
        // The returned string selects the price area: "-1" shows the lock_category image, "-2" the
        // unlock_category image, and any other non-empty value is shown as the price text.
        buyStatus = PayManager.getInstance().getStoryBuyInfo(tempMedia.getCategoryId(), tempMedia.getId());
        if (!TextUtils.isEmpty(buyStatus)) {
            mViewHolder.buyLayout.setVisibility(View.VISIBLE);
            if (buyStatus.equals("-1")) {
                mViewHolder.tvPrice.setVisibility(View.GONE);
                mViewHolder.tvPriceImg.setVisibility(View.VISIBLE);
                mViewHolder.tvPriceImg.setImageResource(R.drawable.lock_category);
            } else if (buyStatus.equals("-2")) {
                mViewHolder.tvPrice.setVisibility(View.GONE);
                mViewHolder.tvPriceImg.setVisibility(View.VISIBLE);
                mViewHolder.tvPriceImg.setImageResource(R.drawable.unlock_category);
            } else {
                mViewHolder.tvPrice.setVisibility(View.VISIBLE);
                mViewHolder.tvPriceImg.setVisibility(View.GONE);
                mViewHolder.tvPrice.setText(buyStatus);
            }
        } else {
            // INVISIBLE rather than GONE, so the empty price area still takes up its space in the
            // row layout.
            mViewHolder.buyLayout.setVisibility(View.INVISIBLE);
        }
        // Checked last on purpose: without operate rights all three buttons end up disabled, even
        // if the earlier checks enabled them.
        boolean isOpt = PayManager.getInstance().hasOperateAuthor(tempMedia.getCategoryId(), tempMedia.getId());
        if (!isOpt) {
            mViewHolder.likedView.setEnabled(false);
            mViewHolder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable,0,0,0);
            mViewHolder.downloadView.setEnabled(false);
            mViewHolder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable,0,0,0);
            mViewHolder.favoriteView.setEnabled(false);
            mViewHolder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable,0,0,0);
        }

        return view;
    }

    /**
     * Types 0, 1 and 2 set every button and count label explicitly. Any other type changes
     * nothing, so a recycled row keeps the visibility from its previous use.
     */
    private void switchView(StoryViewHolder mViewHolder, int type) {
        //0:音频、1视频、2,文字
        switch (type) {
            case 0:
                mViewHolder.downloadView.setVisibility(View.VISIBLE);
                mViewHolder.favoriteView.setVisibility(View.VISIBLE);
                mViewHolder.likedView.setVisibility(View.VISIBLE);
                mViewHolder.listeningView.setVisibility(View.VISIBLE);
                mViewHolder.videoingView.setVisibility(View.GONE);
                mViewHolder.readingView.setVisibility(View.GONE);
                break;
            case 1:
                mViewHolder.videoingView.setVisibility(View.GONE);
                mViewHolder.listeningView.setVisibility(View.GONE);
                mViewHolder.downloadView.setVisibility(View.VISIBLE);
                mViewHolder.favoriteView.setVisibility(View.VISIBLE);
                mViewHolder.likedView.setVisibility(View.VISIBLE);
                mViewHolder.readingView.setVisibility(View.GONE);
                break;
            // Text items show only the reading count and no like, favorite or download buttons.
            case 2:
                mViewHolder.videoingView.setVisibility(View.GONE);
                mViewHolder.listeningView.setVisibility(View.GONE);
                mViewHolder.downloadView.setVisibility(View.GONE);
                mViewHolder.favoriteView.setVisibility(View.GONE);
                mViewHolder.likedView.setVisibility(View.GONE);
                mViewHolder.readingView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Every view routed here must carry tag_position. A missing tag makes the Integer unboxing
        // throw.
        int position = (Integer) view.getTag(R.id.tag_position);
        final MediaDTO item = mStory.get(position);
        // Each branch forwards the story to the matching ClickDeal method. With no listener set,
        // the click is silently ignored.
        if(view.getId() == R.id.start_play) {//播放按钮
            if(clickDeal != null){
                clickDeal.onPlayClickListener(item);
            }
        } else if (view.getId() == R.id.liked) {//点赞按钮
            if (clickDeal != null) {
                clickDeal.onPraiseClickListener(item);
            }

        } else if (view.getId() == R.id.favorite) {
            if (clickDeal != null){
                clickDeal.onCollectClickListener(item);
            }
        } else if (view.getId() == R.id.download) {
            if(clickDeal != null){
                clickDeal.onDowloadClickListener(item);
            }
        } else if (view.getId() == R.id.picture) {
            if(clickDeal != null){
                clickDeal.showBigPhotoClickListener(item);
            }
        } else if (view.getId() == R.id.ssfil_layout) {//列表点击事件,解密处理
            boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(item.getCategoryId());
            // For an auth-restricted category, a logged-in user only gets a "no authority" toast,
            // while a logged-out user is sent to the login screen; itemClick is not called in
            // either case.
            if (isAuthStatus) {
                if (ILoginService.getIntance().isUserLogin()) {
                    Toast toast = Toast.makeText(mContext, R.string.no_authority_look, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            } else {
                // categoryDecryption runs the decryption check for the item's category; onOk then
                // opens the item through itemClick, while onError does nothing, so the row simply
                // stays closed.
                CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext, item.getCategoryId(), new DecryptionCallBack() {
                    @Override
                    public void onOk() {
                        if(clickDeal != null){
                            clickDeal.itemClick(item);
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }
    }

    /**
     * Can be set or replaced at any time; onClick reads the field on each click, so later clicks
     * use the new listener.
     */
    public void setClickDeal(ClickDeal clickDeal) {
        this.clickDeal = clickDeal;
    }

    /**
     * 页面点击事件处理接口
     *
     */
    public interface ClickDeal{
        public void onPlayClickListener(MediaDTO item);
        public void onPraiseClickListener(MediaDTO item);
        public void onCollectClickListener(MediaDTO item);
        public void onDowloadClickListener(MediaDTO item);
        public void showBigPhotoClickListener(MediaDTO item);
        public void itemClick(MediaDTO item);
    }
    /**
     * Caches a row's child views so getMainView avoids repeated findViewById calls; it lives in
     * the row view's tag.
     */
    private static class StoryViewHolder {
        private MyImageView pictureView;//左侧图像
        private TextView titleView;// 标题
        private TextView timeView;// 时间
        private TextView authorView;//作者
        private TextView likedView;
        private TextView favoriteView;
        private TextView downloadView;
        private TextView listeningView;
        private TextView videoingView;
        private TextView readingView;
        private LinearLayout layout;
        private ImageView lock_unlock_status; //加密状态
        private TextView tvPrice;
        private LinearLayout buyLayout;
        private ImageView tvPriceImg; // 锁的图标狀態

        /**
         * Looks up each child by id once when a row is inflated; the casts assume the layout's
         * views have these exact types.
         */
        public static StoryViewHolder findAndCacheViews(View view) {
            StoryViewHolder viewHolder = new StoryViewHolder();
            viewHolder.pictureView = (MyImageView)view.findViewById(R.id.ssfil_imageview);
            viewHolder.titleView = (TextView)view.findViewById(R.id.title);
            viewHolder.timeView = (TextView)view.findViewById(R.id.time);
            viewHolder.authorView = (TextView)view.findViewById(R.id.author);
            viewHolder.likedView = (TextView)view.findViewById(R.id.liked);
            viewHolder.favoriteView = (TextView)view.findViewById(R.id.favorite);
            viewHolder.downloadView = (TextView)view.findViewById(R.id.download);
            viewHolder.listeningView = (TextView)view.findViewById(R.id.listening);
            viewHolder.videoingView = (TextView)view.findViewById(R.id.videoing);
            viewHolder.readingView = (TextView)view.findViewById(R.id.reading);
            viewHolder.layout = (LinearLayout)view.findViewById(R.id.ssfil_layout);
            viewHolder.lock_unlock_status = (ImageView)view.findViewById(R.id.lock_unlock_status);
            viewHolder.tvPrice = (TextView)view.findViewById(R.id.tv_price);
            viewHolder.buyLayout = (LinearLayout)view.findViewById(R.id.ll_buy);
            viewHolder.tvPriceImg = (ImageView)view.findViewById(R.id.tv_price_img);
            return viewHolder;
        }
    }
}
