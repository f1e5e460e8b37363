/*
 * Adapter that fills a list with three kinds of rows: a row counted for carousel data, one
 * color-card grid holding every category, and one row per recommended story. When there are
 * categories but no recommendations, it shows three placeholder rows instead. Tapping a category
 * or a story first checks its auth status: a restricted item shows a toast to logged-in users and
 * sends everyone else to login. Any other item goes through the decryption dialog, then opens a
 * category screen or, through PayManager, a player chosen by media type. The constructor builds
 * the card data from the category list, and refreshCategorys rebuilds it after that list changes.
 */
package com.ixririo.category.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.component.getImpl.ImplerControl;
import com.ixririo.category.activity.CategoryStoryActivity;
import com.ixririo.category.activity.SecondCategoryActivity;
import com.ixririo.category.view.carousel.CarouselBaseAdapter;
import com.ixririo.category.view.carousel.CarouselData;
import com.ixririo.category.view.colorcard.ColorCardData;
import com.ixririo.category.view.colorcard.ColorCardView;
import com.ixririo.publiccomponent.db.CategoryStorysDBService;
import com.ixririo.publiccomponent.entity.MediaCategoryDTO;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.entity.RecommendStoryDTO;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.rightsmanage.CategoryAuthManage;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.pelmedor.audioplayinterface.constants.MVPAudioPlayConstants;
import com.pelmedor.audioplayinterface.interfaces.IAudioPlayControl;
import com.pelmedor.audioplayinterface.interfaces.IStartAudioPlay;
import com.pelmedor.commonlib.R;
import com.pelmedor.imagetextshowinterface.constants.MVPImageTextShowConstants;
import com.pelmedor.imagetextshowinterface.interfaces.IImageTextShow;
import com.pelmedor.videoplayinterface.constants.MVPVideoPlayConstants;
import com.pelmedor.videoplayinterface.constants.VideoPlayMode;
import com.pelmedor.videoplayinterface.interfaces.IStartVideoPlayActivity;
import com.pelmedor.videoplayinterface.interfaces.IVideoPlayControl;

import java.util.ArrayList;
import java.util.List;

