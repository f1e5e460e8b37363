/*
 * Builds a full-width carousel that pages through a mix of advertisements and recommended stories,
 * with up to five position dots, a title or ad marker, and a timed auto-advance. Callers pass a
 * list of CarouselData to addDatas, which builds one page per item, tags each image with its DTO
 * and its index, and restarts at the first page. Page changes, whether swiped or driven by the
 * timer, go through pagerChangeDeal to update the title, ad marker and dots and to report an ad
 * view once per user. A click on a story page passes authorization and decryption checks before
 * showMedios hands the story to a player looked up at construction, while a click on an ad page
 * reports the ad click. The timer starts when pages are built or the view is reattached, and stops
 * on detach.
 */
package com.ixririo.category.view.carousel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.component.getImpl.ImplerControl;
import com.ixririo.publiccomponent.ad.controller.ADManager;
import com.ixririo.publiccomponent.db.CategoryStorysDBService;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.entity.RecommendStoryDTO;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.rightsmanage.CategoryAuthManage;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.jinhe.publicAdvertisementInterface.bean.AdsSubmitRequestDTO;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdsSubmitResultCallBackManager;
import com.jinhe.publicAdvertisementInterface.interfaces.IAdsSubmitCallBack;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 轮播控件
 */
public class CarouselView extends RelativeLayout {

	private CarouselPagerAdapter adapter;
	private ImageView adMarker;
	private TextView recommendTitle;
	/**
	 * Five fixed position dots; pages past the fifth have no dot of their own and keep the fifth
	 * one focused.
	 */
	private View indexIconOne, indexIconTwo, indexIconThree, indexIconFour,
			indexIconFive;
	private CarouselViewPager viewPager;
	/**
	 * Items in page order; pagerChangeDeal and the click flow index into this list with the same
	 * positions as pagers.
	 */
	private List<CarouselData> mDatas;
	/**
	 * Inflated page views shared with the adapter, which is why it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List<View> pagers;
	/**
	 * Used in seconds both as the first delay and as the period of the auto-advance timer.
	 */
	private final int carouselRate = 5;// 自动播放周期
	private IImageTextShow imageTextShow;// 图文播放
	// 可视区域的宽高
	private int hotImageWidth, hotImageHeight;
	private Context mContext;

	private IAudioPlayControl audioPlayControl;// 音频控制
	private IStartAudioPlay startAudioPlay;
	private IVideoPlayControl videoPlayControl;// 视频控制
	private IStartVideoPlayActivity startVideoPlayActivity;
	private IPagerChange pagerChange;
	private IPagerClick pagerClick;

	public CarouselView(Context context) {
		super(context);
		initView(context);
	}

	public CarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CarouselView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Shared by all three constructors, so the layout, adapter and player lookups exist before any
	 * data arrives.
	 */
	private void initView(Context context) {
		mContext = context;
		mDatas = new ArrayList<CarouselData>();
		// The screen size is later passed as the requested thumbnail size for every page image.
		hotImageHeight = new HardwareInfo(mContext).getScreenHeight();
		hotImageWidth = new HardwareInfo(mContext).getScreenWidth();

		View view = View.inflate(context, R.layout.carouselviewlayout, null);
		viewPager = (CarouselViewPager) view
				.findViewById(R.id.carousel_viewpager);
		adMarker = (ImageView) view.findViewById(R.id.carousel_ad_icon);
		recommendTitle = (TextView) view
				.findViewById(R.id.carousel_recommend_title);
		indexIconOne = view.findViewById(R.id.carousel_item_index_one);
		indexIconTwo = view.findViewById(R.id.carousel_item_index_two);
		indexIconThree = view.findViewById(R.id.carousel_item_index_three);
		indexIconFour = view.findViewById(R.id.carousel_item_index_four);
		indexIconFive = view.findViewById(R.id.carousel_item_index_five);

		pagers = new ArrayList<View>();
		adapter = new CarouselPagerAdapter(pagers);
		viewPager.setAdapter(adapter);
		// Registered before any data is set, so the first page is handled by calling
		// pagerChangeDeal(0) directly rather than through this listener.
		viewPager.setOnPageChangeListener(pageChangeListener);
		// 注册广告
		registerAdsSubmitCallBack();
		addView(view);

		// Each player is looked up by module constant and interface name; the result may be null,
		// and showMedios skips a player whose lookup gave null.
		imageTextShow = (IImageTextShow) ImplerControl
				.getInstance()
				.getImpl(MVPImageTextShowConstants.MVPImageTextShow,
						"IImageTextShow", null);

		audioPlayControl = (IAudioPlayControl) ImplerControl
				.getInstance()
				.getImpl(MVPAudioPlayConstants.MVPAudioPlay,
						"IAudioPlayControl", null);
		startAudioPlay = (IStartAudioPlay) ImplerControl
				.getInstance()
				.getImpl(MVPAudioPlayConstants.MVPAudioPlay,
						"IStartAudioPlay", null);

		videoPlayControl = (IVideoPlayControl) ImplerControl
				.getInstance()
				.getImpl(MVPVideoPlayConstants.MVPVideoPlay,
						"IVideoPlayControl", null);
		startVideoPlayActivity = (IStartVideoPlayActivity) ImplerControl
				.getInstance()
				.getImpl(MVPVideoPlayConstants.MVPVideoPlay,
						"IStartVideoPlayActivity",
						null);
	}

