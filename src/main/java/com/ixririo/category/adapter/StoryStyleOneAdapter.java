/*
 * Fills the rows of a story list that can open with a carousel, one story from mStory per row,
 * using the style-one item layout, with no click handling. getMainView reuses or inflates a row,
 * then shows the title, trimmed author, publish time and a cover thumbnail. It sets the lock
 * icon's state from CategoryEncryptedDialog, falling back to CategoryAuthManage, and the price or
 * lock image from PayManager. The row count adds one for the carousel only when both lists have
 * entries.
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

public class StoryStyleOneAdapter extends CarouselBaseAdapter{
     
	private Context mContext;

	/**
	 * Stories shown as rows, indexed directly by the position given to getMainView.
	 */
	private List<MediaDTO> mStory;
	
	/**
	 * Width and height requested for each cover thumbnail.
	 */
	private final static int ICON_SIZE=160;
	
	private LayoutInflater inflater;
	
	/**
	 * Carousel entries; also passed to the base adapter, and used here only to decide whether a
	 * carousel row is counted.
	 */
	private List<CarouselData> mTurns;
	
	
	public StoryStyleOneAdapter(Context context, List<MediaDTO> story, List<CarouselData> turns){
		super(turns, context);
		mTurns = turns;
		mContext=context;
		mStory=story;
		inflater=LayoutInflater.from(mContext);
	}
	
	@Override
	public boolean showTurnADs() {
	    return mTurns != null && mTurns.size() > 0 && mStory != null && mStory.size() > 0;
	}

	@Override
	public int getCount() {
		// 3 stories with any carousel entries give 4 rows; with no carousel entries, or with no
		// stories, the carousel row is not added.
		int count = mStory.size();
		if (showTurnADs()) {
			count++; //轮播广告做为第一个项显示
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

	@Override
	protected View getMainView(int position, View convertView) {
	  View rltView = convertView;
      StoryViewHolder holder;
        
        // Recycled views are expected to carry, as their plain tag, the holder set at inflation.
        if (rltView == null) {
            rltView = inflater.inflate(R.layout.storystyleoneitemlayout, null);
        	holder = StoryViewHolder.findAndCacheViews(rltView);
        	rltView.setTag(holder);
        } else {
        	 holder = (StoryViewHolder) rltView.getTag();
        }

       
        MediaDTO story = mStory.get(position);

        holder.titleView.setText(story.getName());
      // An empty nickname makes the author view INVISIBLE, keeping its space, rather than GONE.
      if(TextUtils.isEmpty(story.getCreatorNickName())){
        holder.authorView.setVisibility(View.INVISIBLE);
      }else{
        holder.authorView.setText(story.getCreatorNickName().trim());
        holder.authorView.setVisibility(View.VISIBLE);
      }
        // The age region is hidden for every row in this style.
        holder.ageRegionView.setVisibility(View.GONE);
        holder.uploadTimeView.setText(story.getPublishTimeStr());
        
        String photoUri = null;
        // The picture view also gets the row index and the story's media type.
        holder.pictureView.setTag(R.id.tag_position, position);
        holder.pictureView.setMediatType(story.getMediaType());
        String url = story.getCoverUrl();
        // Without a cover URL the default picture is set directly, and no thumbnail request is
        // made.
        if (!TextUtils.isEmpty(url)) {
	        photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE, 
	                FileServicerType.mvpPic);
	        
	        PhotoManager.getInstance().loadPhoto(holder.pictureView, photoUri, 
	                PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
        } else {
              holder.pictureView.setImageResource(R.drawable.default_picture);
        }

        holder.titleView.setTag(R.id.tag_position, position);
        
        
        
        // A lock status shows the icon enabled and an open status shows it disabled. Any other
        // status hides the icon, unless CategoryAuthManage reports the category authorised, which
        // shows it enabled.
        CategoryEncryptedDialog.CategoryEncryptedStatus encStatusRight = 
                CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(
                        story.getCategoryId());
        if (encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.lock) {
        	holder.lock_unlock_status.setVisibility(View.VISIBLE);
        	holder.lock_unlock_status.setEnabled(true);
            
        } else if (encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.open) {
        	holder.lock_unlock_status.setVisibility(View.VISIBLE);
        	holder.lock_unlock_status.setEnabled(false);
        } else {
        	holder.lock_unlock_status.setVisibility(View.GONE);
            
            boolean isAuthStatus = CategoryAuthManage.getInstance(mContext)
                                        .getCategoryAuthStatus(story.getCategoryId());
            if (isAuthStatus) {
            	holder.lock_unlock_status.setVisibility(View.VISIBLE);
            	holder.lock_unlock_status.setEnabled(true);
            } else {
            	holder.lock_unlock_status.setVisibility(View.GONE);
            }
        }
        
        String buyInfo = PayManager.getInstance().
        		getStoryBuyInfo(story.getCategoryId(), story.getId());
        // Buy info "-1" shows the lock image, "-2" the unlock image, and other non-empty values
        // show as price text. Empty buy info makes the whole buy layout INVISIBLE.
        if (!TextUtils.isEmpty(buyInfo)) {
        	holder.buyLayout.setVisibility(View.VISIBLE);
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
        
        return rltView;

	}
	
	/**
	 * Caches the row's child views once per inflated row; pictureView is held as a MyImageView so
	 * it can take the media type.
	 */
	private static class StoryViewHolder {
        private MyImageView pictureView;
        private TextView titleView;
        private TextView authorView;
        private TextView ageRegionView;
        private TextView uploadTimeView;
        private ImageView lock_unlock_status;
        private TextView tvPrice;
        private LinearLayout buyLayout;
        private ImageView tvPriceImg;
        

        public static StoryViewHolder findAndCacheViews(View view) {
        	StoryViewHolder viewCache = new StoryViewHolder();

            viewCache.pictureView = (MyImageView) view.findViewById(R.id.picture);
            viewCache.titleView = (TextView) view.findViewById(R.id.title);
            viewCache.authorView = (TextView) view.findViewById(R.id.author);
            viewCache.ageRegionView = (TextView) view.findViewById(R.id.age_region);
            viewCache.uploadTimeView = (TextView) view.findViewById(R.id.upload_time);
            viewCache.lock_unlock_status = (ImageView) view.findViewById(R.id.lock_unlock_status);
            viewCache.tvPrice = (TextView)view.findViewById(R.id.tv_price);
            viewCache.buyLayout = (LinearLayout)view.findViewById(R.id.ll_buy);
            viewCache.tvPriceImg = (ImageView)view.findViewById(R.id.tv_price_img);
            
            return viewCache;
        }
    }



}
