/*
 * Abstract base for loading network photos into views while showing a placeholder bitmap until the
 * photo arrives. The final loadPhoto and loadPhotoByID overloads fill in default flags, turn a
 * DefaultPhotoType into a placeholder provider, and hand off to the two abstract loadPhoto methods
 * that the subclass implements. Each of the five providers draws a bitmap built from an app
 * resource onto the view, either as image content or as background, in square, rounded-corner or
 * circular form. Base bitmaps, and some shaped ones, are cached in instance fields and rebuilt
 * when they are null or recycled. getInstance creates one PhotoManagerImpl the first time it is
 * called, using the application context.
 */
package com.ixririo.publiccomponent.photoload;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.jh.common.app.application.AppSystem;
import com.ixririo.publiccomponent.util.Helpers;
import com.pelmedor.commonlib.R;

public abstract class PhotoManager {
	
	/**
	 * This is a non-static inner class, so each provider is bound to a PhotoManager instance and
	 * reads that instance's bitmap caches; isImgView chooses between setting image content and
	 * setting the background.
	 */
	public abstract class DefaultImageProvider { // 默认占位图的提供者
		/**
		 * 为View填充图片
		 * @param vImageView
		 */
		public abstract void applyDefaultImage(View vImageView, PhotoShapeType shapeType, boolean isImgView);			
	}
	/**
	 * The identity checks in this class compare constants directly and never read value(); a null
	 * shape gets a null placeholder bitmap.
	 */
	public enum PhotoShapeType {
		quadrate (1),	//方形
		fillet (2),	//圆角
		circle (3);	//圆形		
		
		private int value = 0;
	    private PhotoShapeType(int value) {    //    必须是private的，否则编译错误
	        this.value = value;
	    }
	    public int value() {
	        return this.value;
	    }
	}
	/**
	 * No value maps to its own resource directly: getDefImagProviderByType picks the provider, and
	 * commentPhoto and giftPhoto both share the story placeholder.
	 */
	public enum DefaultPhotoType {
		headPhoto, // 用户头像
		categoryPhoto, // 类别图片
		storyPhoto, // 详情页图片
		loadingPhoto, // 占位图
		commentPhoto,//评论网络图片
		giftPhoto,//礼品详情网络图片
		recommendPhoto// 推荐图片
	};

	/**
	 * Filled by the first getInstance call and then returned on every later call; the check and
	 * the creation have no locking.
	 */
	private static PhotoManager mPhotoManager;
	/**
	 * Each base bitmap is the Bitmap taken from a resource BitmapDrawable, and the shaped fields
	 * below are built from it; the loading and recommend images have no shaped caches.
	 */
	private Bitmap mDefStoryPic; // 默认详情图片
	private Bitmap mDefHeadPic; // 默认头像图片
	private Bitmap mDefCategoryPic; // 默认类别图片
	private Bitmap mDefLoadPic; // 默认占位图片
	private Bitmap mDefRecmPic; // 默认推荐图片
	private Bitmap mDefHeadPicRoundCornerPic; // 默认圆角头像图片
	private Bitmap mDefHeadPicRoundPic; // 默认圆形头像图片
	private Bitmap mDefStoryRoundCornerPic; // 默认圆角详情图片
	private Bitmap mDefStoryRoundPic; // 默认圆形详情图片	
	private Bitmap mDefCategoryRoundCornerPic; // 默认圆角类别图片
	private Bitmap mDefCategoryRoundPic; // 默认圆形类别图片
	
	/**
	 * Lazy creation: the first call builds the implementation from AppSystem's context, and later
	 * calls return that same object.
	 */
	public static PhotoManager getInstance() {
		if (mPhotoManager == null) {
			mPhotoManager = new PhotoManagerImpl(AppSystem.getInstance().getContext());
		}
		return mPhotoManager;
	}

	/**
	 * 显示图片
	 * @param vImageView - 显示图片的ImageView（注意：ImageView的ScaleType为CENTER_CROP）
	 * @param strSrcImgUrl - 网络图片的url
	 * @param defImgType - 默认图片的类型
	 * @param shapeType - 指显示的图片是圆形、圆角、方形
	 */
	public final void loadPhoto(ImageView vImageView, String strSrcImgUrl, DefaultPhotoType defImgType,
								PhotoShapeType shapeType) {
		// Defaults bIsRequestNet to true, so the network load is requested.
		loadPhoto(vImageView, strSrcImgUrl, defImgType, shapeType, true);
	}
	