public class CategoryStyleSixAdapter extends CarouselBaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	/**
	 * Single category row, inflated once and handed back for every call, whatever convertView is
	 * passed in.
	 */
	private View categoryView;
	private ColorCardView cardView;
	/**
	 * The three lists are held by reference, so the refresh methods re-read whatever the caller
	 * has put into these same list objects.
	 */
	private List<MediaCategoryDTO> mCategorys;
	private List<RecommendStoryDTO> mRemmends;
	private List<CarouselData> mTurns;
	private Activity mContext;
	private List<ColorCardData> colorDatas;// 经过处理的分类名称
	private String categoryId;
	/**
	 * Pixel width and height requested in each recommendation thumbnail URL.
	 */
	private static final int ICON_SIZE = 160;
	
	/**
	 * Player interfaces resolved once in the constructor; any may be null, and showPlay checks
	 * before using them.
	 */
	private IAudioPlayControl audioPlayControl;
	private IStartAudioPlay startAudioPlay;
	private IVideoPlayControl videoPlayControl;
	private IStartVideoPlayActivity startVideoPlayActivity;
	private IImageTextShow imageTextShow;
	
	public CategoryStyleSixAdapter(List<CarouselData> carouselDatas,List<MediaCategoryDTO> mainList,List<RecommendStoryDTO> mRemmends,Activity context,String categoryId) {
		super(carouselDatas,context);
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.mCategorys = mainList;
		this.mRemmends = mRemmends;
		this.mTurns = carouselDatas;
		this.categoryId = categoryId;
		// Each implementation is looked up by module constant and interface name; a missing module
		// leaves the field null rather than failing here.
		imageTextShow = (IImageTextShow) ImplerControl.getInstance().getImpl(MVPImageTextShowConstants.MVPImageTextShow ,"IImageTextShow", null);
		audioPlayControl = (IAudioPlayControl) ImplerControl.getInstance().getImpl(MVPAudioPlayConstants.MVPAudioPlay,"IAudioPlayControl", null);
		startAudioPlay = (IStartAudioPlay) ImplerControl.getInstance().getImpl(MVPAudioPlayConstants.MVPAudioPlay,"IStartAudioPlay", null);
		videoPlayControl = (IVideoPlayControl) ImplerControl.getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay, "IVideoPlayControl" , null);
		startVideoPlayActivity = (IStartVideoPlayActivity) ImplerControl.getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay, "IStartVideoPlayActivity", null);
		// Must run before the first getCategorysView, which hands colorDatas to the card view.
		getColorNames();
	}
	@Override
	protected boolean showTurnADs() {
		// The carousel row counts only when both carousel data and categories are non-empty.
		return mTurns != null && mTurns.size() > 0 && mCategorys!=null&& mCategorys.size()> 0;
	}
	@Override
	public int getCount() {
		// Both lists must be non-null here. For example, 2 carousel items, 5 categories and 0
		// recommendations give 1 + 1 + 3 = 5 rows; with 4 recommendations it is 1 + 1 + 4 = 6;
		// with no categories and no recommendations it is 0.
		int count = 0;
		if(showTurnADs()){
			count++;
		}
		if(mCategorys.size() > 0) {
			count++;
		}
		if(mRemmends.size() > 0){
			count += mRemmends.size();
		} else if(mCategorys.size() > 0) {
			// placeholder rows shown when there are no recommendations
			count += 3;
		}
		return count;
	}
	
	@Override
	public View getMainView(int position, View convertView) {
		View view;
		// With categories, position 0 is the card grid and recommendation index is position - 1,
		// so position 3 shows recommendation 2; without categories, positions map straight to
		// recommendations.
		if (mCategorys.size() > 0) {
			if(position == 0) {
				view = getCategorysView(convertView);
			} else {
				view = getRecommendsView(position-1, convertView);
			}
		} else {
			view = getRecommendsView(position, convertView);
		}
		
		return view;
	}
	
	private View getCategorysView(View convertView) {
		// The listener and data are set only on first inflation; later category changes reach the
		// card view through refreshCategorys.
		if (categoryView == null) {
			categoryView = inflater.inflate(R.layout.categorystyletwoitemcategorylayout, null);
			CategoryViewHolder holder = CategoryViewHolder.findAndCacheViews(categoryView);
			cardView = holder.cardView;
			cardView.setHasExpandFunction(true);
			cardView.setItemClickListener(itemClickListener);

			cardView.setData(colorDatas);
		}

		// three cards per row
		int number = 0;
		if(cardView.getAdapter() != null){
			number = cardView.getAdapter().getCount();
		}
		int height = (int) mContext.getResources().getDimension(R.dimen.colorcarditemheight);
		if(number%3 == 0){
			height = height * (number/3);
		} else {
			height = height * (number/3+1);
		}
		// Padding is added only when there is at least one row, so an empty grid gets height 0.
		if(height>0){
			height = height + (int)mContext.getResources().getDimension(R.dimen.padding_large);
		}

		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		categoryView.setLayoutParams(lp);
		return categoryView;
	}
	
	private View getRecommendsView(int position, View convertView) {
		RecommendViewHolder recommendViewHolder;
		// The holder is stored under the view_story key so it does not clash with the plain
		// position tag set below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.categorystylesixrecomitemlayout, null);
			recommendViewHolder = RecommendViewHolder.findAndCacheViews(convertView);
			convertView.setTag(R.id.view_story,recommendViewHolder);
		}else {
            recommendViewHolder = (RecommendViewHolder) convertView.getTag(R.id.view_story); 
		}
		// A recycled view without a holder under that key, such as the category row, which never
		// gets one, is replaced by a fresh inflation.
		if(recommendViewHolder == null) {
			convertView = inflater.inflate(R.layout.categorystylesixrecomitemlayout, null);
			recommendViewHolder = RecommendViewHolder.findAndCacheViews(convertView);
			convertView.setTag(R.id.view_story,recommendViewHolder);
		}
		
		// Only the first recommendation row shows the description view.
		if(position == 0)
			recommendViewHolder.viewDes.setVisibility(View.VISIBLE);
		else
			recommendViewHolder.viewDes.setVisibility(View.GONE);
		
		// Placeholder mode: the type strip is hidden, the empty image is shown and no click
		// listener is attached.
		if (mRemmends.size() <= 0) {
			recommendViewHolder.cstypeLayout.setVisibility(View.GONE);
			recommendViewHolder.imageView.setImageResource(R.drawable.recommendempty);
		} else{
			// onClick reads this plain tag back as the index into mRemmends.
			convertView.setTag(position);
			convertView.setOnClickListener(this);
			
			RecommendStoryDTO recommendLeft = mRemmends.get(position);
			recommendViewHolder.cstypeLayout.setVisibility(View.VISIBLE);
			// Text stories show no type icon; audio shows the audio icon and every other type
			// shows the video icon.
			if(recommendLeft.getMediaType()== StoryUtil.MediaType.text.value()){
				recommendViewHolder.cstgTypeIcon.setVisibility(View.GONE);
			} else {
				recommendViewHolder.cstgTypeIcon.setVisibility(View.VISIBLE);
				if (recommendLeft.getMediaType() == StoryUtil.MediaType.audio.value()) {
					recommendViewHolder.cstgTypeIcon.setImageResource(R.drawable.categorystoryaudio);
				} else {
					recommendViewHolder.cstgTypeIcon.setImageResource(R.drawable.categorystoryvideo);
				}
			}

			recommendViewHolder.cstgTypeTitle.setText(recommendLeft.getName());
			String photoUri = UrlHelpers.getThumbImageUrl(recommendLeft.getPicTrueUrl(), ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
			PhotoManager.getInstance().loadPhoto(recommendViewHolder.imageView, photoUri, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
			//加锁处理
			CategoryEncryptedDialog.CategoryEncryptedStatus encStatusRight = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(recommendLeft.getCategoryId());
			// A lock status shows the indicator enabled and an open status shows it disabled. Any
			// other status hides it, unless the category's auth status is set, in which case it is
			// shown enabled.
			if(encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.lock){
				recommendViewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
				recommendViewHolder.lock_unlock_status.setEnabled(true);
			} else if(encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.open){
				recommendViewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
				recommendViewHolder.lock_unlock_status.setEnabled(false);
			} else {
				recommendViewHolder.lock_unlock_status.setVisibility(View.GONE);
				boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(recommendLeft.getCategoryId());
				if(isAuthStatus){
					recommendViewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
					recommendViewHolder.lock_unlock_status.setEnabled(true);
				}else{
					recommendViewHolder.lock_unlock_status.setVisibility(View.GONE);
				}
			}
		}
		
		return convertView;
	}
	
	public void refreshCarouselDatas() {
		// Passes the same mTurns list back to the base class, so callers update that list before
		// calling this.
		setCarouselDatas(mTurns);
		notifyDataSetChanged();
	}
	
	public void refreshCategorys() {
		// Rebuilds the card data from the current categories and pushes it to the card view, but
		// only once the grid has been inflated.
		getColorNames();
		if(cardView != null){
			cardView.setData(colorDatas);
		}
		notifyDataSetChanged();
	}
	
	private void getColorNames(){
		// The same list object is cleared and refilled rather than replaced.
		if(colorDatas == null){
			colorDatas = new ArrayList<ColorCardData>();
		} else {
			colorDatas.clear();
		}
		if(mCategorys != null && mCategorys.size() > 0){
			// Cards keep category order, so a card index equals the mCategorys index used in
			// onItemClickListener.
			for(MediaCategoryDTO dto : mCategorys){
				ColorCardData cardData = new ColorCardData();
				cardData.setId(dto.getId());
				cardData.setName(dto.getName());
				colorDatas.add(cardData);
			}
				 
		}
		
	}
	
	private ColorCardView.IItemClickListener itemClickListener = new ColorCardView.IItemClickListener() {
		
		@Override
		public void refresh() {
			// Lets the card view trigger a relayout, so that getCategorysView recomputes the row
			// height from the current card count.
			notifyDataSetChanged();
		}
		
		@Override
		public void onItemClickListener(int pos) {
			final MediaCategoryDTO category = mCategorys.get(pos);
			boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(category.getId());
			// A true auth status blocks entry: a logged-in user gets the no-authority toast,
			// anyone else goes to login, and no decryption is attempted.
			if(isAuthStatus){
				if(ILoginService.getIntance().isUserLogin()){
					Toast.makeText(mContext, R.string.no_authority_look, Toast.LENGTH_SHORT).show();
				}else{
					mContext.startActivity(new Intent(mContext, LoginActivity.class));
				}
				return;
			}else {
				// The dialog calls onOk once the category may be opened. Categories with children
				// open the second-level list; the others open the story list, which also receives
				// this adapter's categoryId. onError does nothing.
				CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext, category.getId(), new CategoryEncryptedDialog.DecryptionCallBack() {

					@Override
					public void onOk() {
						if (category.isHasChild()) {// 有子节点的分类
							SecondCategoryActivity.startActivity(mContext, category.getId(),category.getName());
						} else {
							CategoryStoryActivity.startActivity(mContext,category.getId(),category.getName(),categoryId);
						}
					}

					@Override
					public void onError() {

					}
				});
			}
		}
	};
	@Override
	public void onClick(View arg0) {
		// Clicks are ignored when there are no recommendations, which matches the placeholder rows
		// that never get this listener.
		if(mRemmends.size() > 0){
			// Position tag set in getRecommendsView; it indexes mRemmends directly.
			final int pos = (Integer)arg0.getTag();
			final RecommendStoryDTO dto = mRemmends.get(pos);
			if(dto != null){
				boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(dto.getCategoryId());
				if(isAuthStatus){
					if(ILoginService.getIntance().isUserLogin()){
						Toast.makeText(mContext, R.string.no_authority_look, Toast.LENGTH_SHORT).show();
					}else{
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
					}
					return;
				}else {
					// Same gate as for categories, keyed by the story's category id; on success
					// showPlay takes over.
					CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext, dto.getCategoryId(), new CategoryEncryptedDialog.DecryptionCallBack() {
						
						@Override
						public void onOk() {
							showPlay(dto);
						}
						
						@Override
						public void onError() {
							
						}
					});
				}
			}
		}
	}
	
	public void showPlay(final RecommendStoryDTO dto){
		// PayManager decides whether playback may go ahead; sucess then dispatches on media type
		// 0, 1 or 2, and any other type gets a not-supported toast.
		PayManager.getInstance().storyPlayDeal(mContext, dto.getCategoryId(), dto.getName(), dto.getCoverUrl(), dto.getId(), dto.getMediaType(), new PayManager.PayVerify() {
			
			@Override
			public void sucess() {
				// Audio: the category's stories for the last user id, in default sort order,
				// become the playlist, and this story is set as the current one. The method
				// returns silently when either audio interface is missing.
				if(dto.getMediaType() == 0){
					CategoryStorysDBService dbService = new CategoryStorysDBService(mContext);
					List<MediaDTO> dtos = dbService.queryCategoryStorys(ILoginService.getIntance().getLastUserId(), dto.getCategoryId(), ""+StoryUtil.StorySortID.defaultOrder.value(), dto.getMediaType());
					
					if(audioPlayControl == null || startAudioPlay == null)
						return;
					audioPlayControl.setPlayMedias(dtos);
					audioPlayControl.setCurrentPlayMedia(dto);
					startAudioPlay.startAudioPlayActivity(mContext);
				} else if(dto.getMediaType() == 1){
					CategoryStorysDBService dbService = new CategoryStorysDBService(mContext);
					List<MediaDTO> dtos = dbService.queryCategoryStorys(ILoginService.getIntance().getLastUserId(),dto.getCategoryId(), ""+StoryUtil.StorySortID.defaultOrder.value(),dto.getMediaType());
					
					if(videoPlayControl == null || startVideoPlayActivity == null)
						return;
					videoPlayControl.setPlayMedias(dtos);
					startVideoPlayActivity.startVideoPlayActivity(mContext,dto,VideoPlayMode.COMBINE);
				} else if(dto.getMediaType() == 2){
					if(imageTextShow != null)
						imageTextShow.startImageTextShowActivity(mContext, dto);
				} else {
					Toast.makeText(mContext, R.string.not_support, Toast.LENGTH_SHORT).show();
				}
			}
		}, false);
	}
	/**
	 * Child views are looked up once per inflated recommendation row and reused when the row is
	 * recycled.
	 */
	private static class RecommendViewHolder {
		private View viewDes;
		private TextView cstgTypeTitle;
		private ImageView imageView;
		private ImageView cstgTypeIcon;
		private LinearLayout cstypeLayout;
		private ImageView lock_unlock_status;
		
		private static RecommendViewHolder findAndCacheViews(View view) {
			RecommendViewHolder holder = new RecommendViewHolder();
			holder.viewDes = view.findViewById(R.id.csswil_des);
			holder.cstgTypeTitle = (TextView)view.findViewById(R.id.csswil_storytype_des);
			holder.imageView = (ImageView) view.findViewById(R.id.csswil_imageview); 
			holder.cstgTypeIcon = (ImageView)view.findViewById(R.id.csswil_storytype_icon);
			holder.cstypeLayout = (LinearLayout)view.findViewById(R.id.csswil_storytype);
			holder.lock_unlock_status = (ImageView) view.findViewById(R.id.lock_unlock_status);
			return holder;
		}
		
	}
	
	/**
	 * Holds the card view found in the category row when it is first inflated.
	 */
	private static class CategoryViewHolder{
        public ColorCardView cardView;
        private static CategoryViewHolder findAndCacheViews(View view) {
        	CategoryViewHolder holder = new CategoryViewHolder();
        	holder.cardView = (ColorCardView) view.findViewById(R.id.cstc_colorcardview);
            return holder;
        }
	}
}