	/**
	 * 添加数据
	 * 
	 * @param datas
	 */
	public void addDatas(List<CarouselData> datas) {
		// Replaces the old items rather than appending; a null list throws from addAll before any
		// page is rebuilt.
		mDatas.clear();
		mDatas.addAll(datas);
		initViewPagerData();
	}

	/**
	 * Rebuilds every page from mDatas, then resets the dots, adapter, current item and title, and
	 * asks the timer to start, which only schedules if no timer is running yet.
	 */
	private void initViewPagerData() {
		pagers.clear();
		for (int i = 0; i < mDatas.size(); i++) {
			View relativelayout = View
					.inflate(mContext, R.layout.carsouselpageritemlayout, null);
			ImageView view = (ImageView) relativelayout
					.findViewById(R.id.view_photo);
			ImageView lock_unlock_status = (ImageView) relativelayout
					.findViewById(R.id.lock_unlock_status);
			String photoUri = null;
			if (mDatas.get(i).getDataType() == CarouselData.CarouselDataType.advertise) {
				lock_unlock_status.setVisibility(View.GONE);
				String imageUrl = mDatas.get(i).getAdvertiseDto().getImageUrl();
				if (!TextUtils.isEmpty(imageUrl)) {
					// Keeps only the text after the last "fileURL=", so "a?fileURL=b" becomes "b";
					// a URL without that marker splits into one element and is kept whole.
					String[] url = imageUrl.split("fileURL=");
					if (url.length > 0) {
						imageUrl = url[url.length - 1];
					}
				}
				photoUri = UrlHelpers.getThumbImageUrl(imageUrl,
						hotImageWidth, hotImageHeight,
						FileServicerType.pub);// 推荐图片(广告)
				// The keyed tag holds the DTO the click listener acts on, while the plain tag set
				// below holds the page index passed to pagerClick.
				view.setTag(R.id.tag_turn_oo, mDatas.get(i).getAdvertiseDto());
			} else {
				// Falls back to the cover URL when the story has no picture URL.
				String imageUrl = mDatas.get(i).getStoryDto().getPicTrueUrl();
				if (TextUtils.isEmpty(imageUrl)) {
					imageUrl = mDatas.get(i).getStoryDto().getCoverUrl();
				}
				photoUri = UrlHelpers.getThumbImageUrl(imageUrl,
						hotImageWidth, hotImageHeight,
						FileServicerType.mvpPic);// 推荐图片(故事)
				view.setTag(R.id.tag_turn_oo, mDatas.get(i).getStoryDto());

				// 设置故事目录的加密状态
				CategoryEncryptedDialog.CategoryEncryptedStatus encStatus = CategoryEncryptedDialog
						.getInstance(mContext)
						.getCategoryEncryptedStatus(
								mDatas.get(i).getStoryDto().getCategoryId());
				// Locked shows the icon enabled, opened shows it disabled; with neither status the
				// icon is shown enabled only when the category requires authorization.
				if (encStatus == CategoryEncryptedDialog.CategoryEncryptedStatus.lock) {
					lock_unlock_status.setVisibility(View.VISIBLE);
					lock_unlock_status.setEnabled(true);
				} else if (encStatus == CategoryEncryptedDialog.CategoryEncryptedStatus.open) {
					lock_unlock_status.setVisibility(View.VISIBLE);
					lock_unlock_status.setEnabled(false);
				} else {
					lock_unlock_status.setVisibility(View.GONE);
					boolean isAuthStatus = CategoryAuthManage.getInstance(
							mContext).getCategoryAuthStatus(
							mDatas.get(i).getStoryDto().getCategoryId());
					if (isAuthStatus) {
						lock_unlock_status.setVisibility(View.VISIBLE);
						lock_unlock_status.setEnabled(true);
					} else {
						lock_unlock_status.setVisibility(View.GONE);
					}
				}
			}
			view.setTag(Integer.valueOf(i));
			PhotoManager.getInstance().loadPhoto(view, photoUri,
					PhotoManager.DefaultPhotoType.recommendPhoto,
					PhotoManager.PhotoShapeType.quadrate);
			view.setOnClickListener(pagerItemClickListener);
			pagers.add(relativelayout);
		}
		// Dots are reset before notifyDataSetChanged so they match the new page count, with the
		// first dot focused.
		initIndexIcon(mDatas.size(), 0);
		adapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0);
		pagerChangeDeal(0);
		// 开启定时任务
		startViewpagerAutoPlay(carouselRate);
	}

	/**
	 * Dots appear only for two or more pages; for example, three pages show dots one to three, and
	 * a single page shows none.
	 */
	private void initIndexIcon(int pagerSize, int curPos) {
		indexIconOne.setVisibility(View.INVISIBLE);
		indexIconTwo.setVisibility(View.INVISIBLE);
		indexIconThree.setVisibility(View.INVISIBLE);
		indexIconFour.setVisibility(View.INVISIBLE);
		indexIconFive.setVisibility(View.INVISIBLE);
		// 显示相应的小圆点
		if (pagerSize > 1) {
			indexIconOne.setVisibility(View.VISIBLE);
			indexIconTwo.setVisibility(View.VISIBLE);
		}
		if (pagerSize > 2) {
			indexIconThree.setVisibility(View.VISIBLE);
		}
		if (pagerSize > 3) {
			indexIconFour.setVisibility(View.VISIBLE);
		}
		if (pagerSize > 4) {
			indexIconFive.setVisibility(View.VISIBLE);
		}
		// 转换小圆点状态
		changeIndexIconState(curPos);
	}

	// 转换小原点状态
	private void changeIndexIconState(int curPos) {
		indexIconOne.setBackgroundResource(R.drawable.vp_index_normal);
		indexIconTwo.setBackgroundResource(R.drawable.vp_index_normal);
		indexIconThree.setBackgroundResource(R.drawable.vp_index_normal);
		indexIconFour.setBackgroundResource(R.drawable.vp_index_normal);
		indexIconFive.setBackgroundResource(R.drawable.vp_index_normal);
		if (curPos == 0) {
			indexIconOne.setBackgroundResource(R.drawable.vp_index_focus);
		} else if (curPos == 1) {
			indexIconTwo.setBackgroundResource(R.drawable.vp_index_focus);
		} else if (curPos == 2) {
			indexIconThree.setBackgroundResource(R.drawable.vp_index_focus);
		} else if (curPos == 3) {
			indexIconFour.setBackgroundResource(R.drawable.vp_index_focus);
		} else if (curPos == 4) {
			indexIconFive.setBackgroundResource(R.drawable.vp_index_focus);
		} else {
			indexIconFive.setBackgroundResource(R.drawable.vp_index_focus);
		}
	}

	/**
	 * viewPager 条目点击事件
	 */
	private View.OnClickListener pagerItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ad pages carry an AdvertiseResponseDTO and story pages a RecommendStoryDTO; any
			// other tag only reaches the pagerClick notification below.
			Object obj = v.getTag(R.id.tag_turn_oo);
			if (obj != null && obj instanceof RecommendStoryDTO) {
				final RecommendStoryDTO dto = (RecommendStoryDTO) obj;
				boolean isAuthStatus = CategoryAuthManage.getInstance(mContext)
						.getCategoryAuthStatus(dto.getCategoryId());
				// A category that requires authorization is never played from here: a logged-in
				// user gets a short toast, and a logged-out user is sent to the login screen.
				if (isAuthStatus) {// 需要权限
					if (ILoginService.getIntance().isUserLogin()) {
						Toast.makeText(mContext, R.string.no_authority_look, 0)
								.show();
					} else {
						mContext.startActivity(new Intent(mContext,
								LoginActivity.class));
					}
				} else {
					// 加密解密故事
					CategoryEncryptedDialog
							.getInstance(mContext)
							.categoryDecryption(mContext, dto.getCategoryId(),
									new CategoryEncryptedDialog.DecryptionCallBack() {
										@Override
										public void onOk() {
											showMedios(dto);
										}

										@Override
										public void onError() {
										}
									});
				}
			} else if (obj != null && obj instanceof AdvertiseResponseDTO) {
				AdvertiseResponseDTO advertiseBean = (AdvertiseResponseDTO) obj;
				AdvertiseOperateManager.getInstance().clickAdvertise(mContext,
						advertiseBean, 8);
			}
			if (pagerClick != null) {
				// Reads the plain tag, which initViewPagerData always sets to an Integer page
				// index.
				pagerClick.onClickListener(((Integer) v.getTag()).intValue());
			}
		}
	};

	public void setPagerChange(IPagerChange pagerChange) {
		this.pagerChange = pagerChange;
	}

	public void setPagerClick(IPagerClick pagerClick) {
		this.pagerClick = pagerClick;
	}

	/**
	 * 播放媒体文件
	 * 
	 * @param dto
	 */
	public void showMedios(final RecommendStoryDTO dto) {
		// PayManager decides whether the story may be played, and playback starts only inside its
		// sucess callback.
		PayManager.getInstance().storyPlayDeal(mContext, dto.getCategoryId(),
				dto.getName(), dto.getCoverUrl(), dto.getId(),
				dto.getMediaType(), new PayManager.PayVerify() {
					@Override
					public void sucess() {
						// Media type 0 starts the audio player, 1 the video player, 2 the
						// image-text viewer, and any other type shows a short not-supported toast.
						if (dto.getMediaType() == 0) {
							CategoryStorysDBService dbService = new CategoryStorysDBService(
									mContext);
							// Loads the category's stories of the same media type for the last
							// user, in default order, from the local database so that the player
							// gets the whole list.
							List<MediaDTO> dtos = dbService
									.queryCategoryStorys(ILoginService
											.getIntance().getLastUserId(), dto
											.getCategoryId(),
											StoryUtil.StorySortID.defaultOrder
													.value() + "", dto
													.getMediaType());
							if (audioPlayControl != null
									&& startAudioPlay != null) {
								audioPlayControl.setPlayMedias(dtos);
								// The audio player gets the clicked story as its current item,
								// while the video player gets it as an argument at launch.
								audioPlayControl.setCurrentPlayMedia(dto);
								startAudioPlay
										.startAudioPlayActivity(mContext);
							}
						} else if (dto.getMediaType() == 1) {
							CategoryStorysDBService dbService = new CategoryStorysDBService(
									mContext);
							List<MediaDTO> dtos = dbService
									.queryCategoryStorys(ILoginService
											.getIntance().getLastUserId(), dto
											.getCategoryId(),
											StoryUtil.StorySortID.defaultOrder
													.value() + "", dto
													.getMediaType());
							if (videoPlayControl != null
									&& startVideoPlayActivity != null) {
								videoPlayControl.setPlayMedias(dtos);
								startVideoPlayActivity.startVideoPlayActivity(
										mContext, dto, VideoPlayMode.COMBINE);
							}
						} else if (dto.getMediaType() == 2) {
							if (imageTextShow != null) {
								imageTextShow.startImageTextShowActivity(
										mContext, dto);
							}
						} else {
							Toast.makeText(mContext, R.string.not_support, 0)
									.show();
						}
					}
				}, false);
	}

	/**
	 * 轮播条目改变监听
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			// Updates this view first and then notifies the outside listener with the same index.
			pagerChangeDeal(index);
			// 通知外部监听
			if (pagerChange != null) {
				pagerChange.onChangeListener(index);
			}
		}

		@Override
		public void onPageScrolled(int index, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int index) {

		}
	};

	/**
	 * 轮播条目改变处理逻辑
	 * 
	 * @param index
	 */
	private void pagerChangeDeal(int index) {
		// Indexes outside mDatas are ignored, so a stale index after the list shrinks changes
		// nothing.
		if (mDatas.size() > index) {
			CarouselData data = mDatas.get(index);
			if (data.getDataType() == CarouselData.CarouselDataType.advertise) {
				AdvertiseResponseDTO dto = data.getAdvertiseDto();
				recommendTitle.setVisibility(View.GONE);
				adMarker.setVisibility(View.VISIBLE);
				// Reports a view only when no record exists under the key ad id plus "_" plus last
				// user id; that record is written by the callback registered in initView.
				if (dto != null
						&& !(ADManager.getInstance(mContext).checkAdviseExist(dto
								.getADId()
								+ "_"
								+ ILoginService.getIntance().getLastUserId()))) {
					AdvertiseOperateManager.getInstance().browseAdvertise(
							mContext, dto, 8);
				}
			} else {
				recommendTitle.setText(data.getStoryDto().getName());
				recommendTitle.setVisibility(View.VISIBLE);
				adMarker.setVisibility(View.GONE);
			}
			changeIndexIconState(index);
		}
	}

	private ScheduledFuture<?> scheduleAtFixedRate;
	private ScheduledExecutorService autoPlayExecutor;

	/**
	 * Restarts the timer that onDetachedFromWindow stopped, but only when pages already exist.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!pagers.isEmpty()) {
			startViewpagerAutoPlay(carouselRate);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer before detaching so it no longer posts page changes to a view that is
		// off screen.
		stopViewpagerAutoPlay();
		super.onDetachedFromWindow();
	}

	/**
	 * 开启定时自动播放任务
	 * 
	 * @param seconds 时间间隔（秒）
	 */
	private void startViewpagerAutoPlay(final int seconds) {
		// A non-null future means a timer is already running, so repeated calls do not stack a
		// second one.
		if (scheduleAtFixedRate == null) {
			autoPlayExecutor = Executors.newSingleThreadScheduledExecutor();
			scheduleAtFixedRate = autoPlayExecutor
					.scheduleAtFixedRate(new Runnable() {
						@Override
						public void run() {
							// The tick runs on the executor thread, so the page change is posted
							// to the pager and runs 200 ms later on the UI thread.
							viewPager.postDelayed(new Runnable() {
								@Override
								public void run() {
									int pagerSize = pagers.size();
									if (pagerSize > 0) {
										int curIndex = viewPager
												.getCurrentItem();
										// Wraps to the first page after the last; with three
										// pages, index 2 moves to 0.
										viewPager.setCurrentItem((curIndex + 1)
												% pagerSize);
									}
								}
							}, 200);
						}
					}, seconds, seconds, TimeUnit.SECONDS);
		}
	}

	/**
	 * 停止定时播放任务
	 */
	public void stopViewpagerAutoPlay() {
		if (scheduleAtFixedRate != null) {
			// Cancelling the future stops the ticks, and the executor created for it is shut
			// down here.
			scheduleAtFixedRate.cancel(true);
			// Cleared so that a later startViewpagerAutoPlay call creates a fresh executor and
			// timer.
			scheduleAtFixedRate = null;
		}
		if (autoPlayExecutor != null) {
			autoPlayExecutor.shutdownNow();
			autoPlayExecutor = null;
		}
	}

	// 注册广告提交回调
	private void registerAdsSubmitCallBack() {
		AdsSubmitResultCallBackManager.getInstance().setCurrentActivity(
				new IAdsSubmitCallBack() {
					@Override
					public void loadAdsSuccess(String adsSubmitRequestDTO) {
					}

					@Override
					public void loadAdsFailed(String errMsg) {
					}

					@Override
					public void loadAdsSuccessOO(AdsSubmitRequestDTO dto) {
						if (dto != null) {
							// 记录该用户已浏览的广告
							String userId = ILoginService.getIntance()
									.getLastUserId();
							// Stores the ad id plus "_" plus user id as seen, the same key
							// pagerChangeDeal looks up before reporting a view.
							ADManager.getInstance(mContext).AddAdviseInfo(
									dto.getADId() + "_" + userId, true);
						}
					}
				});
	}

	/******************** pager条目点击监听 ***************************/
	private interface IPagerClick {
		void onClickListener(int pos);
	}

	/******************** pager条目改变监听 ***************************/
	public interface IPagerChange {
		void onChangeListener(int pos);
	}
}