	/**
	 * 显示图片
	 * @param vImageView - 显示图片的ImageView（注意：ImageView的ScaleType为CENTER_CROP）
	 * @param strSrcImgUrl - 网络图片的url
	 * @param defImgType - 默认图片的类型
	 * @param shapeType - 指显示的图片是圆形、圆角、方形
	 */
	public final void loadPhoto(ImageView vImageView, String strSrcImgUrl, DefaultPhotoType defImgType,
								PhotoShapeType shapeType, boolean bIsRequestNet) {
		// Resolves the placeholder provider from the type and marks the target as an ImageView
		// (bIsImgView = true).
		loadPhoto(vImageView, strSrcImgUrl, getDefImagProviderByType(defImgType), shapeType, bIsRequestNet, true);
	}
	
	/**
	 * 显示图片
	 * @param vImageView - 显示图片的ImageView（注意：ImageView的ScaleType为CENTER_CROP）
	 * @param strSrcImgUrl - 网络图片的url
	 * @param defImgProvider - 默认图片的提供者
	 * @param shapeType - 指显示的图片是圆形、圆角、方形
	 */
	public final void loadPhoto(ImageView vImageView, String strSrcImgUrl, 
								PhotoShapeType shapeType, DefaultImageProvider defImgProvider) {
		// Putting the shape before the provider is what separates this overload from the
		// DefaultPhotoType ones; it requests the network and treats the view as an ImageView.
		loadPhoto(vImageView, strSrcImgUrl, defImgProvider, shapeType, true, true);
	}
	
	/**
	 * 显示图片
	 * @param vImageView - 显示图片的View（注意：ImageView的ScaleType为CENTER_CROP）
	 * @param strSrcImgUrl - 网络图片的url
	 * @param defImgProvider - 默认图片的提供者
	 * @param shapeType - 指显示的图片是圆形、圆角、方形
	 * @param bIsImgView - vImageView是否是ImageView
	 */
	public final void loadPhoto(View vImageView, String strSrcImgUrl, 
			PhotoShapeType shapeType, DefaultImageProvider defImgProvider, boolean isNeedApply, boolean bIsImgView) {
		// Reorders the arguments for the abstract method; isNeedApply is passed into its
		// bIsRequestNet position.
		loadPhoto(vImageView, strSrcImgUrl, defImgProvider, shapeType, isNeedApply, bIsImgView);
	}
	
	/**
	 * 显示图片
	 * @param vImageView - 显示图片的ImageView（注意：ImageView的ScaleType为CENTER_CROP）
	 * @param strSrcImgUrl - 网络图片的url
	 * @param defImgProvider - 默认图片的提供者
	 * @param shapeType - 指显示的图片是圆形、圆角、方形
	 * @param bIsRequestNet - 是否需要从网络加载图片
	 */
	public final void loadPhoto(ImageView vImageView,String strSrcImgUrl, 
								PhotoShapeType shapeType, DefaultImageProvider defImgProvider, 
								boolean bIsRequestNet) {
		loadPhoto(vImageView, strSrcImgUrl, defImgProvider, shapeType, bIsRequestNet, true);
	}
	
	/**
	 * 显示图片
	 * @param vImageView - 显示图片的ImageView（注意：ImageView的ScaleType为CENTER_CROP）
	 * @param strImgId - 图片ID
	 * @param strSrcImgUrl - 网络图片的url
	 * @param defImgType - 默认图片的类型
	 * @param shapeType - 指显示的图片是圆形、圆角、方形
	 */
	public final void loadPhotoByID(ImageView vImageView, String strImgId, String strSrcImgUrl, 
									DefaultPhotoType defImgType, PhotoShapeType shapeType) {
		// Resolves the provider, then calls the abstract overload that also takes an image ID.
		loadPhoto(vImageView, strImgId, strSrcImgUrl, getDefImagProviderByType(defImgType), shapeType);
	}
	
	/**
	 * 从列表中移除请求
	 * 
	 * @param vImageView
	 */
	public abstract void removePhoto(ImageView vImageView);
	
	/**
	 * 刷新缓存
	 */
	public abstract void refreshCache();
	
	/**
	 * 恢复队列中图的下载任务
	 */
	public abstract void resume();

	/**
	 * 暂停队列中图的下载任务
	 */
	public abstract void pause();

	/**
	 * 提前预加载一些图片
	 */
	public abstract void preloadPhotosInBackground();
	
