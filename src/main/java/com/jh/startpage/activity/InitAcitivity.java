/*
 * Start page that shows a splash, an optional advertisement and a countdown, then opens the main
 * screen named in the app's configuration. onCreate registers the page as root activity, posts an
 * OnCreateEvent, starts the start-up network tasks and builds the views. onResume then starts a
 * once-a-second Handler tick that drives switchTurnTime on curTime. Skipping, the countdown
 * reaching -1, or having no ad ready when it reaches 3 all lead to startMainActivity, and
 * hasFinish, set in finish, stops later ticks and ad callbacks from acting.
 */
package com.jh.startpage.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.chatPlatformInterface.interfaces.IInterface;
import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.PublicApplication;
import com.jh.common.appmanager.AppManager;
import com.jh.common.appmanager.BaseRootActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.common.messagecenter.notification.NotifyManager;
import com.jh.component.format.Format;
import com.jh.component.format.FormatConfigLoader;
import com.jh.component.getImpl.ImplerControl;
import com.jh.eventControler.EventControler;
import com.jh.net.NetStatus;
import com.jh.startpage.service.ServiceImpl;
import com.jh.startpage.utils.AdvertisementReflection;
import com.jh.startpageInterface.event.OnCreateEvent;
import com.jh.utils.AdvertisetiseAnimationFactory;
import com.jh.utils.ViewUtils;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdsFisrtPageCallBackManager;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseShow;
import com.jinhe.publicAdvertisementInterface.interfaces.IAdsFisrtPageCallBack;
import com.pelmedor.commonlib.R;

import java.util.HashMap;

/**
 * 欢迎页
 * 
 */
public class InitAcitivity extends BaseRootActivity {

	public static final int REFRESH_AD_TIME = 0x111;
	private boolean isClicked = false;
	private boolean showFullScreenAd = false; // 判断是否显示全屏广告
	private boolean hasFinish = false;
	private int duration = 100; // 持续时间
	private Animation animation;
	private boolean interuptClick = false;
	/**
	 * Seconds left, lowered by one on each tick: 6 to 4 show no counter, 3 to 0 appear on
	 * imgAdCount, and -1 means the countdown has ended.
	 */
	private int curTime = 6;
	private ImageView imgAdCount;
	private Button btnSkip;

	public InitAcitivity() {
	}

	/**
	 * Each REFRESH_AD_TIME message runs one countdown step and posts the next one a second later,
	 * unless the page has finished, or the count has reached -1 with no ad click pending.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_AD_TIME:
				if (!hasFinish) {
					switchTurnTime();
					if (curTime <= -1 && !interuptClick) {
						startMainActivity();
					} else {
						handler.sendEmptyMessageDelayed(REFRESH_AD_TIME, 1000);
					}
				}
				break;
			default:

				break;
			}

		};
	};
	private ConcurrenceExcutor concurrenceExcutor; // 异步执行队列
	private ServiceImpl serviceImpl; // task组
	private RelativeLayout advertiseView;
	private AdvertiseResponseDTO advertisebean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_init);
		// Runs before initNetTask and setStartPagerImg because it creates the serviceImpl and
		// concurrenceExcutor they use.
		initParameters();
		initEvents();
		initNetTask();
		serviceImpl.setStartPagerImg();
		initView();
	}

	@Override
	protected boolean isSetting() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A countdown already at -1 goes straight to the main screen. Otherwise ticking restarts
		// and both click flags are cleared, so the ad can be clicked again.
		if (curTime <= -1) {
			startMainActivity();
		} else {
			switchTurnTime();
			handler.sendEmptyMessageDelayed(REFRESH_AD_TIME, 1000);
			interuptClick = false;
			isClicked = false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// Set before finishing, so that pending ticks, the ad-ready callback and the ad
		// animation's end handler see the page as gone.
		hasFinish = true;
		super.finish();
	}

	// 发送oncreate事件
	private void initEvents() {
		OnCreateEvent oncreateEvent = new OnCreateEvent("", 0);

		oncreateEvent.setContext(this);
		EventControler.getDefault().post(oncreateEvent);
	}

	/**
	 * 初始化参数
	 */
	private void initParameters() {
		serviceImpl = new ServiceImpl(this);
		((PublicApplication) getApplication()).setRootActivity(this);
		AppManager.getInstance().setRootActivity(this);
		concurrenceExcutor = ConcurrenceExcutor.getInstance();
		// getActionBar exists from API level 11, so older systems skip hiding it.
		if (Build.VERSION.SDK_INT > 10) {
			ActionBar actionBar = getActionBar();
			if (null != actionBar) {
				actionBar.hide();
			}
		}
		MesReceiveControlPre mesReceiveControlPre = MesReceiveControlPre
				.getInstance(this);
		mesReceiveControlPre.setFeedbackMessageEnable(true);
		mesReceiveControlPre.setPushMessageEnable(true);
		setDefaultNotifyState();
	}

