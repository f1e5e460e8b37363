/*
 * Builds the rows of a category screen list on top of a carousel base adapter: an optional
 * carousel, one colour-card grid of categories, then recommended stories laid out two per row. The
 * adapter keeps the caller's carousel, category and recommendation lists by reference, so callers
 * change those lists and then call refreshCarouselDatas or refreshCategorys. Tapping a category
 * card opens either a sub-category screen or a story list. Tapping a story cell first passes an
 * authorisation check, then a decryption dialog, then a pay check, and only then hands the story
 * to an audio, video or image-text player obtained through ImplerControl.
 */
package com.ixririo.category.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import com.ixririo.publiccomponent.pay.control.PayManager.PayVerify;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.photoload.PhotoManager.DefaultPhotoType;
import com.ixririo.publiccomponent.photoload.PhotoManager.PhotoShapeType;
import com.ixririo.publiccomponent.rightsmanage.CategoryAuthManage;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog.CategoryEncryptedStatus;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog.DecryptionCallBack;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.StoryUtil.MediaType;
import com.ixririo.publiccomponent.util.StoryUtil.StorySortID;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.MyImageView;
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

/**
 * 类别样式二的适配器
 */
public class CategoryStyleTwoAdapter extends CarouselBaseAdapter implements OnClickListener {
	private LayoutInflater inflater;
	/**
	 * Source of the colour cards. Its order must match colorDatas, because card click positions
	 * index straight into this list.
	 */
	private List<MediaCategoryDTO> mCategorys;
	/**
	 * Recommended stories, shown two per row. Each cell's view tag holds that story's index in
	 * this list.
	 */
	private List<RecommendStoryDTO> mRemmends;
	/**
	 * The single category row view. It is inflated once and returned for every category row
	 * request, whatever convertView is passed.
	 */
	private View categoryView;
	private Activity mContext;
	private List<CarouselData> mTurns;
	/**
	 * Requested width and height for the cover thumbnail URLs built in getRecommendsView.
	 */
	private static final int ICON_SIZE = 160;
	private ColorCardView cardView;
	/**
	 * Parent category id passed on to the story list screen when a leaf category is opened.
	 */
	private String categoryId;
	// 颜色卡片相关的数据
	private List<ColorCardData> colorDatas;
	//图文展示
	private IImageTextShow imageTextShow;
	//音频播放
	private IAudioPlayControl audioPlayControl;
	private IStartAudioPlay startAudioPlay;
	//视频播放
	private IVideoPlayControl videoPlayControl;
	private IStartVideoPlayActivity startVideoPlayActivity;


	
	public CategoryStyleTwoAdapter(List<CarouselData> mTurns, List<MediaCategoryDTO> mainList, List<RecommendStoryDTO> mRemmends, Activity mContext, String categoryId) {
		super(mTurns, mContext);
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.mCategorys = mainList;
		this.mRemmends = mRemmends;
		this.mTurns = mTurns;
		this.categoryId = categoryId;
		// Each player entry point is looked up by module and interface name. onClick null-checks
		// these fields before use, so a null lookup makes taps on that media type do nothing.
		imageTextShow = (IImageTextShow) ImplerControl.getInstance().getImpl(MVPImageTextShowConstants.MVPImageTextShow, "IImageTextShow", null);
		audioPlayControl = (IAudioPlayControl) ImplerControl.getInstance().getImpl(MVPAudioPlayConstants.MVPAudioPlay, "IAudioPlayControl", null);
		startAudioPlay = (IStartAudioPlay) ImplerControl.getInstance().getImpl(MVPAudioPlayConstants.MVPAudioPlay, "IStartAudioPlay", null);
		videoPlayControl = (IVideoPlayControl) ImplerControl.getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay, "IVideoPlayControl", null);
		startVideoPlayActivity = (IStartVideoPlayActivity) ImplerControl.getInstance().getImpl(MVPVideoPlayConstants.MVPVideoPlay, "IStartVideoPlayActivity", null);
		// Runs last because it reads mCategorys, which must already be assigned.
		getColorNames();
	}

	@Override
	protected boolean showTurnADs() {
		if(mTurns != null && mTurns.size() > 0 && mCategorys != null && mCategorys.size() > 0){
			return true;
		}
		return false;
	}

	@Override
	public int getCount() {
		int size = 0;
		if(showTurnADs()){
			size ++;
		}
		if(mCategorys.size() > 0){
			size ++;
		}
		if(mRemmends.size() > 0){
			// An odd count needs one extra row that holds the last story alone.
			if(mRemmends.size() % 2 == 1){
				size = size + 1 + mRemmends.size()/2;
			}else{
				size = size + mRemmends.size()/2;
			}
		}else if(mCategorys.size() > 0){
			size = size + 2;
		}
		return size;
	}


	@Override
	public View getMainView(int position, View convertView) {
		View view;
		if(mCategorys.size() > 0){
			if(position == 0){
				view = getCategorysView(convertView);
			}else{
				view = getRecommendsView(position - 1, convertView);
			}
		}else{
			view = getRecommendsView(position, convertView);
		}
		return view;
	}

	/**
	 * 创建categorys的view
	 */
	private View getCategorysView(View convertView) {
		// convertView is ignored here. The row is built once, and its card view is wired with
		// expand support, the click listener and the current colorDatas.
		if (categoryView == null) {
			categoryView = inflater.inflate(R.layout.categorystyletwoitemcategorylayout, null);
			cardView = (ColorCardView) categoryView.findViewById(R.id.cstc_colorcardview);
			cardView.setHasExpandFunction(true);
			cardView.setItemClickListener(itemClickListener);
			cardView.setData(colorDatas);
		}

		// Card count is read from the card view's adapter, or 0 when it has none yet.
		int number;
		if (cardView.getAdapter() != null) {
			number = cardView.getAdapter().getCount();
		} else {
			number = 0;
		}
		// 设置颜色卡片的高度
		int height = (int) mContext.getResources().getDimension(R.dimen.colorcarditemheight);		
		// Height counts rows of three cards, rounded up. Example with item height h: 7 cards gives
		// 7/3=2 with a remainder, so 3h plus large padding; 6 cards gives 2h plus padding; 0 cards
		// gives height 0 and no padding.
		if (number % 3 == 0) {
			height = height * (number / 3);
		} else {
			height = height * (number / 3 + 1);
		}
		if (height > 0) {
			height += (int) mContext.getResources().getDimension(R.dimen.padding_large);
		}
		
		// The fixed height is reapplied on every call, because the card count read above can
		// change between calls. Each notifyDataSetChanged, including the one from
		// itemClickListener.refresh, makes this re-measure run.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height);
		categoryView.setLayoutParams(lp);
		return categoryView;
	}
	
	/**
	 * 创建recommends的view
	 */
	private View getRecommendsView(int position, View convertView) {
		RecommendViewHolder holder;
		// The holder is stored under the R.id.view_story tag key rather than the plain tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.categorystyletworecomitemlayout, null);
			holder = RecommendViewHolder.findAndCacheViews(convertView);
			convertView.setTag(R.id.view_story, holder);
		} else {
			holder = (RecommendViewHolder) convertView.getTag(R.id.view_story);
		}
		// A recycled view with no holder under that key is dropped, and a fresh row is inflated in
		// its place.
		if(holder == null){
			convertView = inflater.inflate(R.layout.categorystyletworecomitemlayout, null);
			holder = RecommendViewHolder.findAndCacheViews(convertView);
			convertView.setTag(R.id.view_story, holder);
		}
		// The description header is shown only above the first recommend row.
		if(position == 0){
			holder.viewDes.setVisibility(View.VISIBLE);
		}else{
			holder.viewDes.setVisibility(View.GONE);
		}

		// With no recommends, both cells show the empty placeholder as a text-type image, with the
		// type badge and name hidden. This is what the two filler rows counted in getCount
		// display.
		if(mRemmends.size() == 0){
			holder.cstgTypeLeft.setVisibility(View.GONE);
			holder.desLeft.setVisibility(View.GONE);
			holder.imageViewLeft.setMediatType(MediaType.text.value());
			holder.imageViewLeft.setImageResource(R.drawable.recommendempty);
			holder.cstgTypeRight.setVisibility(View.GONE);
			holder.desRight.setVisibility(View.GONE);
			holder.imageViewRight.setMediatType(MediaType.text.value());
			holder.imageViewRight.setImageResource(R.drawable.recommendempty);
		} else {

			// The left cell shows index 2*position, and its tag stores that index for onClick.
			// Example: row 2 shows stories 4 and 5.
			RecommendStoryDTO recommendLeft = mRemmends.get(position * 2);
			holder.layoutLeft.setTag(position * 2);
			holder.layoutLeft.setOnClickListener(this);
			//获取分类的加密状态
			CategoryEncryptedStatus encStatusLeft = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(recommendLeft.getCategoryId());
			if(encStatusLeft == CategoryEncryptedStatus.lock){
				holder.lockLeft.setVisibility(View.VISIBLE);
				holder.lockLeft.setEnabled(true);
			} else if(encStatusLeft == CategoryEncryptedStatus.open){
				holder.lockLeft.setVisibility(View.VISIBLE);
				holder.lockLeft.setEnabled(false);
			} else {
				holder.lockLeft.setVisibility(View.GONE);
				boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(recommendLeft.getCategoryId());
				if(isAuthStatus){
					holder.lockLeft.setVisibility(View.VISIBLE);
					holder.lockLeft.setEnabled(true);
				}else{
					holder.lockLeft.setVisibility(View.GONE);
				}
			}
			// For a text-type story with status none, the type badge is hidden and the count and
			// cover are shown. For any other status, the badge is shown and the count and cover
			// are hidden. Other media types show all three, using the audio icon for audio and the
			// video icon for every other type.
			if(recommendLeft.getMediaType() == MediaType.text.value()){
				//图文类型在无加密状态时不显示类型信息
				if(encStatusLeft == CategoryEncryptedStatus.none){
					holder.cstgTypeLeft.setVisibility(View.GONE);
					holder.listingNumLeft.setVisibility(View.VISIBLE);
					holder.imageViewLeft.setVisibility(View.VISIBLE);
				}else{
					holder.cstgTypeLeft.setVisibility(View.VISIBLE);
					holder.listingNumLeft.setVisibility(View.GONE);
					holder.imageViewLeft.setVisibility(View.GONE);
				}
			}else{
				holder.cstgTypeLeft.setVisibility(View.VISIBLE);
				holder.listingNumLeft.setVisibility(View.VISIBLE);
				holder.imageViewLeft.setVisibility(View.VISIBLE);
				if(recommendLeft.getMediaType() == MediaType.audio.value()){
					holder.cstgTypeIconLeft.setImageResource(R.drawable.categorystoryaudio);
				}else{
					holder.cstgTypeIconLeft.setImageResource(R.drawable.categorystoryvideo);
				}
			}
			holder.listingNumLeft.setText(recommendLeft.getListenStr());
			holder.imageViewLeft.setMediatType(recommendLeft.getMediaType());
			holder.desLeft.setVisibility(View.VISIBLE);
			holder.desLeft.setText(recommendLeft.getName());
			// The cover is requested as an ICON_SIZE square thumbnail and loaded with the story
			// placeholder.
			String photoUri = UrlHelpers.getThumbImageUrl(recommendLeft.getCoverUrl(), ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
			PhotoManager.getInstance().loadPhoto(holder.imageViewLeft, photoUri, DefaultPhotoType.storyPhoto, PhotoShapeType.quadrate);
			
			// When the left cell holds the last story, the right cell becomes INVISIBLE so it
			// keeps its space in the row. Example: with 5 stories, row 2 has 4 == 5-1, so the
			// right cell is hidden. The else branch sets VISIBLE again, because a recycled row may
			// have been hidden before.
			if(position * 2 == mRemmends.size() - 1){
				holder.layoutRight.setVisibility(View.INVISIBLE);
			}else{
				holder.layoutRight.setVisibility(View.VISIBLE);
				holder.layoutRight.setTag(position * 2 + 1);
				holder.layoutRight.setOnClickListener(this);
				// The right cell repeats the left cell's rules for index 2*position+1.
				RecommendStoryDTO recommendRight = mRemmends.get(position * 2 + 1);
				//获取分类的加密状态
				CategoryEncryptedStatus encStatusRight = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(recommendRight.getCategoryId());
				if(encStatusRight == CategoryEncryptedStatus.lock){
					holder.lockRight.setVisibility(View.VISIBLE);
					holder.lockRight.setEnabled(true);
				} else if(encStatusRight == CategoryEncryptedStatus.open){
					holder.lockRight.setVisibility(View.VISIBLE);
					holder.lockRight.setEnabled(false);
				}else {
					holder.lockRight.setVisibility(View.GONE);
					boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(recommendRight.getCategoryId());
					if(isAuthStatus){
						holder.lockRight.setVisibility(View.VISIBLE);
						holder.lockRight.setEnabled(true);
					}else{
						holder.lockRight.setVisibility(View.GONE);
					}
				}
				
				if(recommendRight.getMediaType() == MediaType.text.value()){
					//图文类型在无加密状态时不显示类型信息
					if(encStatusRight == CategoryEncryptedStatus.none){
						holder.cstgTypeRight.setVisibility(View.GONE);
						holder.listingNumRight.setVisibility(View.VISIBLE);
						holder.imageViewRight.setVisibility(View.VISIBLE);
					}else{
						holder.cstgTypeRight.setVisibility(View.VISIBLE);
						holder.listingNumRight.setVisibility(View.GONE);
						holder.imageViewRight.setVisibility(View.GONE);
					}
				}else{
					holder.cstgTypeRight.setVisibility(View.VISIBLE);
					holder.listingNumRight.setVisibility(View.VISIBLE);
					holder.imageViewRight.setVisibility(View.VISIBLE);
					if(recommendRight.getMediaType() == MediaType.audio.value()){
						holder.cstgTypeIconRight.setImageResource(R.drawable.categorystoryaudio);
					}else{
						holder.cstgTypeIconRight.setImageResource(R.drawable.categorystoryvideo);
					}
				}
				
				holder.desRight.setVisibility(View.VISIBLE);
				holder.desRight.setText(recommendRight.getName());
				holder.listingNumRight.setText(recommendRight.getListenStr());
				holder.imageViewRight.setMediatType(recommendRight.getMediaType());
				String photoUriRight = UrlHelpers.getThumbImageUrl(recommendRight.getCoverUrl(), ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
				PhotoManager.getInstance().loadPhoto(holder.imageViewRight, photoUriRight, DefaultPhotoType.storyPhoto, PhotoShapeType.quadrate);
			}
		}
		return convertView;	
	}

	public void refreshCarouselDatas() {
		// Sends the same mTurns reference to the base class again, so the caller must already have
		// updated that list.
		setCarouselDatas(mTurns);
		notifyDataSetChanged();
	}

	public void refreshCategorys() {
		// Rebuilds the cards from the current mCategorys. cardView exists only after the category
		// row has been built once; until then, getCategorysView picks up colorDatas when it first
		// runs.
		getColorNames();
		if (cardView != null){
			cardView.setData(colorDatas);
		}
		
		notifyDataSetChanged();
	}

	private void getColorNames(){
		// The one list is cleared and refilled rather than replaced. It holds one card per
		// category, in list order, carrying the category's id and name; null or empty categories
		// leave it empty.
		if (colorDatas == null) {
			colorDatas = new ArrayList<ColorCardData>();
		}else{
			colorDatas.clear();
		}
		if(mCategorys != null && mCategorys.size() > 0){
			for (MediaCategoryDTO dto : mCategorys) {
				ColorCardData data = new ColorCardData();
				data.setId(dto.getId());
				data.setName(dto.getName());
				colorDatas.add(data);
			}
		}
	}
	
	private ColorCardView.IItemClickListener itemClickListener = new ColorCardView.IItemClickListener() {
		@Override
		public void onItemClickListener(int pos) {
			// pos indexes mCategorys directly, which relies on colorDatas keeping the same order.
			// Categories with children open the second-level screen, and leaves open the story
			// list along with the parent categoryId.
			MediaCategoryDTO category = mCategorys.get(pos);
			if (category.isHasChild()) {
				SecondCategoryActivity.startActivity(mContext, category.getId(),category.getName());
			} else {
				CategoryStoryActivity.startActivity(mContext, category.getId(),category.getName(), categoryId);
			}
		}

		@Override
		public void refresh() {
			// Triggers getCategorysView again, so the category row height is recomputed from the
			// current card count.
			notifyDataSetChanged();
		}

	};

	/**
	 * Caches the views of one two-cell recommend row so recycled rows skip the findViewById
	 * lookups.
	 */
	private static class RecommendViewHolder {
		//左侧推荐
		private View viewLeft;
		private MyImageView imageViewLeft;
		private LinearLayout cstgTypeLeft;
		private ImageView cstgTypeIconLeft;
		private TextView listingNumLeft;
		private TextView desLeft;
		private ImageView lockLeft;		
		//右侧推荐
		private View viewRight;
		private MyImageView imageViewRight;
		private LinearLayout cstgTypeRight;
		private ImageView cstgTypeIconRight;
		private TextView desRight;
		private TextView listingNumRight;
		private ImageView lockRight;
		
		private LinearLayout layoutRight;
		private LinearLayout layoutLeft;
		private View viewDes;
		
		/**
		 * The left and right sub-layouts reuse the same child ids, so inner lookups are scoped to
		 * viewLeft or viewRight to find each side's own views.
		 */
		private static RecommendViewHolder findAndCacheViews(View view) {
			RecommendViewHolder holder = new RecommendViewHolder();
			//描述文字布局
			holder.viewDes = view.findViewById(R.id.cstwil_des);
			//推荐的故事布局
			holder.layoutRight = (LinearLayout) view.findViewById(R.id.cstwil_right);
			holder.layoutLeft = (LinearLayout) view.findViewById(R.id.cstwil_left);
			holder.viewLeft = view.findViewById(R.id.cstwil_left_layout);
			holder.viewRight = view.findViewById(R.id.cstwil_right_layout);
			holder.desLeft = (TextView) view.findViewById(R.id.cstwil_left_text);
			holder.desRight = (TextView) view.findViewById(R.id.cstwil_right_text);
			
			//左侧推荐
			holder.imageViewLeft = (MyImageView) holder.viewLeft.findViewById(R.id.cstg_imageview);
			holder.cstgTypeLeft = (LinearLayout) holder.viewLeft.findViewById(R.id.cstg_storytype);
			holder.cstgTypeIconLeft = (ImageView) holder.viewLeft.findViewById(R.id.cstg_storytype_icon);
			holder.listingNumLeft = (TextView) holder.viewLeft.findViewById(R.id.cstg_storytype_des);
			holder.lockLeft = (ImageView) holder.viewLeft.findViewById(R.id.cstgvi_unlock_status);
			//右侧推荐
			holder.imageViewRight = (MyImageView) holder.viewRight.findViewById(R.id.cstg_imageview);
			holder.cstgTypeRight = (LinearLayout) holder.viewRight.findViewById(R.id.cstg_storytype);
			holder.cstgTypeIconRight = (ImageView) holder.viewRight.findViewById(R.id.cstg_storytype_icon);
			holder.listingNumRight = (TextView) holder.viewRight.findViewById(R.id.cstg_storytype_des);
			holder.lockRight = (ImageView) holder.viewRight.findViewById(R.id.cstgvi_unlock_status);
			return holder;
		}
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the index into mRemmends set in getRecommendsView. Only the left and right
		// cell layouts use this listener.
		final int pos = (Integer) v.getTag();
		final RecommendStoryDTO dto = mRemmends.get(pos);
		if(dto != null){
			//验证权限
			boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(dto.getCategoryId());
			// A true status blocks access: logged-in users get a no-authority toast, and anyone
			// else is sent to the login screen.
			if(isAuthStatus){
				//判断用户是否登录，若没有登录，则去登录界面
				if (ILoginService.getIntance().isUserLogin()) {
					Toast.makeText(mContext, R.string.no_authority_look, Toast.LENGTH_SHORT).show();
				}else{
					mContext.startActivity(new Intent(mContext, LoginActivity.class));	
				}
			}else{
				// Otherwise the decryption dialog runs first. On success the pay check runs, and
				// only after it succeeds does playback start.
				CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext, dto.getCategoryId(), new DecryptionCallBack() {
					@Override
					public void onOk() {
						PayManager.getInstance().storyPlayDeal(mContext, dto.getCategoryId(), dto.getName(), dto.getCoverUrl(), dto.getId(), dto.getMediaType(),
								new PayVerify() {
									@Override
									public void sucess() {
										// 0：音频，1：视频，2：图文
										if(dto.getMediaType() == 0){
											// Audio loads every story of this category for the
											// last user id, in default order, as the playlist. The
											// tapped story is set as current before the player
											// opens.
											CategoryStorysDBService dbService = new CategoryStorysDBService(mContext);
											 List<MediaDTO> dtos = dbService.queryCategoryStorys(ILoginService.getIntance().getLastUserId(),
														dto.getCategoryId(), StorySortID.defaultOrder.value() + "", dto.getMediaType());
											if(audioPlayControl != null && startAudioPlay != null){
												audioPlayControl.setPlayMedias(dtos);
												audioPlayControl.setCurrentPlayMedia(dto);
												startAudioPlay.startAudioPlayActivity(mContext);
											}
										} else if(dto.getMediaType() == 1){
											// Video loads the same category query as the playlist,
											// and the tapped story is given to the player in
											// COMBINE mode.
											CategoryStorysDBService dbService = new CategoryStorysDBService(mContext);
											 List<MediaDTO> dtos = dbService.queryCategoryStorys(ILoginService.getIntance().getLastUserId(),
														dto.getCategoryId(), StorySortID.defaultOrder.value() + "", dto.getMediaType());
											if(videoPlayControl != null && startVideoPlayActivity != null){
												videoPlayControl.setPlayMedias(dtos);
												startVideoPlayActivity.startVideoPlayActivity(mContext, dto, VideoPlayMode.COMBINE);
											}
										}else if(dto.getMediaType() == 2){
											// Image-text opens with the tapped story alone, with
											// no list query.
											if(imageTextShow != null){
												imageTextShow.startImageTextShowActivity(mContext, dto);
											}
										}else{
											// Any other media type value only shows a
											// not-supported toast.
											Toast.makeText(mContext, R.string.not_support, Toast.LENGTH_SHORT).show();
										}
									}
								}, false);
					}
					
					@Override
					public void onError() {

					}
				});
			}
		}
	}
}