	/**
	 * The loading placeholder caches only its square bitmap, so the fillet and circle branches
	 * build a new bitmap with Helpers on every call.
	 */
	private Bitmap getDefaultLoadingPhoto(View vImageView, PhotoShapeType shapeType) {
		// A recycled bitmap can no longer be drawn, so it is reloaded from resources as well as a
		// null one. The cast requires the resource to decode to a BitmapDrawable.
		if (mDefLoadPic == null || mDefLoadPic.isRecycled()) {
			BitmapDrawable  photo = (BitmapDrawable ) vImageView.getContext().getResources().getDrawable(R.drawable.image_loading);
			mDefLoadPic = photo.getBitmap();
		}
		Bitmap defaultBitmap = null;
		if(shapeType == PhotoShapeType.quadrate){
			defaultBitmap = mDefLoadPic;
		}else if(shapeType == PhotoShapeType.fillet){
			// Returns straight away and stores nothing: each rounded-corner request makes a new
			// bitmap.
			return Helpers.getRoundedCornerBitmap(mDefLoadPic);
		}else if(shapeType == PhotoShapeType.circle){
			return Helpers.getRoundedBitmap(mDefLoadPic);
		}else{
			defaultBitmap = null;
		}
		return defaultBitmap;
	}
	
	/**
	 * Story placeholder: the default_picture base, plus cached rounded-corner and circular
	 * versions that are each built at most once per cache fill.
	 */
	private Bitmap getDefaultStoryPhoto(View vImageView, PhotoShapeType shapeType) {
		if (mDefStoryPic == null || mDefStoryPic.isRecycled()) {
			BitmapDrawable photo = (BitmapDrawable) vImageView.getContext().getResources().getDrawable(R.drawable.default_picture);
			mDefStoryPic = photo.getBitmap();
		}
		Bitmap defaultBitmap = null;
		if(shapeType == PhotoShapeType.quadrate){
			defaultBitmap = mDefStoryPic;
		}else if(shapeType == PhotoShapeType.fillet){
			// The shaped copy is rebuilt only when it is null or recycled. If just the base was
			// reloaded, the old shaped copy is still returned.
			if(mDefStoryRoundCornerPic == null || mDefStoryRoundCornerPic.isRecycled()){
				mDefStoryRoundCornerPic = Helpers.getRoundedCornerBitmap(mDefStoryPic);
			}
			defaultBitmap = mDefStoryRoundCornerPic;
		}else if(shapeType == PhotoShapeType.circle){
			if(mDefStoryRoundPic == null || mDefStoryRoundPic.isRecycled()){
				mDefStoryRoundPic = Helpers.getRoundedBitmap(mDefStoryPic);
			}
			defaultBitmap = mDefStoryRoundPic;
		}else{
			defaultBitmap = null;
		}
		return defaultBitmap;
	}
	
	/**
	 * Loads the same default_picture resource as the story placeholder, but keeps it in its own
	 * cache fields, so recycling one set does not clear the other.
	 */
	private Bitmap getDefaultCategoryPhoto(View vImageView, PhotoShapeType shapeType) {
		if (mDefCategoryPic == null || mDefCategoryPic.isRecycled()) {
			BitmapDrawable photo = (BitmapDrawable) vImageView.getContext().getResources().getDrawable(R.drawable.default_picture);
			mDefCategoryPic = photo.getBitmap();
		}
		Bitmap defaultBitmap = null;
		if(shapeType == PhotoShapeType.quadrate){
			defaultBitmap = mDefCategoryPic;
		}else if(shapeType == PhotoShapeType.fillet){
			if(mDefCategoryRoundCornerPic == null || mDefCategoryRoundCornerPic.isRecycled()){
				mDefCategoryRoundCornerPic = Helpers.getRoundedCornerBitmap(mDefCategoryPic);
			}
			defaultBitmap = mDefCategoryRoundCornerPic;
		}else if(shapeType == PhotoShapeType.circle){
			if(mDefCategoryRoundPic == null || mDefCategoryRoundPic.isRecycled()){
				mDefCategoryRoundPic = Helpers.getRoundedBitmap(mDefCategoryPic);
			}
			defaultBitmap = mDefCategoryRoundPic;
		}else{
			defaultBitmap = null;
		}
		return defaultBitmap;
	}
	
