/*
 * Shows one story passed in through the intent: its title, a cover image taken from a cached
 * thumbnail, a cached file or a fresh download, and its HTML body in a WebView, with a bar of
 * share, collect, praise and comment actions and their counts. Views are bound first, then the
 * story fills them, then ads load into the ad view. After the page loads, injected script feeds
 * image and link URLs to a JavaScript bridge, which opens a gallery or a web page on tap. Sharing
 * waits on two readiness flags before it swaps a progress dialog for the share dialog. The static
 * starter also sends begin and end listen requests.
 */
package com.ixririo.imagetextshow.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.manager.AdvertiseLoadManager;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.manager.IAdvertiseLoadResult;
import com.jh.advertisement.view.AdsViewForIndieApp;
import com.jh.app.util.BaseToast;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.app.util.ImageFactory;
import com.jh.common.app.application.AppSystem;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.share.ShareView;
import com.jh.normalwebcomponent.NormalWebActivity;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.publicshareinterface.interfaces.IshareView;
import com.jh.util.LogUtil;
import com.ixririo.imagetextshow.view.ScrollerWebView;
import com.ixririo.imagetextshow.view.TapAwareRelativeLayout;
import com.ixririo.publiccomponent.activity.MVPBaseActivity;
import com.ixririo.publiccomponent.comment.activity.CommentActivity;
import com.ixririo.publiccomponent.comment.entity.CollectShareInfoTask;
import com.ixririo.publiccomponent.comment.entity.ShareInfoDTO;
import com.ixririo.publiccomponent.comment.net.BeginListenAPI;
import com.ixririo.publiccomponent.comment.net.EndListenAPI;
import com.ixririo.publiccomponent.db.FileDBService;
import com.ixririo.publiccomponent.db.ImageDBService;
import com.ixririo.publiccomponent.db.StoryDBService;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.Constants;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.MediaOperateType;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.publiccomponent.util.ThemeUtil;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.ixririo.publiccomponent.view.ShareDialog;
import com.ixririo.publiccomponent.view.StoryReportDialog;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseClick;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseShow;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageTextShowActivity extends MVPBaseActivity implements View.OnClickListener, StoryOperateUtils.StoryActionCallback {
	/**
	 * Intent extra key for the serialized MediaDTO; the static starter writes it and initView
	 * reads it.
	 */
	private static final String STORYID = "storyID";
	private ScrollView mScrollView;
	private TapAwareRelativeLayout tapAwareRL;
	private LinearLayout operateLayout;
	private LinearLayout mShared;// 分享
	private LinearLayout mCollected, mPraise, mDots;// 收藏，点赞
	private TextView mCollected_tv, mPraise_tv, mComment_tv, mShared_tv;
	private WebView mWebView;
	private TextView mTitle;
	private LinearLayout mAllScrollView;
	private LinearLayout mControlView;
	private LinearLayout mBack;
	private LinearLayout mRight;
	private ImageView content_ImageView;
	private ViewPager mViewPager;
	private int width;
	private AdsViewForIndieApp mAdView;
	/**
	 * Static, so every instance shares them; onCreate overwrites them with the screen width and
	 * one third of the screen height. WIDTH_SIZE is passed as both bounds when large cover files
	 * are compressed.
	 */
	private static int WIDTH_SIZE = 600;
	private static int HIGHT_SIZE = 400;
	/**
	 * Null until the ad load succeeds; the showing callback passes it to browseAdvertise every
	 * time an ad is shown.
	 */
	protected List<AdvertiseResponseDTO> advertiseInfos;
	private IAdvertiseLoadResult advertiseLoadResult;
	private AdvertiseShow advertiseShow;
	private AdvertiseClick advertiseClick;
	protected StoryDBService sDBService;
	/**
	 * Copied from mShowStory in initView; the share-permission check and the report dialog key on
	 * it.
	 */
	String storyId;
	private ImageView mShared_iv;//分享
	private ImageView mCollected_iv;//收藏
	private ImageView mPraise_iv;//点赞
	private ImageView mComment_iv;//评论

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagetext_show);
		// Each HardwareInfo call reads the screen size of the current display.
		HIGHT_SIZE = new HardwareInfo(this).getScreenHeight() / 3;
		WIDTH_SIZE = new HardwareInfo(this).getScreenWidth();
		// Order matters: setLisener, initView and loadAD all dereference view fields that
		// findViews assigns.
		findViews();
		setLisener();
		initView(false);
		loadAD();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate too, so the button bar is refreshed twice on first launch; with
		// isResume true only the counts and button states are refreshed, not the cover or HTML.
		initView(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// finish is called before the superclass handles back.
		finish();		
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmap held by the cover view, then nulls the field so a download that
		// completes later skips setImageBitmap through its null check.
		Drawable drawable = this.content_ImageView.getDrawable();
		if (drawable != null) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap bm = bd.getBitmap();
			if (bm != null) {
				bm.recycle();
			}
		}
		this.content_ImageView = null;
	}

	private void loadAD() {
		// The load callback is built once and reused on later calls; success shows and refills the
		// ad view, failure hides it.
		if (advertiseLoadResult == null) {
			advertiseLoadResult = new IAdvertiseLoadResult() {
				@Override
				public void success(List<AdvertiseResponseDTO> advertiseInfos) {
					ImageTextShowActivity.this.advertiseInfos = advertiseInfos;
					// A null list leaves the ad view's visibility as it was.
					if (advertiseInfos != null) {
						mAdView.setVisibility(View.VISIBLE);
						mAdView.clearOldAdvertiseView();
						mAdView.FillDataByContentPage(advertiseInfos, 16);
					}
					LogUtils.getInst().logE("ads", "广告加载成功");
				}

				@Override
				public void faild(String errMeg) {
					mAdView.setVisibility(View.GONE);
					LogUtils.getInst().logE("ads", "广告加载失败");
				}

			};
		}
		// The constant 16 is passed to the load, fill, browse and click calls alike; change them
		// together.
		AdvertiseLoadManager.loadAdvertiseInfos(this, 16, 0,
				advertiseLoadResult);

		// Unlike the load and click callbacks, this one is rebuilt on every call.
		advertiseShow = new AdvertiseShow() {
			
			@Override
			public void advertiseShowing(RelativeLayout view, int position) {
				AdvertiseOperateManager.getInstance().browseAdvertise(ImageTextShowActivity.this, advertiseInfos, 16);
			}
		};
		mAdView.setAdvertiseShow(advertiseShow);

		if (advertiseClick == null) {
			advertiseClick = new AdvertiseClick() {
				@Override
				public void advertiseOnClick(AdvertiseResponseDTO responseDTO,int adstype) {
					mAdView.clickAdvertise(responseDTO, 16);
				}
			};
		}
		mAdView.setAdvertiseClick(advertiseClick);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; share, collect and praise first need a network connection, or a
		// toast is shown.
		if (v.getId() == R.id.topnav_left_area) {
			onBackPressed();
		} else if (v.getId() == R.id.ll_shared) {//分享
			if (NetworkUtils.isNetworkAvaliable(this)) {
				shareStory();
			} else {
				Toast.makeText(this, getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == R.id.ll_collect) {// 收藏
			if (NetworkUtils.isNetworkAvaliable(this)) {
				if(mShowStory != null){
					// The local story is marked collected and its count raised right away, without
					// waiting for actionFinish, which does nothing; updateBtnAreaInfos then
					// disables the collect button, so it cannot be clicked again.
					StoryOperateUtils.favoriteStory(this, mShowStory.getId(), mShowStory.isHasCollected(), mShowStory.getCollectCount(), this);	
					mShowStory.setHasCollected(true);
					mShowStory.setCollectCount(mShowStory.getCollectCount() + 1);
					updateBtnAreaInfos(mShowStory);
				}				
			}else {
				Toast.makeText(this, getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.ll_praise) {// 点赞
			if (NetworkUtils.isNetworkAvaliable(this)) {
				if(mShowStory != null){
					// Same pattern as collect: the current praised state and count go to
					// StoryOperateUtils, then the local copy is set to praised, incremented by one
					// and redrawn.
					StoryOperateUtils.likedStory(this, mShowStory.getId(), mShowStory.isHasPraised(),
					mShowStory.getPraiseCount(), this);				
					mShowStory.setHasPraised(true);
					mShowStory.setPraiseCount(mShowStory.getPraiseCount() + 1);
					updateBtnAreaInfos(mShowStory);
				}
			} else {
				Toast.makeText(this, getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == R.id.ll_comment) {// 评论
			// Opens the comment screen with the story id under the "storyId" extra.
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("storyId", mShowStory.getId());
			startActivity(intent);
		} else if (v.getId() == R.id.report_imageview) {
			showReportDialog();
		} else if (v.getId() == R.id.allScrollView) {

		} else if (v.getId() == R.id.tapAwareRL) {
			// A tap on the content area toggles the top control bar.
			controlShow();
		} else if (v.getId() == R.id.rl_vp) {

		}
	}

	private void controlShow() {
		// isShown is true only when the view and all its ancestors are visible, so a hidden parent
		// also leads to the VISIBLE branch.
		if (mControlView.isShown()) {
			mControlView.setVisibility(View.GONE);
		} else {
			mControlView.setVisibility(View.VISIBLE);
		}
	}

	private void initView(boolean isResume) {
		// The right nav area and its separator are hidden each time, leaving only back and title.
		mRight.setVisibility(View.INVISIBLE);
		findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);
		// 赋值故事
		if (mShowStory == null) {
			// Read from the intent only the first time; later calls keep the in-memory object with
			// its locally changed counts and flags.
			mShowStory = (MediaDTO) getIntent().getSerializableExtra(STORYID);
		}
		// Cover and HTML are filled only on create, never on resume.
		if (mShowStory != null && !isResume) {
			// 设置数据到界面
			fillViewData(mShowStory);
		}
		if (mShowStory != null) {
			storyId = mShowStory.getId();
		}
		// 更新按钮区域信息
		updateBtnAreaInfos(mShowStory);
	}

	/**
	 * Download prefix with no trailing separator, so a timestamp of 123 saves to
	 * ".../DCIM/Camera123.jpg".
	 */
	private String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera";

	private void fillViewData(MediaDTO showStory) {
		// An empty name falls back to the fixed title "无名故事".
		mTitle.setText(TextUtils.isEmpty(showStory.getName()) ? "无名故事" : showStory.getName());
		String urlString = "";

		// With no cover URL the image comes from the thumbnail cached under the story id; without
		// one the whole image container is hidden.
		if (TextUtils.isEmpty(showStory.getCoverUrl())) {
			ImageDBService dbService = new ImageDBService(this);
			byte[] thumb = dbService.getImageCache(showStory.getId());
			if (thumb != null) {
				content_ImageView.setImageBitmap(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
			} else {
				mRl_vp.setVisibility(View.GONE);
			}
		} else {
			urlString = showStory.getCoverUrl();
			FileDBService dbService = new FileDBService(this);
			String urlstr = urlString;
			if (urlstr == null) {
				urlstr = "";
			}
			// The cache maps the last user id and the original-size URL to a local path; an empty
			// result means the file is not on disk yet.
			String localUrl = dbService.getLocalUrl(ILoginService.getIntance().getLastUserId(),
					UrlHelpers.getOriginalFileUrl(urlstr, FileServicerType.mvpPic));
			// Runs when the download finishes: it records the new cache entry, shrinks files over
			// 200 KB, rotates by EXIF, resizes the container to the image's aspect ratio and shows
			// it if the activity is not destroyed.
			DownloadListener listener = new DownloadListener() {
				@Override
				public void success(String srcUrl, String saveLocation) {
					FileDBService dbService = new FileDBService(ImageTextShowActivity.this);
					dbService.insertFileCache(ILoginService.getIntance().getLastUserId(), srcUrl, saveLocation);
					String localUrl = saveLocation;
					File file = new File(localUrl);
					// 1024 * 200 = 204800 bytes; a 300 KB file is compressed with WIDTH_SIZE as
					// both bounds and the returned path is used instead.
					if (file.exists() && file.length() > 1024 * 200) {
						localUrl = ImageFactory.compressPicPath(WIDTH_SIZE, WIDTH_SIZE, localUrl,
								ImageTextShowActivity.this);
					}
					Bitmap bitmap = loadBitmap(localUrl);
					if (bitmap != null) {
						setWH(bitmap.getWidth(), bitmap.getHeight());
						if (content_ImageView != null) {
							content_ImageView.setImageBitmap(bitmap);
						}
					}
				}

				@Override
				public void setDownloadedSize(float downloadedSize) {
				}

				@Override
				public void setDownAllSize(float downLoadAllSize) {
				}

				@Override
				public void failed(String srcUrl, Exception e) {
				}
			};

			// Nothing cached yet, so the original-size image downloads to a timestamped path and
			// the listener above finishes the job.
			if (TextUtils.isEmpty(localUrl)) {
				DownloadService downloadService = DownloadService.getInstance();
				String url = urlString;
				if (url == null) {
					url = "";
				}
				downloadService.executeDownloadTask(
						UrlHelpers.getOriginalFileUrl(url, FileServicerType.mvpPic), path + System.currentTimeMillis()
								+ ".jpg", listener);
			} else {
				// The previous bitmap is recycled before a new one replaces it.
				Drawable drawable = content_ImageView.getDrawable();
				if (drawable != null) {
					BitmapDrawable bd = (BitmapDrawable) drawable;
					Bitmap bm = bd.getBitmap();
					if (bm != null) {
						bm.recycle();
					}
				}
				File file = new File(localUrl);
				// Same 200 KB threshold as the download path.
				if (file.exists() && file.length() > 1024 * 200) {
					localUrl = ImageFactory.compressPicPath(WIDTH_SIZE, WIDTH_SIZE, localUrl, this);
				}
				Bitmap bitmap = loadBitmap(localUrl);
				if (bitmap != null) {
					setWH(bitmap.getWidth(), bitmap.getHeight());
					content_ImageView.setImageBitmap(bitmap);
				}
				if (TextUtils.isEmpty(urlString)) {
					content_ImageView.setImageResource(R.drawable.default_picture_big);
				}
			}
		}

		// The HTML is wrapped in a div that sets word breaking and a grey text color, then loaded
		// with no base URL; when it finishes, onPageFinished injects the click script.
		if (!TextUtils.isEmpty(showStory.getHtml())) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("<div style=\"wordbreak:breakall;color:#666664\">"); //设置字符串自动换行以及字体颜色
			buffer.append(showStory.getHtml());
			buffer.append("</div>");
			mWebView.loadDataWithBaseURL(null, buffer.toString(), "text/html", "UTF-8", null);
		}

	}
	private void updateBtnAreaInfos(MediaDTO showStory){
		if(showStory != null){
			// Stories whose operate type is noOperate show no action bar at all.
			if(showStory.getOperateType().equals(MediaOperateType.noOperate)){
				operateLayout.setVisibility(View.GONE);
			}else {
				operateLayout.setVisibility(View.VISIBLE);
				UserInfo info = UserManager.getInstance().getUserInfo();
				// Parsed as (startsWith || (status != 1 && no permission)) ? false : true.
				// Example: id "abc" with status 1 gives true; status 0 with no logged-in user
				// gives false; status 0 for a user who has create permission gives true.
				boolean isStoryPublish =  showStory.getId().startsWith("ITOLD_")
						|| (showStory.getStatus() != 1 && (info == null || !info.ismMVPCreateMediaPermission())) ? 
								false : true; 
				if(!isStoryPublish){
					// An unpublished story gets every action disabled and the report link hidden.
					initStoryOperateStatus(false);
				}else {//根据点赞，收藏状态初始化界面
					initStoryOperateStatus(true);
					// Once praised or collected, the matching button shows its selected icon and
					// is disabled, which blocks repeat requests.
					mPraise_iv.setImageResource(showStory.isHasPraised() ? R.drawable.praise_selected :
						ThemeUtil.getInstance().getDrawableResId(getApplicationContext(), "praise_normal"));
					mPraise.setEnabled(showStory.isHasPraised() ? false : true);
					mCollected_iv.setImageResource(showStory.isHasCollected() ? R.drawable.collect_selected :
						ThemeUtil.getInstance().getDrawableResId(getApplicationContext(), "collect_normal"));
					mCollected.setEnabled(showStory.isHasCollected() ? false : true);
				}
				// These share checks run after initStoryOperateStatus, so they can override the
				// share button it just enabled.
				CategoryEncryptedDialog.CategoryEncryptedStatus categoryEncryptedStatus = CategoryEncryptedDialog.getInstance(this).
						getCategoryEncryptedStatus(showStory.getCategoryId());
				if(categoryEncryptedStatus == CategoryEncryptedDialog.CategoryEncryptedStatus.open){
					mShared_iv.setImageResource(R.drawable.share_select);
					mShared.setEnabled(false);
				}
				// Without share permission for this story id, the share button is disabled even
				// for a published story.
				boolean shareAuthor = PayManager.getInstance().hasShareAuthor(storyId);
				if(!shareAuthor){
					mShared.setEnabled(false);
					mShared_iv.setImageResource(R.drawable.share_select);
				}
				// Counts are formatted by StoryUtil; the collect and praise values may include the
				// local increments from onClick.
				mShared_tv.setText(StoryUtil.getShareCountStr(showStory.getShareCount()));//分享
				mCollected_tv.setText(StoryUtil.getCollectCountStr(showStory.getCollectCount()));//收藏
				mPraise_tv.setText(StoryUtil.getPraiseCountStr(showStory.getPraiseCount()));//赞
				mComment_tv.setText(StoryUtil.getCommentCountStr(showStory.getCommentCount()));//评论
			}
		}
	}

	private void setLisener() {
		// Only the nav back and action-bar buttons are registered here; the other clickable views
		// get this listener in findViews.
		mBack.setOnClickListener(this);
		mShared.setOnClickListener(this);
		mCollected.setOnClickListener(this);
		mPraise.setOnClickListener(this);
		mComment.setOnClickListener(this);
	}

	@SuppressLint("JavascriptInterface")
	private void findViews() {
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		tapAwareRL = (TapAwareRelativeLayout) findViewById(R.id.tapAwareRL);
		tapAwareRL.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.topnav_center_area_txt);
		mBack = (LinearLayout) findViewById(R.id.topnav_left_area);
		mRight = (LinearLayout) findViewById(R.id.topnav_right_area);
		content_ImageView = (ImageView) findViewById(R.id.content_viewpager);
		mAllScrollView = (LinearLayout) findViewById(R.id.allScrollView);
		mAllScrollView.setOnClickListener(this);
		mDots = (LinearLayout) findViewById(R.id.point_group);
		// The layout view is a ScrollerWebView but is kept through the plain WebView type.
		mWebView = (ScrollerWebView) findViewById(R.id.wv_imagetext_lyric);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Color 0 is fully transparent, so the layout background shows behind the HTML.
		mWebView.setBackgroundColor(0);
		mWebView.setOnClickListener(this);
		// Not focusable, so the WebView does not take focus from the enclosing scroll view.
		mWebView.setFocusable(false);
		mWebView.setFocusableInTouchMode(false);
		// The bridge is exposed to page script as window.imagelistener; only its methods annotated
		// @JavascriptInterface can be called from script.
		mWebView.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
		// 页面加载完成后为图片和链接注册点击回调
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Both lists are cleared first so a reload does not duplicate entries. The script
				// then reports each img src and alt and each anchor href, and replaces their
				// onclick handlers so taps go to openImage or openHref, with the link's default
				// navigation suppressed.
				imageUrls.clear();
				aUrls.clear();
				mWebView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); var aobjs = document.getElementsByTagName(\"a\"); for(var i=0;i<objs.length;i++)  {    window.imagelistener.collImageSrc(objs[i].src,objs[i].alt);    objs[i].onclick=function()      {          window.imagelistener.openImage(this.src,this.alt);      }  }for(var i=0;i<aobjs.length;i++)  {    window.imagelistener.collAHref(aobjs[i].href);    aobjs[i].onclick=function()      {          window.imagelistener.openHref(this.href);           window.event.returnValue = false;      }  }})()");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		operateLayout = (LinearLayout) findViewById(R.id.btn_play_area);
		mRl_vp = (RelativeLayout) findViewById(R.id.rl_vp);
		mRl_vp.setOnClickListener(this);
		mControlView = (LinearLayout) findViewById(R.id.controlView);
		mShared = (LinearLayout) findViewById(R.id.ll_shared);
		mShared_iv = (ImageView) findViewById(R.id.iv_shared);
		mShared_tv = (TextView) findViewById(R.id.tv_shared);
		mCollected = (LinearLayout) findViewById(R.id.ll_collect);
		mCollected_iv = (ImageView) findViewById(R.id.iv_collect);
		mCollected_tv = (TextView) findViewById(R.id.tv_collect);
		mPraise = (LinearLayout) findViewById(R.id.ll_praise);
		mPraise_iv = (ImageView) findViewById(R.id.iv_praise);
		mPraise_tv = (TextView) findViewById(R.id.tv_praise);
		mComment = (LinearLayout) findViewById(R.id.ll_comment);
		mComment_iv = (ImageView) findViewById(R.id.iv_comment);
		mComment_tv = (TextView) findViewById(R.id.tv_comment);
		mAdView = (AdsViewForIndieApp) findViewById(R.id.player_ad);
		mReportImageView = (TextView) findViewById(R.id.report_imageview);
		mReportImageView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mReportImageView.setOnClickListener(this);
	}

	/*** start---------------分享故事-------------***/
	private ShareDialog shareDialog;
	private ProgressDialog progressDialog;
	/**
	 * Two readiness flags: cover image ready and share URL ready. showShareDialog needs both at 1
	 * and resets them to 0 when it shows the dialog.
	 */
	private int loadImgStatus = 0;
	private int loadShortUrlStatus = 0;
	private DownloadListener picDownloadListener;
	private CollectShareInfoTask.IUpdateStoryShareCallBack updateStoryShareCallBack;

	private void shareStory() {
		// Repeats the network check from onClick, so other callers get the same guard.
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			Toast.makeText(this, getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
		} else {
			if (shareDialog == null)
				shareDialog = new ShareDialog(this);
			// If the device cannot share, only a toast is shown and no progress dialog appears.
			if(!shareDialog.checkSupportShare()){
				BaseToast.getInstance(this, getString(R.string.share_local_not_support)).show();
			}else if (mShowStory == null) {
				LogUtil.newInstance(this).info(getString(R.string.share_error));
			} else {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.share_info_get));
				}
				progressDialog.show();

				String shareImageUrl = null;
				if (mShowStory != null && null != mShowStory.getCoverUrl()) {
					// Share image is the thumbnail URL of the cover; it stays null when there is
					// no cover.
					shareImageUrl = UrlHelpers.getThumbImageUrl(mShowStory.getCoverUrl(), FileServicerType.mvpPic);

				}

				if (!TextUtils.isEmpty(shareImageUrl) && shareImageUrl.startsWith("http://")) {
					String saveLocation = FileCache.getInstance(this).getLocalFileAbsoluteName(shareImageUrl,
							FileCache.FileEnum.IMAGE);
					File imagefile = new File(saveLocation);
					// A non-empty cached file counts as ready at once.
					if (imagefile != null && imagefile.exists() && imagefile.length() > 0) {
						loadImgStatus = 1;
						showShareDialog(progressDialog, shareDialog);
					} else {
						if (picDownloadListener == null) {
							picDownloadListener = new DownloadListener() {
								@Override
								public void success(String srcUrl, String saveLocation) {
									loadImgStatus = 1;
									showShareDialog(progressDialog, shareDialog);
								}

								@Override
								public void setDownloadedSize(float downloadedSize) {
								}

								@Override
								public void setDownAllSize(float downLoadAllSize) {
								}

								@Override
								public void failed(String srcUrl, Exception e) {
									// A failed download still marks the image ready, so sharing
									// goes on without waiting for it.
									success(srcUrl, null);
								}
							};
						}
						DownloadService.getInstance().executeDownloadTask(shareImageUrl, saveLocation,
								picDownloadListener);
					}
				} else {
					loadImgStatus = 1;
					showShareDialog(progressDialog, shareDialog);
				}

				String appid = AppSystem.getInstance().getAppId();
				String storyId = mShowStory.getId();
				final String longUrl;
				// The share link is built from the story id and app id; the host is a fixed one
				// when the app's package name matches, else Constants.HTTP_BASE.
				if (AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")) {
					longUrl = "http://stories.example//Story/GetShared?svid=" + storyId + "&appId=" + appid;
				} else {
					longUrl = Constants.HTTP_BASE + "/Story/GetShared?svid=" + storyId + "&appId=" + appid;
				}

				// Called synchronously with the long URL, which sets the URL flag right away.
				// Trace: with the image cached, the first showShareDialog call sees only the image
				// flag at 1 and does nothing, and the call at the end of dealShare finds both
				// flags at 1 and opens the dialog.
				dealShare(longUrl, storyId);

				shareDialog.setGetShortUrlContent(new IshareView.IShareShortUrlContent() {
					@Override
					public String getShareShortUrlContent(String shortUrl, String imageUrl, String shareTitle,
							String shareContent, String shareMessage, String shareAppName, int shareId) {
						System.out.println("--shorturlbbs:" + shortUrl);
						// When the share view supplies a short URL, the message is rebuilt with it
						// and the app name it passes.
						return orgShareContent(shortUrl, shareTitle, shareAppName).toString();
					}
				});

			}
		}
	}

	private void dealShare(String shortUrl, String storyId) {
		// Applies only if the story shown is still the one the URL was built for.
		if (mShowStory.getId().equals(storyId)) {
			String sUrl = shortUrl;
			if (sUrl == null) {
				sUrl = "";
			}
			final String shareWebPageUrl = sUrl;
			final String shareTitle = mShowStory.getName();
			String shareImageUrl = UrlHelpers.getThumbImageUrl(mShowStory.getCoverUrl(), FileServicerType.mvpPic);
			String shareAppname = getResources().getString(R.string.app_name);
			StringBuffer buffer = orgShareContent(shareWebPageUrl, shareTitle, shareAppname);// 分享内容
			shareDialog.setShareContent(shareWebPageUrl, shareTitle, buffer.toString(), shareImageUrl, null,
					shareAppname, new ShareView.shareResult() {

						@Override
						public void success(String AppName) {
							System.out.println("333333333333333");
							collectShareInfo(AppName, shareWebPageUrl);
							dissmissShareDialog(shareDialog);
						}

						@Override
						public void faild() {
							dissmissShareDialog(shareDialog);
						}

						@Override
						public void cancle() {
						}
					});
			loadShortUrlStatus = 1;
			showShareDialog(progressDialog, shareDialog);

		}

	}

	private StringBuffer orgShareContent(String shareWebPageUrl, String shareTitle, String shareAppname) {
		StringBuffer buffer = new StringBuffer();
		// Example: app "A", title "T", URL "u" gives "我正在用#A#阅读《T》,你也试试吧。u"; a null title is
		// appended as "null".
		buffer.append("我正在用#").append(shareAppname).append("#阅读《").append(shareTitle).append("》").append(",你也试试吧。")
				.append(shareWebPageUrl);
		return buffer;
	}

	private void dissmissShareDialog(ShareDialog shareDialog) {
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
	}

	private void collectShareInfo(String appName, String shareWebPageUrl) {
		// Way is always 1 here; the task gets the story's current share count.
		final ShareInfoDTO shareInfo = new ShareInfoDTO();
		shareInfo.setDescription(appName);
		shareInfo.setLink(shareWebPageUrl);
		shareInfo.setStoryId(mShowStory.getId());
		shareInfo.setWay(1);
		shareInfo.setAppId(AppSystem.getInstance().getAppId());
		CollectShareInfoTask collectShareInfoTask = new CollectShareInfoTask(shareInfo, this, mShowStory.getShareCount());
		if(updateStoryShareCallBack == null){
			// Built once and reused; it stores the reported count plus one in the story table and,
			// if the same story is still shown, raises the in-memory count and redraws the bar.
			updateStoryShareCallBack = new CollectShareInfoTask.IUpdateStoryShareCallBack() {			
				@Override
				public void notifyShareCount(String storyId, int shareCount) {
					if(sDBService == null){
						sDBService = new StoryDBService(ImageTextShowActivity.this.getApplicationContext());
					} 
					sDBService.updateStoryShareCount(storyId, shareCount + 1);			
					if(mShowStory.getId().equals(storyId)){
						mShowStory.setShareCount(mShowStory.getShareCount() + 1);	
						updateBtnAreaInfos(mShowStory);						
					}
				}
			};
		}
		collectShareInfoTask.setCallback(updateStoryShareCallBack);
		// Submitted through executeTaskIfNotExist rather than started directly.
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(collectShareInfoTask);
	}

	private void showShareDialog(ProgressDialog progressDialog2, Dialog shareDialog2) {
		// Shows only while the progress dialog is still up; if it was dismissed, nothing happens
		// and both flags keep their values.
		if (loadImgStatus == 1 && loadShortUrlStatus == 1) {
			if(progressDialog2 != null && progressDialog2.isShowing()){
				progressDialog2.dismiss();
				loadImgStatus = 0;
				loadShortUrlStatus = 0;
				shareDialog2.show();
			}
		}
	}

	/*** end----------------分割线--------------***/
	
   private MediaDTO mShowStory;                       // 当前显示的故事
   private LinearLayout mComment;                     // 评论
   /**
    * Static value taken from the begin-listen response and sent back in the end-listen request.
    */
   private static String bTime;
   private TextView mReportImageView;
   private RelativeLayout mRl_vp;
   private StoryReportDialog mReportDialog;
	/**
	 * Starts the screen, then, unless the story's operate type is noOperate, sends a begin-listen
	 * request and, on any non-null response, sends the end-listen request at once with two zero
	 * values. The user id is null when no user info is present.
	 */
	public static void startImageTextShowActivity(Context context, MediaDTO dto) {
		Intent intent = new Intent(context, ImageTextShowActivity.class);
		intent.putExtra(STORYID, dto);

			final String appId = AppSystem.getInstance().getAppId();
			String userId = null;
			if (UserManager.getInstance().getUserInfo() != null) {
				userId = UserManager.getInstance().getUserInfo().getmID();
			}
			context.startActivity(intent);
			if (dto.getOperateType() != MediaOperateType.noOperate) {
				final String endUserId = userId;
				final String endStoryId = dto.getId();
				BeginListenAPI beginApi = new BeginListenAPI(appId, dto.getId(), userId);
				new BBStoryHttpResponseHandler(beginApi, new BasicResponse.APIFinishCallback() {
					@Override
					public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
						if (response != null) {
							BeginListenAPI.BeginListenResponse beginListenResponse = (BeginListenAPI.BeginListenResponse) response;
							bTime = beginListenResponse.getUserInfoList();
							EndListenAPI endApi = new EndListenAPI(appId, bTime, endUserId, 0, 0, endStoryId);
							new BBStoryHttpResponseHandler(endApi, new BasicResponse.APIFinishCallback() {
								@Override
								public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
								}
							});
							BBStoryRestClient.execute(endApi);
						}

					}
				});
				BBStoryRestClient.execute(beginApi);
			}
	}
	/**
	 * Filled by the bridge after each page load; imageUrls is passed to the gallery as its "paths"
	 * list.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayList<String> aUrls = new ArrayList<String>();
	/** js 回调方法 **/
	public class JavascriptInterface {

		/**
		 * The activity itself, used to start the gallery and web screens.
		 */
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * 收集图片URL
		 * 
		 * @param imageSrc 图片Url
		 */
		@android.webkit.JavascriptInterface
		public void collImageSrc(String imageSrc, String imageClass) {
			// Empty sources are skipped, and so are images whose alt is "Video" or "Audio".
			if (imageSrc == null || "".equals(imageSrc)) {
				return;
			}
			if (!TextUtils.isEmpty(imageClass) && (imageClass.equals("Video") || imageClass.equals("Audio"))) { // video,audio不加入
				return;
			}
			String s = imageSrc;
			if (s.trim().startsWith("file://")) {
				s = s.substring("file://".length());
			}
			imageUrls.add(s);

		}

		/**
		 * 收集p里面的A标签中 href的值
		 * 
		 * @param href 网页地址
		 */
		@android.webkit.JavascriptInterface
		public void collAHref(String href) {

			String newUrl = href;
			if (newUrl == null || "".equals(newUrl)) {
				return;
			}
			if (newUrl.trim().startsWith("file://")) {
				newUrl = newUrl.substring("file://".length());
			}
			aUrls.add(newUrl);

		}

		/**
		 * 打开图片
		 * 
		 * @param img 点击图片地址
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String img, String imgClass) {
			// 发送消息 切换controlview显示
			mHandler.sendEmptyMessage(100);
			if (!TextUtils.isEmpty(imgClass) && (imgClass.equals("Video") || imgClass.equals("Audio"))) { // video,audio不打开
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("image", !TextUtils.isEmpty(img) && img.startsWith("file:") ? img.replace("file://", "") : img);

			intent.putStringArrayListExtra("paths", imageUrls);
			intent.setClass(context, ImageShowActivity.class);
			context.startActivity(intent);
		}

		/**
		 * 打开URl
		 * 
		 * @param href 点击URL路径跳转地址
		 */
		@android.webkit.JavascriptInterface
		public void openHref(String href) {
			// 发送消息 切换controlview显示
			mHandler.sendEmptyMessage(100);
			// Only URLs starting with "http", which also covers "https", open in the in-app web
			// screen.
			if (TextUtils.isEmpty(href) || !href.startsWith("http")) {
				return;
			}
			CusTomTable ctt = new CusTomTable();
			ctt.setHrefUrl(href);
			NormalWebActivity.startNormalActivity(context, ctt);
		}

		@android.webkit.JavascriptInterface
		public void bodyClick() {
			// Toggles the control bar like controlShow, but touches the view directly.
			if (mControlView.isShown()) {
				mControlView.setVisibility(View.GONE);
			} else {
				mControlView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**************** 根据获取的图片的大小 动态设置view的大小 *****************/
	public void setWH(int widt, int height) {
		// Scales the container height to the screen width while keeping the aspect ratio. Example:
		// an 800x600 bitmap on a 1080-pixel-wide screen gives sc = 0.75 and a height of 810.
		double sc = (double) height / (double) widt;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		int imageHeight = (int) ((double) width * sc);
		// The cast requires the container's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRl_vp.getLayoutParams();
		lp.height = imageHeight;
		mRl_vp.setLayoutParams(lp);
	}

	/**************** 获得图片的正确方向 *****************/
	public Bitmap loadBitmap(String imgpath) {
		// Decodes the file at full size, then reads the EXIF orientation tag.
		Bitmap bm = BitmapFactory.decodeFile(imgpath);
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(imgpath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (exif != null) {
			int degree = 0;
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			// Only the three rotation values are applied; undefined, normal and flipped
			// orientations leave the bitmap as decoded.
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
			// 旋转图片
			if (degree != 0) {

				Matrix m = new Matrix();
				m.postRotate(degree);

				// createBitmap with filtering returns a new rotated bitmap that replaces bm.
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
			}
		}
		return bm;
	}
	/**************** Handler（点击后切换toolView显示） *****************/
	private Handler mHandler = new Handler() {
		// Created on the main thread with the activity, so the toggle that the bridge sends with
		// what 100 runs on the UI thread.
		public void handleMessage(Message msg) {
			if (msg != null && msg.what == 100) {
				controlShow();
			}
		};
	};
	/**
	 * Results of the collect and praise calls are ignored; onClick has already updated the local
	 * state.
	 */
	@Override
	public void actionFinish(boolean successed, StoryOperateUtils.StoryOperateType operateType) {
		
	}
	   /**
     * 初始化故事操作状态
     * @param canUsed
     */
	private void initStoryOperateStatus(boolean canUsed){
		// True gives themed normal icons, enabled buttons and a visible report link; false gives
		// selected icons, disabled buttons and hides the report link.
		mCollected_iv.setImageResource(canUsed ? ThemeUtil.getInstance().getDrawableResId(this, "collect_normal") :
			R.drawable.collect_selected);
		mCollected.setEnabled(canUsed); 
	
		mPraise_iv.setImageResource(canUsed ? ThemeUtil.getInstance().getDrawableResId(this, "praise_normal") :
			R.drawable.praise_selected);
		mPraise.setEnabled(canUsed);
	
		mShared_iv.setImageResource(canUsed ? ThemeUtil.getInstance().getDrawableResId(this, "share") :
			R.drawable.share_select);
		mShared.setEnabled(canUsed);
		
		mComment_iv.setImageResource(canUsed ? ThemeUtil.getInstance().getDrawableResId(this, "comment") :
			R.drawable.comment_select);
		mComment.setEnabled(canUsed);
		
		if(canUsed){
			mReportImageView.setVisibility(View.VISIBLE);
		}else {
			mReportImageView.setVisibility(View.GONE);
		}
	}
	
	public void showReportDialog(){
		// Built once, and only when a story id is known; later calls reuse it, and with no id
		// nothing is shown.
		if(mReportDialog == null && !TextUtils.isEmpty(storyId)){
			mReportDialog = new StoryReportDialog(ImageTextShowActivity.this, storyId);
		}
		if(mReportDialog != null){
			mReportDialog.show();
		}
		
	}
}
