/*
 * Binds a list of MediaDTO stories to rows of a carousel-backed list, and reports one extra item
 * when both the carousel data and the story list are non-empty. For each row, getMainView reuses
 * or inflates a view holder and fills in the title, counts, author and thumbnail. It then sets the
 * like, favorite and download buttons from the category's authorization and encryption status, and
 * afterwards from PayManager's buy info and operate permission, so a later check can override an
 * earlier one. Every clickable child carries its row position under R.id.tag_position, and onClick
 * reads that position back to pass the matching MediaDTO to the ClickDeal set through
 * setClickDeal.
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
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.ThemeUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.MyImageView;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * 
 * 故事列表的适配器
 * 
 */
public class StoryStyleTwoAdapter extends CarouselBaseAdapter implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Carousel items, also handed to the superclass; here it is only read to decide whether the
     * extra carousel item is counted.
     */
    private List<CarouselData> mTurns;
    /**
     * Story rows; getMainView and onClick use a view's position directly as an index into this
     * list.
     */
    private List<MediaDTO> mStory;
    /**
     * Used as both the width and the height of the requested cover thumbnail, so every cover is
     * fetched as a 160 by 160 image.
     */
    private static final int ICON_SIZE = 160; // 图标显示的大小
    /**
     * Null until setClickDeal is called; onClick checks it on every click, so clicks before
     * registration are dropped.
     */
    private ClickDeal clickDeal;
    /**
     * Asked in getMainView whether a story is already downloaded or downloading; it is needed for
     * audio or video rows that have a media URL in the unlocked path.
     */
    private DownloadDataObserver downLoadData; //下载观察者
    /**
     * When this is 1, any buy info other than "-1" shows the unlock image instead of a price; the
     * four-argument constructor leaves it at 0.
     */
    private int comeFromPaySpecial;
    /**
     * 
     * @param context 上下文
     * @param story   故事列表数据
     * @param turns   轮播列表数据
     */
    public StoryStyleTwoAdapter(Context context, List<MediaDTO> story, List<CarouselData> turns,DownloadDataObserver downLoadData) {
        // Both constructors keep the same references the caller passed, so later changes to those
        // lists show up after the adapter is notified.
        super(turns, context);
        mContext = context;
        mTurns = turns;
        mStory = story;
        this.downLoadData = downLoadData;
        inflater = LayoutInflater.from(mContext);
    }
    
    /**
     * Same as the four-argument constructor, and also records the pay-special flag used in
     * getMainView's price branch.
     */
    public StoryStyleTwoAdapter(Context context, List<MediaDTO> story, List<CarouselData> turns,DownloadDataObserver downLoadData, int comeFromPaySpecial) {
        super(turns, context);
        mContext = context;
        mTurns = turns;
        mStory = story;
        this.comeFromPaySpecial = comeFromPaySpecial;
        this.downLoadData = downLoadData;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public boolean showTurnADs() {
        // Requires stories as well as carousel items, so a carousel with no stories adds no extra
        // item.
        return mTurns != null &&  mTurns.size() > 0 && mStory != null && mStory.size() > 0;
    }
    
    @Override
    public int getCount() {
        // For example, 5 stories with 3 carousel items give 6, and 5 stories with an empty
        // carousel give 5. mStory must not be null here, because the size is read before any null
        // check.
        int count = mStory.size()+ (showTurnADs()?1:0);
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item object; rows are reached through mStory by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected View getMainView(int position, View convertView) {
        // Uses the view holder pattern: the holder is stored as the view's plain tag, while the
        // row position goes under the keyed tag R.id.tag_position, so the two never overwrite each
        // other.
        StoryViewHolder storyViewHolder = null;  
        
        if (null == convertView) {
        	
            convertView = inflater.inflate(R.layout.storystyletwoitemlayout, null);  
            storyViewHolder = StoryViewHolder.findAndCacheViews(convertView);  
            convertView.setTag(storyViewHolder);  
            
        } else {
        	
            storyViewHolder = (StoryViewHolder)convertView.getTag();  
            
        }
        // A recycled view that carries no StoryViewHolder as its tag is replaced with a freshly
        // inflated row, so the code below never works on a null holder.
        if(null == storyViewHolder){
        	
            convertView = inflater.inflate(R.layout.storystyletwoitemlayout, null);  
            storyViewHolder = StoryViewHolder.findAndCacheViews(convertView);  
            convertView.setTag(storyViewHolder);  
            
        }
        MediaDTO story = mStory.get(position);
        // Sets visibility before any text is set; a media type outside the three switch cases
        // leaves the recycled view's visibility unchanged.
        switchView(storyViewHolder, story.getMediaType());
        storyViewHolder.titleView.setText(story.getName());
        storyViewHolder.likedView.setText(story.getLikeStr());
        storyViewHolder.favoriteView.setText(story.getCollectStr());
        if (TextUtils.isEmpty(story.getCreatorNickName())) {
        	storyViewHolder.authorView.setVisibility(View.INVISIBLE);
        } else {
        	storyViewHolder.authorView.setVisibility(View.VISIBLE);
        	storyViewHolder.authorView.setText(story.getCreatorNickName());
        }
        // The download button only gets its position, listener and label for audio and video; text
        // rows hide it in switchView.
        if(story.getMediaType() == StoryUtil.MediaType.audio.value() || story.getMediaType() == StoryUtil.MediaType.video.value()){
        	storyViewHolder.downloadView.setTag(R.id.tag_position, position);
        	storyViewHolder.downloadView.setOnClickListener(this);
        	storyViewHolder.downloadView.setText(story.getDowloadStr());
        }
        // The same listen count string goes into whichever of the three counter views switchView
        // left visible.
        if(story.getMediaType() == StoryUtil.MediaType.audio.value()){
        	storyViewHolder.listeningView.setText(story.getListenStr());
        } else if(story.getMediaType() == StoryUtil.MediaType.video.value()){
        	storyViewHolder.videoingView.setText(story.getListenStr());
        } else if(story.getMediaType() == StoryUtil.MediaType.text.value()){
        	storyViewHolder.readingView.setText(story.getListenStr());
        }
        storyViewHolder.pictureView.setMediatType(story.getMediaType());
        storyViewHolder.pictureView.setTag(R.id.tag_position, position);
        storyViewHolder.pictureView.setOnClickListener(this);
        String url = story.getCoverUrl();

        // Requests a square thumbnail of the cover URL at ICON_SIZE on each side, which
        // PhotoManager then loads into the picture view.
        String photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);

        PhotoManager.getInstance().loadPhoto(storyViewHolder.pictureView, photoUri,
                PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
        storyViewHolder.startPlayView.setTag(R.id.tag_position, position);
        storyViewHolder.titleView.setTag(R.id.tag_position, position);
        storyViewHolder.likedView.setTag(R.id.tag_position, position);
        storyViewHolder.favoriteView.setTag(R.id.tag_position, position);
        storyViewHolder.likedView.setOnClickListener(this);
        storyViewHolder.favoriteView.setOnClickListener(this);
        storyViewHolder.startPlayView.setOnClickListener(this);
        // The row itself also listens for clicks, but onClick only fires a callback for the five
        // child ids it checks.
        convertView.setTag(R.id.tag_position, position);
        convertView.setOnClickListener(this);
        
        /***** 分类授权,秘钥 *******/
        
    	boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(story.getCategoryId());
    	// Both lookups use the story's category id; together they choose between the normal button
    	// states below and the fully disabled state.
    	CategoryEncryptedDialog.CategoryEncryptedStatus encStatusRight = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(story.getCategoryId());
    	
    	// The buttons reflect the story's own state only when the category is not locked and no
    	// category authorization is recorded. Otherwise, for example when the category is locked,
    	// like, favorite and download are all disabled.
    	if(encStatusRight != CategoryEncryptedDialog.CategoryEncryptedStatus.lock && isAuthStatus == false){
    		
		    if (story.isHasPraised()) {
		    	storyViewHolder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
		    	storyViewHolder.likedView.setEnabled(false);
		    } else {
		        int likeIconResid = ThemeUtil.getInstance().getDrawableResId(mContext, "icon_like");
		        storyViewHolder.likedView.setCompoundDrawablesWithIntrinsicBounds(likeIconResid, 0, 0, 0);
		        storyViewHolder.likedView.setEnabled(true);
		    }
		    if (story.isHasCollected()) {
		    	storyViewHolder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
		    	storyViewHolder.favoriteView.setEnabled(false);
		    } else {
		        int collectIconResid = ThemeUtil.getInstance().getDrawableResId(mContext, "icon_favorite_enable");
		        storyViewHolder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(collectIconResid, 0, 0, 0);
		        storyViewHolder.favoriteView.setEnabled(true);
		    }
		
		    /*下载功能*/
		    if ((story.getMediaType() == StoryUtil.MediaType.audio.value() || story.getMediaType() == StoryUtil.MediaType.video.value())
		            && story != null && !TextUtils.isEmpty(story.getMediaUrl())) {
		    	boolean isDownLoading = downLoadData.isDownLoad(story.getId()); //判断是否为下载
		    	if(isDownLoading){
		    		storyViewHolder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
		    		storyViewHolder.downloadView.setEnabled(false);
		    	}else{
		    		int downloadIconResid = ThemeUtil.getInstance().getDrawableResId(mContext, "icon_download_enable");
		    		storyViewHolder.downloadView.setCompoundDrawablesWithIntrinsicBounds(downloadIconResid, 0, 0, 0);
		    		storyViewHolder.downloadView.setEnabled(true);
		    	}
		    }
	    	
	    } else{
	    	
	    	storyViewHolder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
	    	storyViewHolder.likedView.setEnabled(false);
	    	
	    	storyViewHolder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
	    	storyViewHolder.favoriteView.setEnabled(false);
	    	
	    	storyViewHolder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
	    	storyViewHolder.downloadView.setEnabled(false);
	    	
	    }
	    
    	// The enabled flag is what tells a locked category (enabled) apart from an open one
    	// (disabled) on the same visible lock icon.
    	if(encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.lock){
    		
		    storyViewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
		    storyViewHolder.lock_unlock_status.setEnabled(true);
		    
    	} else if( encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.open ){
    		
		    storyViewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
		    storyViewHolder.lock_unlock_status.setEnabled(false);
		    
    	} else{
    		
   		    // For any other encryption status, the icon is shown as enabled only when the category
   		    // is authorized, and hidden otherwise.
   		    storyViewHolder.lock_unlock_status.setVisibility(View.GONE);
   		    
    		if(isAuthStatus){
    			
    			storyViewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
    			storyViewHolder.lock_unlock_status.setEnabled(true);
    			
    		}else{
    			
    			storyViewHolder.lock_unlock_status.setVisibility(View.GONE);
    			
    		}
    		
    	}    
    	
		// An empty result hides the buy area but keeps its space (INVISIBLE). "-1" shows the lock
		// image, "-2" or the pay-special flag shows the unlock image, and any other string is
		// shown as the price text. Because "-1" is tested first, the pay-special flag cannot turn
		// a locked item into an unlocked one.
		String buyInfoForstory = PayManager.getInstance().getStoryBuyInfo(story.getCategoryId(), story.getId());
		if (!TextUtils.isEmpty(buyInfoForstory)) {
			storyViewHolder.buyLayout.setVisibility(View.VISIBLE);
			if (buyInfoForstory.equals("-1")) {
				
				storyViewHolder.tvPrice.setVisibility(View.GONE);
				storyViewHolder.tvPriceImg.setVisibility(View.VISIBLE);
				storyViewHolder.tvPriceImg.setImageResource(R.drawable.lock_category);
				
			} else if (buyInfoForstory.equals("-2") || comeFromPaySpecial==1) {
				
				storyViewHolder.tvPrice.setVisibility(View.GONE);
				storyViewHolder.tvPriceImg.setVisibility(View.VISIBLE);
				storyViewHolder.tvPriceImg.setImageResource(R.drawable.unlock_category);
			} else {
				
				storyViewHolder.tvPrice.setVisibility(View.VISIBLE);
				storyViewHolder.tvPriceImg.setVisibility(View.GONE);
				storyViewHolder.tvPrice.setText(buyInfoForstory);
				
			}
		} else {
			storyViewHolder.buyLayout.setVisibility(View.INVISIBLE);
		}
        // Runs last, so missing operate permission disables like, download and favorite even when
        // the earlier checks enabled them.
        boolean hasOperateAuthor = PayManager.getInstance().hasOperateAuthor(story.getCategoryId(), story.getId());
        if (!hasOperateAuthor) {
        	storyViewHolder.likedView.setEnabled(false);
        	storyViewHolder.likedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked_disable, 0, 0, 0);
        	storyViewHolder.downloadView.setEnabled(false);
        	storyViewHolder.downloadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_disable, 0, 0, 0);
        	storyViewHolder.favoriteView.setEnabled(false);
        	storyViewHolder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_disable, 0, 0, 0);
        } 
        
        return convertView;  
    }


    /**
     * The case labels follow the inline comments audio, video and text. Audio and video show their
     * own counter and all three action buttons. Text shows only its reading counter and hides the
     * action buttons.
     */
    private void switchView(StoryViewHolder StoryViewHolder, int mediatype) {
        switch (mediatype) {
            //音频
            case 0:
                StoryViewHolder.listeningView.setVisibility(View.VISIBLE);
                StoryViewHolder.readingView.setVisibility(View.GONE);
                StoryViewHolder.videoingView.setVisibility(View.GONE);
                StoryViewHolder.downloadView.setVisibility(View.VISIBLE);
                StoryViewHolder.favoriteView.setVisibility(View.VISIBLE);
                StoryViewHolder.likedView.setVisibility(View.VISIBLE);
                break;
            //视频
            case 1:
            	StoryViewHolder.videoingView.setVisibility(View.VISIBLE);
            	StoryViewHolder.readingView.setVisibility(View.GONE);
            	StoryViewHolder.listeningView.setVisibility(View.GONE);
                StoryViewHolder.downloadView.setVisibility(View.VISIBLE);
                StoryViewHolder.favoriteView.setVisibility(View.VISIBLE);
                StoryViewHolder.likedView.setVisibility(View.VISIBLE);
                break;
            //文本
            case 2:
            	StoryViewHolder.listeningView.setVisibility(View.GONE);
                StoryViewHolder.readingView.setVisibility(View.VISIBLE);
                StoryViewHolder.videoingView.setVisibility(View.GONE);
                StoryViewHolder.downloadView.setVisibility(View.GONE);
                StoryViewHolder.favoriteView.setVisibility(View.GONE);
                StoryViewHolder.likedView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Holds the child views of one storystyletwoitemlayout row, so that getMainView does not call
     * findViewById each time a recycled view is bound.
     */
    private static class StoryViewHolder {  
    	// 播放按钮控件
    	private View startPlayView;  
    	// 图片
    	private MyImageView pictureView;  
        // 标题
        private TextView titleView;
        // 作者
        private TextView authorView; 
        // 点赞
        private TextView likedView;
        // 收藏
        private TextView favoriteView;
        // 下载
        private TextView downloadView;
        // 听过
        private TextView listeningView;
        // 读过
        private TextView readingView;
        // 看过 
        private TextView videoingView;
        // 故事的上锁,解锁状态
        private ImageView lock_unlock_status;
        //价格
        private TextView tvPrice;
        /**价格商品布局*/
        private LinearLayout buyLayout;

        /**
         * Image shown in place of the price text for the lock and unlock cases.
         */
        private ImageView tvPriceImg;

        /**
         * Looks up each child once by id; a view that lacks one of these ids leaves that field
         * null, and a child of a different type fails its cast.
         */
        public static StoryViewHolder findAndCacheViews(View view) {  
        	StoryViewHolder storyViewHolder = new StoryViewHolder();  
        	
        	storyViewHolder.startPlayView = view.findViewById(R.id.start_play);
        	storyViewHolder.pictureView = (MyImageView) view.findViewById(R.id.picture);
        	storyViewHolder.titleView = (TextView) view.findViewById(R.id.title);
        	storyViewHolder.authorView = (TextView) view.findViewById(R.id.author);
        	storyViewHolder.likedView = (TextView) view.findViewById(R.id.liked);
        	storyViewHolder.favoriteView = (TextView) view.findViewById(R.id.favorite);
        	storyViewHolder.downloadView = (TextView) view.findViewById(R.id.download);
        	storyViewHolder.listeningView = (TextView) view.findViewById(R.id.listening);
        	storyViewHolder.readingView = (TextView) view.findViewById(R.id.reading);
        	storyViewHolder.videoingView = (TextView) view.findViewById(R.id.videoing);
        	storyViewHolder.lock_unlock_status = (ImageView) view.findViewById(R.id.lock_unlock_status);
        	storyViewHolder.tvPrice=(TextView)view.findViewById(R.id.tv_price);
        	storyViewHolder.buyLayout=(LinearLayout)view.findViewById(R.id.ll_buy);
        	storyViewHolder.tvPriceImg=(ImageView)view.findViewById(R.id.tv_price_img);
        	  
        	return storyViewHolder;  
        }  
    }
 
	@Override
	public void onClick(View v) {
		// Every view registered with this listener must carry an Integer under R.id.tag_position,
		// otherwise the unboxing fails. The story is looked up before the view id is checked, so
		// the position must still be valid in mStory at click time.
		int position = (Integer) v.getTag(R.id.tag_position);
		MediaDTO story = mStory.get(position);
		// Each of the five child ids maps to one ClickDeal callback; any other id, such as the row
		// view's, falls through without a call.
		if(v.getId() == R.id.start_play){
			if(clickDeal != null){
				 clickDeal.onPlayClickListener(story);
			}
		} else if(v.getId() == R.id.liked){
			if(clickDeal != null){
				 clickDeal.onPraiseClickListener(story);
			}
		} else if(v.getId() == R.id.favorite){
			if(clickDeal != null){
				clickDeal.onCollectClickListener(story);
			}
		} else if(v.getId() == R.id.download){
			if(clickDeal != null){
				clickDeal.onDowloadClickListener(story);
			}
		} else if(v.getId() == R.id.picture ){
			if(clickDeal != null){
				clickDeal.showBigPhotoClickListener(story);
			}
		}
		
	}
	
	/**
	 * Callbacks for the picture, play, like, favorite and download clicks, each given the MediaDTO
	 * of the clicked row.
	 */
	public interface ClickDeal{
		
		public void showBigPhotoClickListener(MediaDTO story);
		
		public void onPlayClickListener(MediaDTO story);
		
		public void onPraiseClickListener(MediaDTO story);
		
		public void onCollectClickListener(MediaDTO story);
		
		public void onDowloadClickListener(MediaDTO story);
		
    }

	/**
	 * Can be called at any time, because onClick reads the field on each click; passing null turns
	 * the callbacks off.
	 */
	public void setClickDeal(ClickDeal clickDeal) {
		this.clickDeal = clickDeal;
	}

}