	/**
	 * Head placeholder from default_photo. For example, headPhoto with circle loads the base once,
	 * builds mDefHeadPicRoundPic with getRoundedBitmap, and returns that cached circle on later
	 * calls.
	 */
	private Bitmap getDefaultHeadPhoto(View vImageView, PhotoShapeType shapeType) {
		if (mDefHeadPic == null || mDefHeadPic.isRecycled()) {
			BitmapDrawable photo = (BitmapDrawable) vImageView.getContext().getResources().getDrawable(R.drawable.default_photo);
			mDefHeadPic = photo.getBitmap();
		}
		Bitmap defaultBitmap = null;
		if(shapeType == PhotoShapeType.quadrate){
			defaultBitmap = mDefHeadPic;
		}else if(shapeType == PhotoShapeType.fillet){
			if(mDefHeadPicRoundCornerPic == null || mDefHeadPicRoundCornerPic.isRecycled()){
				mDefHeadPicRoundCornerPic = Helpers.getRoundedCornerBitmap(mDefHeadPic);
			}
			defaultBitmap = mDefHeadPicRoundCornerPic;
		}else if(shapeType == PhotoShapeType.circle){
			if(mDefHeadPicRoundPic == null || mDefHeadPicRoundPic.isRecycled()){
				mDefHeadPicRoundPic = Helpers.getRoundedBitmap(mDefHeadPic);
			}
			defaultBitmap = mDefHeadPicRoundPic;
		}else{
			defaultBitmap = null;
		}
		return defaultBitmap;
	}
	
	/**
	 * Recommend placeholder from default_rebo. Like the loading image, its shaped versions are
	 * made again on every call instead of being cached.
	 */
	private Bitmap getDefaultRecommendPhoto(View vImageView, PhotoShapeType shapeType) {
		if (mDefRecmPic == null || mDefRecmPic.isRecycled()) {
			BitmapDrawable photo = (BitmapDrawable) vImageView.getContext().getResources().getDrawable(R.drawable.default_rebo);
			mDefRecmPic = photo.getBitmap();
		}
		Bitmap defaultBitmap = null;
		if(shapeType == PhotoShapeType.quadrate){
			defaultBitmap = mDefRecmPic;
		}else if(shapeType == PhotoShapeType.fillet){
			// Makes a new rounded-corner bitmap on every call; nothing is cached.
			return Helpers.getRoundedCornerBitmap(mDefRecmPic);
		}else if(shapeType == PhotoShapeType.circle){
			return Helpers.getRoundedBitmap(mDefRecmPic);
		}else{
			defaultBitmap = null;
		}
		return defaultBitmap;
	}
	
	/**
	 * 显示图片
	 * @param vImageView - 显示图片的ImageView（注意：ImageView的ScaleType为CENTER_CROP）
	 * @param strSrcImgUrl - 网络图片的url
	 * @param defImgProvider - 默认图片的提供者
	 * @param shapeType - 指显示的图片是圆形、圆角、方形
	 * @param bIsRequestNet - 是否需要从网络加载图片
	 * @param bIsImgView - vImageView是否是ImageView
	 */
	public abstract void loadPhoto(View vImageView, String strSrcImgUrl, 
			DefaultImageProvider defImgProvider, 
			PhotoShapeType shapeType, boolean bIsRequestNet, boolean bIsImgView);
	/**
	 * 显示图片
	 * @param vImageView - 显示图片的ImageView（注意：ImageView的ScaleType为CENTER_CROP）
	 * @param strImgId - 图片ID
	 * @param strSrcImgUrl - 网络图片的url
	 * @param defImgProvider   - 默认图片
	 * @param shapeType - 图片的实际显示形状
	 */
	public abstract void loadPhoto(ImageView vImageView, String strImgId, String strSrcImgUrl,
			DefaultImageProvider defImgProvider,  PhotoShapeType shapeType);
	
	/**
	 * Any value not listed, including null, falls through to the story provider. For example,
	 * giftPhoto and commentPhoto both resolve to DEF_STORY_PIC, and recommendPhoto resolves to
	 * DEF_RECOMMEND_PIC.
	 */
	private DefaultImageProvider getDefImagProviderByType(DefaultPhotoType defImgType) {
		DefaultImageProvider defImgProvider = null;
		if(defImgType == DefaultPhotoType.headPhoto) {
			defImgProvider = DEF_HEAD_PIC;
		} else if(defImgType == DefaultPhotoType.storyPhoto) {
			defImgProvider = DEF_STORY_PIC;
		} else if(defImgType == DefaultPhotoType.categoryPhoto) {
			defImgProvider = DEF_CATEGORY_PIC;
		} else if(defImgType == DefaultPhotoType.loadingPhoto) {
			defImgProvider = DEF_LOADING_PIC;
		} else if(defImgType == DefaultPhotoType.commentPhoto) {
			defImgProvider = DEF_STORY_PIC;
		}else if(defImgType == DefaultPhotoType.giftPhoto) {
			defImgProvider = DEF_STORY_PIC;
		}else if(defImgType == DefaultPhotoType.recommendPhoto) {
			defImgProvider = DEF_RECOMMEND_PIC;
		}else{
			defImgProvider = DEF_STORY_PIC;
		}
		return defImgProvider;
	}
	