	private void initView() {
		imgAdCount = (ImageView) findViewById(R.id.imgAdCount);
		btnSkip = (Button) findViewById(R.id.btnSkip);
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startMainActivity();
			}
		});
		// The ad parts are set up only when the advertisement module reports an ad. Its ready
		// callback only sets showFullScreenAd, which the countdown acts on from 3 down.
		if (AdvertisementReflection.hasAdvertisement()) {
			AdvertiseShow advertiseShow = new AdvertiseShow() {
				public void advertiseShowing(RelativeLayout advertiseView,
						int type) {

					if (!hasFinish) {
						System.out.println("--showFullScreenAd");
						showFullScreenAd = true;
					} else {
						System.out.println("--!showFullScreenAd");
					}

				}
			};
			View.OnClickListener onClick = new View.OnClickListener() {
				public void onClick(View v) {
					// isClicked lets one click through per resume. The click removes pending ticks
					// and sets interuptClick, so the countdown halts until onResume restarts it.
					if (!isClicked) {
						AdvertisementReflection
								.executeClickAdvertise(advertiseView);
						handler.removeMessages(REFRESH_AD_TIME);
						interuptClick = true;
						isClicked = true;
					}
				}
			};

			// The field is still null when passed in; the view returned by the module replaces it
			// and is added to the layout only when non-null.
			advertiseView = (RelativeLayout) AdvertisementReflection
					.executeStartLoadAdvertiseAndSetAdvertiseShow(this,
							advertiseView, advertiseShow, onClick);
			if (advertiseView != null) {
				LinearLayout ll_advertiseview = (LinearLayout) findViewById(R.id.advertiseview);
				ll_advertiseview.addView(advertiseView);
			}
		}
		AdsFisrtPageCallBackManager.getInstance().setCurrentActivity(
				new IAdsFisrtPageCallBack() {

					public void loadAdsSuccess(
							AdvertiseResponseDTO advertisebean,
							String filepath_with_url) {
						InitAcitivity.this.advertisebean = advertisebean;
						AdvertisementReflection.executeFillDataByFirstPage(
								advertiseView, advertisebean,
								filepath_with_url);

					}

					public void loadAdsFailed(String message) {

					}
				});
	}

	/**
	 * 
	 * 跳转主页面
	 * 
	 */
	private void startMainActivity() {
		Intent intent = new Intent();
		HashMap<String, Format> formats = FormatConfigLoader.newInstance()
				.getFormats();
		// The layoutType value from assets/appId.xml selects the Format whose activity class is
		// opened by reflection. If that class is missing, the error is only printed and this page
		// stays open.
		String layoutType = AppSystem.getInstance().readXMLFromAssets(
				"appId.xml", "layoutType");

		String activity = formats.get(layoutType).getActivity();
		try {
			Class<?> clas = Class.forName(activity);
			intent.setClass(this, clas);
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 切换倒计时
	 */
	private void switchTurnTime() {
		// From 3 down, the first tick with an ad ready plays the full-screen ad once, since the
		// flag is cleared here. With no ad ready at exactly 3, the main screen opens. Trace with
		// an ad: the ticks show levels 3, 2, 1 and 0, leaving curTime at -1, and the handler then
		// opens the main screen.
		if (curTime <= 3) {
			if (showFullScreenAd) { // 广告已就绪，展示全屏广告
				showFullScreenAd = false;
				showFullScreenAd();
			} else { // 没有广告时直接进入主页面
				if (curTime == 3) {
					startMainActivity();
					return;
				}
			}
			imgAdCount.setVisibility(View.VISIBLE);
			imgAdCount.getDrawable().setLevel(curTime);
			curTime--;
		} else {
			imgAdCount.setVisibility(View.GONE);
			curTime--;
		}
	}

	/**
	 * 有网络时执行启动相关的网络任务
	 */
	private void initNetTask() {
		// Start-up tasks run only with a network: the icon task is queued on the shared executor
		// and the start-page image task goes through excuteTask.
		if (NetStatus.hasNet(this)) {
			concurrenceExcutor.addTask(serviceImpl.getGetAppIconTask()); // 获取应用图标
			excuteTask(serviceImpl.getGetStartFaceTask()); // 获取启动页
			// Nobody has logged in yet: the guest logs in anonymously, as after a logout, so that it
			// has an id, and the chat platform takes the anonymous user up.
			if (TextUtils.isEmpty(ILoginService.getIntance().getLastUserId())) {
				ILoginService.getIntance().reAnonymousLogin(this, false, "", new ILoginService.AnonyLoginCallBack() {
					@Override
					public void success() {
						// The chat platform implementation is looked up by name; the instanceof
						// check also skips the call when none is returned.
						Object ccp = ImplerControl.getInstance().getImpl("CCP", "IInterface", null);
						if (ccp instanceof IInterface) {
							((IInterface) ccp).reAnonymousLogin(getApplicationContext());
						}
					}

					@Override
					public void fail() {
					}
				});
			}
		}
	}

	/**
	 * 方法描述：通知默认开关
	 * 
	 * @return void
	 * @see InitAcitivity
	 */
	private void setDefaultNotifyState() { // 通知默认开关设置

		// Both notification switches default to on when the notifiOnOff preferences hold no saved
		// value.
		SharedPreferences mPreferences = getSharedPreferences("notifiOnOff",
				Context.MODE_PRIVATE);
		FeedBackActivityNew.soundAndLED = mPreferences.getBoolean("feedbackKey",
				true); // 反馈信息
		NotifyManager.getManager().setSoundAndLED(
				mPreferences.getBoolean("pushKey", true)); // 推送信息
	}

	/**
	 * 
	 * 内容展示广告动画
	 * 
	 */
	private void showFullScreenAd() {
		int windowWidth = ViewUtils.getScreenWidth(this);
		RelativeLayout startpager_ll = (RelativeLayout) findViewById(R.id.startpager_ll);
		// The ad layer is made visible and slid in using the screen width. When the slide ends,
		// executeBrowseAdvertise is called on the ad view unless the page has finished.
		startpager_ll.setVisibility(View.VISIBLE);
		animation = AdvertisetiseAnimationFactory
				.createTranslateAnimation(duration, 0, windowWidth, 0.0f, 0.0f, 0.0f);
		startpager_ll.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				if (!hasFinish) {

					System.out.println("-- !hasFinish advertisementreflection");
					AdvertisementReflection.executeBrowseAdvertise(
							advertiseView, 0);

				} else {
					System.out.println("-- hasFinish");
				}
			}
		});

	}
}