	/**
	 * Instance field set up when the object is constructed, so every provider can call the private
	 * bitmap getters of the enclosing manager.
	 */
	private final DefaultImageProvider DEF_LOADING_PIC = new DefaultImageProvider() {// 默认占位图
		@Override
		public void applyDefaultImage(View vImageView, PhotoShapeType shapeType, boolean bIsImgView) {
			// In ImageView mode, any exception, including a failed cast when the view is not an
			// ImageView, is caught and ignored, and the view is left unchanged.
			if (bIsImgView) {
				try {
					ImageView imageView = (ImageView) vImageView;
					imageView.setImageBitmap(getDefaultLoadingPhoto(vImageView, shapeType));
				} catch (Exception e) {
				}
			} else {
				// In background mode there is no try, so a failure here reaches the caller; a null
				// shape wraps a null bitmap in the BitmapDrawable.
				vImageView.setBackgroundDrawable(new BitmapDrawable(getDefaultLoadingPhoto(vImageView, shapeType)));
			}
		}
	};
	
	/**
	 * Same pattern with the story bitmaps; this provider is also the fallback for comment, gift
	 * and unknown types.
	 */
	private final DefaultImageProvider DEF_STORY_PIC = new DefaultImageProvider() {// 默认详情图
		@Override
		public void applyDefaultImage(View vImageView, PhotoShapeType shapeType, boolean bIsImgView) {
			if (bIsImgView) {
				try {
					ImageView imageView = (ImageView) vImageView;
					imageView.setImageBitmap(getDefaultStoryPhoto(vImageView, shapeType));
				} catch (Exception e) {
				}
			} else {
				vImageView.setBackgroundDrawable(new BitmapDrawable(getDefaultStoryPhoto(vImageView, shapeType)));
			}
		}
	};

	/**
	 * Same pattern with the category bitmaps, which use their own cached copy of default_picture.
	 */
	private final DefaultImageProvider DEF_CATEGORY_PIC = new DefaultImageProvider() {// 默认类别图
		@Override
		public void applyDefaultImage(View vImageView, PhotoShapeType shapeType, boolean bIsImgView) {
			if (bIsImgView) {
				try {
					ImageView imageView = (ImageView) vImageView;
					imageView.setImageBitmap(getDefaultCategoryPhoto(vImageView, shapeType));
				} catch (Exception e) {
				}
			} else {
				vImageView.setBackgroundDrawable(new BitmapDrawable(getDefaultCategoryPhoto(vImageView, shapeType)));
			}
		}
	};

	/**
	 * Same pattern with the head-photo bitmaps, whose shaped versions are cached.
	 */
	private final DefaultImageProvider DEF_HEAD_PIC = new DefaultImageProvider() {// 默认头像图
		@Override
		public void applyDefaultImage(View vImageView, PhotoShapeType shapeType, boolean bIsImgView) {
			if (bIsImgView) {
				try {
					ImageView imageView = (ImageView) vImageView;
					imageView.setImageBitmap(getDefaultHeadPhoto(vImageView, shapeType));
				} catch (Exception e) {
				}
			} else {
				vImageView.setBackgroundDrawable(new BitmapDrawable(getDefaultHeadPhoto(vImageView, shapeType)));
			}
		}
	};
	
	/**
	 * Same pattern with the recommend bitmaps; in fillet or circle mode every call draws a newly
	 * built bitmap.
	 */
	private final DefaultImageProvider DEF_RECOMMEND_PIC = new DefaultImageProvider() {// 默认推荐图
		@Override
		public void applyDefaultImage(View vImageView, PhotoShapeType shapeType, boolean bIsImgView) {
			if (bIsImgView) {
				try {
					ImageView imageView = (ImageView) vImageView;
					imageView.setImageBitmap(getDefaultRecommendPhoto(vImageView, shapeType));
				} catch (Exception e) {
				}
			} else {
				vImageView.setBackgroundDrawable(new BitmapDrawable(getDefaultRecommendPhoto(vImageView, shapeType)));
			}
		}
	};

}
