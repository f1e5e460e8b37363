/*
 * Shows a web page described by a CusTomTable passed in the "custom" extra, inside a screen with a
 * title bar, loading and failure panels, back handling and an optional share panel. setContentView
 * finds the views first. It then builds a JS factory: a WebJsFactory made by reflection through
 * DependencyManage, or a plain WebJsBaseFactory when that yields null. Last, initData loads the
 * URL. The factory's callback drives the loading UI, keeps currentUrl in step with navigation and
 * refreshes share info. Both the back key and the back button route on currentUrl.
 * startNormalActivityNew adds login query parameters and stores the target in WebSpUtil before
 * launching.
 */
package com.jh.normalwebcomponent;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.utils.ElementJudgeUtil;
import com.jh.common.utils.ElementJudgeUtil.IElementJudgeBack;
import com.jh.dependencyManage.DependencyManage;
import com.jh.paymentcomponentinterface.callback.IBaseActivityName;
import com.jh.paymentcomponentinterface.callback.IPublicClientWebViewCallback;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.paymentcomponentinterface.model.StorePayData;
import com.jh.publicshareinterface.callback.cancleButton;
import com.jh.publicshareinterface.interfaces.IshareView;
import com.jh.publicshareinterface.interfaces.IshareView.IShareShortUrlContent;
import com.jh.util.GsonUtil;
import com.jh.util.callback.WebJsBaseFactory;
import com.jh.util.dto.ShareInfoDto;
import com.jh.util.view.PublicClientWebView;
import com.jh.utils.NetUtils;
import com.jh.utils.UrlResolution;
import com.jh.utils.WebSpUtil;
import com.pelmedor.commonlib.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用途:定制化页面
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
public class NormalWebActivity extends BaseCollectActivity implements
		OnClickListener {
	// Static list holding every factory object created here; onDestroy removes the entry only 3000
	// ms later, so the factory stays reachable for that long after the screen is gone.
	private static ArrayList<Object> objects = new ArrayList<Object>();
	// Created in initWebView with the ApplicationContext header; the retry click on the failure
	// panel reuses the same map.
	private HashMap<String,String> extraHeaders;
	protected PublicClientWebView publicWebView;
	// Starts from the intent or the WebSpUtil fallback, is rewritten on every page start and
	// finish, drives back routing and share choices, and is set to "" in onDestroy.
	protected String currentUrl;

	private CusTomTable data;
	private TextView title;

	private ProgressBar webProgress;

	private Button returnBtn; // 返回WebView上一页
	
	private TextView returnTv;// 此处是增加的返回宝通宝页面的按钮的        使用修改的条件暂只是  判断是否显示title即可

	// ==========================分享==================================//
	private TextView custom_share;
	// Non-null only when the share element check succeeded and reflection produced a view;
	// clearTag and the back key test it for null.
	private IshareView shareView;
	// Re-read from the factory at each page finish; a non-null value makes the share icon visible
	// whatever the URL.
	private ShareInfoDto shareInfo;

	// ==========================分享==================================//
	private String paymentUrl = AddressConfig.getInstance()
			.getAddress("BTPAddress")
			+ "Mobile/Payment";
	private String paymentHYLUrl = AddressConfig.getInstance().getAddress(
			"BTPAddress")
			+ "Mobile/PaymentHYL";// 惠养老页面
	private String paySuccessUrl = AddressConfig.getInstance().getAddress(
			"GoldAddress")
			+ "Pay/Success";

	// Either the reflectively built factory or the WebJsBaseFactory fallback; later reflective
	// calls look up methods declared on WebJsBaseFactory and invoke them on this object.
	private Object webjsobj;

	// Filled by the "tw" JavaScript bridge and used by the share click as the last content source.
	private OrderInformationDto dto;
 	private String shareContent;
 	// Share link sent out; it is always squareUrl followed by "&source=share".
 	protected String longUrl;
	protected String squareUrl;
	private LinearLayout loadingLL;
	private LinearLayout loadFail;

	private Animation loadAnimation;

	private LinearLayout titleBar;

	private LinearLayout webViewParent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the overridable setContentView(), so a subclass can replace the whole view setup.
		this.setContentView();
	}

	protected void setContentView() {
		// Order matters here: the intent data is read before the title is set, the web view is
		// found before initFactory hands it to the factory, and initData loads the page last,
		// after the callbacks exist.
		this.setContentView(R.layout.normal_web);

		titleBar = (LinearLayout) findViewById(R.id.tittleBar);
		data = initIntentData();
		webViewParent = (LinearLayout) findViewById(R.id.news_content);
		loadingLL = (LinearLayout) findViewById(R.id.custom_content_loading);
		// The loading panel stays up until the factory reports half progress, the page finishes or
		// an error occurs.
		loadingLL.setVisibility(View.VISIBLE);
		loadFail= (LinearLayout) findViewById(R.id.custom_content_loading_faild);
		loadAnimation = AnimationUtils.loadAnimation(NormalWebActivity.this, R.anim.loading_anim);
		ImageView loadImageView = (ImageView) findViewById(R.id.custom_content_loading_image);
		loadImageView.startAnimation(loadAnimation);
		returnTv = (TextView) findViewById(R.id.custom_return_home);// 此处ID真的木有乱写
		custom_return_home_left = (TextView) findViewById(R.id.custom_return_home_left);
		custom_share = (TextView) findViewById(R.id.custom_share);
		returnTv.setOnClickListener(this);
		custom_return_home_left.setOnClickListener(this);
		/**分享**/
		ElementJudgeUtil.shareElement(new IElementJudgeBack() {
			
			@Override
			public void success() {
				// 初始化分享
				shareView = ShareReflectionNormal.reflectShareView(NormalWebActivity.this);
				if (shareView != null) {
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.BOTTOM;
					// The share view is cast to RelativeLayout here and throughout, so the
					// reflected IshareView must be a RelativeLayout or the cast throws
					// ClassCastException.
					webViewParent.addView((RelativeLayout) shareView, lp);
					((RelativeLayout) shareView).setVisibility(View.GONE);
					custom_share.setOnClickListener(NormalWebActivity.this);
				}else {
					custom_share.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void faild(int elementType, String erroInfo) {
				custom_share.setVisibility(View.GONE);
			}
		});

		
		returnBtn = (Button) findViewById(R.id.custom_return);
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the share panel before any navigation.
				clearTag();
				
				// URLs under the two fixed external host prefixes (http and https) open the order
				// screen and close this one.
				if (currentUrl.startsWith("https://ibsbjstar.ccb.com.cn") || currentUrl.startsWith("http://ibsbjstar.ccb.com.cn")) {
					gotoMyorderList();
					finish();
				}else if (!TextUtils.isEmpty(currentUrl) &&( currentUrl.contains("Mobile/PaymentHYL") || currentUrl.contains("Mobile/Payment"))) {
					// The dialog comes from the factory by reflection; if the call returns
					// anything other than an AlertDialog, nothing is shown and the page stays.
					Method createBackPaymentDialog = DependencyManage
							.newInstance().getMethod(
									"com.jh.util.callback.WebJsBaseFactory",
									"createBackPaymentDialog", Context.class);
					Object obj =DependencyManage
					.newInstance().execute(webjsobj, createBackPaymentDialog, NormalWebActivity.this);
					if (obj!=null&& obj instanceof AlertDialog) {
						((AlertDialog)obj).show();
					}
					
				}
				else if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains(
						"Pay/Success")) {
					// The success page hands back navigation to the page's own GotoBtp script
					// function.
					publicWebView.loadUrl("javascript:GotoBtp()");
				}else {
					if (!TextUtils.isEmpty(currentUrl)&&currentUrl.contains("Mobile/MyOrderList")) {
						// finish() does not return, so the history check below still runs for the
						// order list page.
						finish();
					}
					boolean result = publicWebView.canGoBack();
					if (result) {
						publicWebView.goBack();
					} else {
						finish();
					}
				}
				
			}
		});

		title = (TextView) findViewById(R.id.custom_title);
		// With no CusTomTable, or an empty href, currentUrl stays null and initWebView falls back
		// to the URL stored in WebSpUtil.
		if (data != null) {
			title.setText(data.getName());
			if (!TextUtils.isEmpty(data.getHrefUrl())) {
				currentUrl = data.getHrefUrl();
			}
		}
		publicWebView = (PublicClientWebView) findViewById(R.id.custom_webview);
		webProgress = (ProgressBar) findViewById(R.id.webProgress);
		// 视频播放相关的
		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
		View loadingView = getLayoutInflater().inflate(
				R.layout.view_loading_video, null);
		// Must run after publicWebView and webProgress are found, because the callbacks and the
		// factory's setWebView use both.
		initFactory(nonVideoLayout, videoLayout, loadingView);

		publicWebView.setVisibility(View.VISIBLE);
		publicWebView.setBackgroundColor(Color.WHITE);

		// Retry does nothing without a network connection; otherwise it re-enables JavaScript,
		// reloads currentUrl with the same headers and swaps the failure panel for the loading
		// panel.
		loadFail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (publicWebView != null) {
					if (NetUtils.isNetworkConnected(NormalWebActivity.this)) {
						try {
							publicWebView.getSettings().setJavaScriptEnabled(true);
							publicWebView.loadUrl(currentUrl, extraHeaders);
							publicWebView.setVisibility(View.VISIBLE);
							loadingLL.setVisibility(View.VISIBLE);
							loadFail.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		// Hook that is empty here; a subclass overrides it, and it runs before the first load.
		setUploadChromeClient();
		initData();
	}

	/**
	 * 初始化数据
	 * @return
	 */
	protected CusTomTable initIntentData() {
		// Returns null when the intent has no "custom" extra; callers check for that.
		CusTomTable cusTomTable = (CusTomTable) getIntent().getSerializableExtra(
				"custom");
		return cusTomTable;
	}

	/**
	 * 设置本地图片上传回调
	 */
	protected void setUploadChromeClient() {

	}

	private void initFactory(View view, ViewGroup videoLayout, View loadingView) {
		// Callback through which the factory reports page events back to this screen.
		IPublicClientWebViewCallback callback = new IPublicClientWebViewCallback() {

			@Override
			public void loadProgressHalf(WebView webView) {
				// Hides the loading panel once half the page has loaded, before the finish event.
				loadingLL.setVisibility(View.GONE);
			}

			@Override
			public void loadProgressFull(WebView webView) {
				publicWebView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On an error the web view and loading panel are hidden and the failure panel is
				// shown; clicking that panel retries.
				publicWebView.setVisibility(View.GONE);
				loadingLL.setVisibility(View.GONE);
				loadFail.setVisibility(View.VISIBLE);
			}

			@Override
			public void saveGoldPayData(String data) {
				// Parses the JSON into StorePayData and stores its appId only when it is
				// non-empty.
				StorePayData payData = GsonUtil.parseMessage(data,
						StorePayData.class);
				String appID = payData.getAppId();
				if (!TextUtils.isEmpty(appID)) {
					WebSpUtil.getInstance().setCustom_appId(payData.getAppId());
				}
			}

			@Override
			public void setModifyInfo(String serviceName, String actionName) {
				// Both arguments are ignored; the pay-from status is cleared first and then set to
				// this class's name and type "customhtml".
				WebSpUtil.getInstance().clearPayFromStatus();
				// 支付来源
				WebSpUtil.getInstance().setPayFromName(NormalWebActivity.class.getName());
				WebSpUtil.getInstance().setPayFromType("customhtml");
			}

			@Override
			public void shareGame() {
			}

			@Override
			public void notifyJoin(String businessId) {
			}

			@Override
			public void onProgressChanged(WebView webView, int newProgress) {
				webProgress.setProgress(newProgress);
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				// shareInfo is set to null before it is re-read, so a page that sets no share info
				// leaves none behind from the previous page.
				currentUrl = url;
				loadingLL.setVisibility(View.GONE);
				publicWebView.setVisibility(View.VISIBLE);
				if (webjsobj!=null&&webjsobj instanceof WebJsBaseFactory) {
					shareInfo = null;
					shareInfo = ((WebJsBaseFactory) webjsobj).getShareInfoDto();
				}
				// Listed order and product paths, or any page with share info, get the left return
				// button and the share icon; all other pages get the right return button and no
				// share icon.
				if (url.contains("btp.mall.example/Mobile/MyOrderDetail")||url.contains("btp.mall.example/Mobile/CommodityDetail")||url.contains("zph.mall.example")
						||url.contains("GoodsWall/Index")||url.contains("SetMobile/Index")||url.contains("SetMobile/CommodityList")||shareInfo != null) {
					returnTv.setVisibility(View.GONE);
					custom_return_home_left.setVisibility(View.VISIBLE);
					custom_share.setVisibility(View.VISIBLE);
				}else{
					returnTv.setVisibility(View.VISIBLE);
					custom_return_home_left.setVisibility(View.GONE);
					custom_share.setVisibility(View.GONE);
				}

				webProgress.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView webView, String url,
					Bitmap favicon) {
				// Hides the share icon, re-checks title bar visibility and clears the factory's
				// share info, so a page must set it again before it finishes.
				currentUrl = url;
				webProgress.setVisibility(View.VISIBLE);
				custom_share.setVisibility(View.GONE);
				initViewForTitle();
				if (webjsobj!=null&&webjsobj instanceof WebJsBaseFactory) {
					((WebJsBaseFactory) webjsobj).setShareInfo(null);
				}
			}

			@Override
			public void addJavascriptInterfaceExt(WebView webView) {
				// Exposes four bridge objects to page script under the names "tw",
				// "afterpwprotect", "findbackpwprotect" and "getUserIdAndSessionId".
				webView.addJavascriptInterface(new JavascriptInterfaceOrder(),
						"tw");
				webView.addJavascriptInterface(new AfterSetPwpSure(),
						"afterpwprotect");
				webView.addJavascriptInterface(new FindbackPwpSure(),
						"findbackpwprotect");
				webView.addJavascriptInterface(new GetUserIdAndSessionId(),
						"getUserIdAndSessionId");
			}

			@Override
			public void shouldOverrideUrlLoading(WebView webView, String url) {
				// 隐藏分享图标并清除分享
				clearTag();
			}

			@Override
			public void gotoMyOrderHtml() {
				Intent intent = new Intent();
				intent.setClassName(NormalWebActivity.this,
						NormalWebActivity.this.getClass().getName());
				CusTomTable cusTomTable = new CusTomTable();
				String url = AddressConfig.getInstance().getAddress(
						"BTPAddress")
						+ "Mobile/MyOrderList?user="
						+ ILoginService.getIntance().getLoginUserId();
				String name = "我的订单";
				cusTomTable.setHrefUrl(url);
				cusTomTable.setName(name);
				intent.putExtra("custom", cusTomTable);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				WebSpUtil.getInstance().setCustom_url(url);
				WebSpUtil.getInstance().setCustom_name(name);
				NormalWebActivity.this.startActivity(intent);
				currentUrl = url;
			}

		};
		//添加webview的回调
		
		Constructor<?> constructor = DependencyManage
				.newInstance().getConstructor(
						"com.jh.paymentcomponent.webcomonent.manager.WebJsFactory",
						new Class[] { Context.class });
		// When this instance is null, the else branch below builds a WebJsBaseFactory directly
		// with the same callback and web view.
		webjsobj = DependencyManage
				.newInstance()
				.getInstance(constructor,
						new Object[] { (Context) NormalWebActivity.this });
		objects.add(webjsobj);
		if (webjsobj!=null) {
			Method setCallback = DependencyManage
					.newInstance().getMethod(
							"com.jh.util.callback.WebJsBaseFactory",
							"setCallback", IPublicClientWebViewCallback.class);
			// The setters are looked up on WebJsBaseFactory by name and invoked on the
			// reflectively built object.
			DependencyManage
			.newInstance().execute(webjsobj, setCallback, callback);
			Method initWebView = DependencyManage
					.newInstance().getMethod(
							"com.jh.util.callback.WebJsBaseFactory",
							"setWebView", WebView.class);
			DependencyManage
			.newInstance().execute(webjsobj, initWebView, publicWebView);
		}else{
			webjsobj = new WebJsBaseFactory(this);
			((WebJsBaseFactory)webjsobj).setCallback(callback);
			((WebJsBaseFactory)webjsobj).setWebView(publicWebView);
		}
		// Attaches the video-capable chrome client with the non-video layout, the video container
		// and the inflated loading view.
		publicWebView
				.getManager()
				.setWebChromeClientVideo(publicWebView, view, videoLayout,
						loadingView);
	}

	private void initViewForTitle(){
		// Runs at every page start; subclasses hide the bar by overriding isShowTitleBar.
		if (isShowTitleBar()) {
			titleBar.setVisibility(View.VISIBLE);
		} else {
			titleBar.setVisibility(View.GONE);
		}
	}


	/**
	 * 是否显示titlebar
	 * @return
	 */
	protected boolean isShowTitleBar() {
		return true;
	}

	// Does nothing when there is no share view; otherwise it clears the share tags and slides the
	// panel out.
	private void clearTag() {
		// 隐藏分享图标并清除分享
		if (shareView != null) {
			shareView.clearTags();
			hideShareLayout();
		}
	}

	private void initWebView() {
		extraHeaders = new HashMap<String, String>();
		// Every load from initWebView carries the encoded ApplicationContext header.
		extraHeaders.put("ApplicationContext", ContextDTO.getEncodedString());
		if (TextUtils.isEmpty(currentUrl)) {
			currentUrl = WebSpUtil.getInstance().getCustom_url();
		}
		if (!TextUtils.isEmpty(currentUrl)
				&& currentUrl.toUpperCase().startsWith(
						AddressConfig.getInstance()
								.getAddress("BTPAddress").toUpperCase())) {
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookie();
		}
		if (!TextUtils.isEmpty(currentUrl)&&currentUrl.toUpperCase().startsWith(AddressConfig.getInstance().getAddress("MVPAddress").toUpperCase())) {
			// Pages under MVPAddress turn on window hardware acceleration before the load.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,  
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		publicWebView.loadUrl(currentUrl,extraHeaders);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key, not only back.
		clearTag();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (shareView != null
					&& ((RelativeLayout) shareView).getVisibility() == View.VISIBLE) {
				((RelativeLayout) shareView).setVisibility(View.GONE);
				return true;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//返回到宝通大App
			if (currentUrl.startsWith("https://ibsbjstar.ccb.com.cn") || currentUrl.startsWith("http://ibsbjstar.ccb.com.cn")) {
				gotoMyorderList();
				finish();
				return super.onKeyDown(keyCode, event);
			}
			else if (!TextUtils.isEmpty(currentUrl) &&(currentUrl.contains("Mobile/PaymentHYL") || currentUrl.contains("Mobile/Payment"))) {
				Method createBackPaymentDialog = DependencyManage
						.newInstance().getMethod(
								"com.jh.util.callback.WebJsBaseFactory",
								"createBackPaymentDialog", Context.class);
				Object obj =DependencyManage
				.newInstance().execute(webjsobj, createBackPaymentDialog, this);
				if (obj!=null&& obj instanceof AlertDialog) {
					((AlertDialog)obj).show();
				}
				// Consumed whether or not a dialog was shown.
				return true;
			}
			else if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains("Mobile/MyOrderList")) {
				// Falls through to the history check, which returns true on both branches.
				finish();
			}else if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains(
					"Pay/Success")) {
				publicWebView.loadUrl("javascript:GotoBtp()");
				return true;
			}
			// Back goes through web history, or finishes when there is none; either way the event
			// is consumed.
			boolean result = publicWebView.canGoBack();
			if (result) {
				// 有上一个页面
				publicWebView.goBack();
				return true;
			} else {
				// 没有上一个页面
				finish();
				return true;
			}
		}
		// Keys other than back reach the superclass.
		return super.onKeyDown(keyCode, event);
	}
	
	private void gotoMyorderList() {
		// The target activity class is resolved by name through DependencyManage.
		Intent intent = new Intent(this, DependencyManage.newInstance().getClass("com.jh.paymentcomponent.webpay.ModifyServiceOrderActivity" ));
		System.out.println("--前往 我的订单");
		String outTradeId = null;
		// outTradeId is read from the factory only when the WebJsFactory class resolves and has a
		// getOutTradeId method; otherwise it stays null.
		Class<?> WebJsFactory = DependencyManage.newInstance().getClass("com.jh.paymentcomponent.webcomonent.manager.WebJsFactory");
		if (WebJsFactory != null) {
			Method getOutTradeIdMethod = DependencyManage.newInstance().getMethod("com.jh.paymentcomponent.webcomonent.manager.WebJsFactory", "getOutTradeId", null);
			if (getOutTradeIdMethod != null) {
				outTradeId = (String) DependencyManage.newInstance().execute(webjsobj, getOutTradeIdMethod);
			}
		}
		// paycode 0 is always sent; a found outTradeId also adds itself and payType 3.
		if (outTradeId == null) {
			intent.putExtra("paycode", 0);
		}else {
			intent.putExtra("outTradeId", outTradeId);
			intent.putExtra("payType", 3);
			intent.putExtra("paycode", 0);
		}
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public static void startNormalActivity(Context context, CusTomTable customTable) {
		// Uses the default launch mode, with SINGLE_TOP and REORDER_TO_FRONT.
		startNormalActivityNew(context, customTable,false);
	}
	// isNewTask 为 false 时以 SINGLE_TOP | REORDER_TO_FRONT 启动
	public static void startNormalActivityNew(Context context, CusTomTable customTable, boolean isNewTask) {
		String url = customTable.getHrefUrl();
		String customStoreId = customTable.getRelationId();
		if (!TextUtils.isEmpty(url) && url.startsWith(AddressConfig.getInstance().getAddress("BTPAddress")) && ILoginService.getIntance().isUserLogin()) {
			Map<String, String> mapRequest = UrlResolution.URLRequest(url);
			if (mapRequest.keySet() != null && mapRequest.keySet().size() > 0) {
				boolean isHaveUserId = false;
				boolean isHaveSessionId = false;
				for (String strRequestKey : mapRequest.keySet()) {
					// Key names are compared without regard to case, so "USERID" also counts as
					// present.
					if (strRequestKey.equalsIgnoreCase("userId")) {
						isHaveUserId = true;
					} else if (strRequestKey.equalsIgnoreCase("sessionId")) {
						isHaveSessionId = true;
					}
				}
				if (!isHaveUserId) {
					url = url + "&userId=" + ILoginService.getIntance().getLoginUserId();
					// Since it was false here, this sets it to true, so the sessionId step below
					// depends only on whether a sessionId is already present.
					isHaveUserId = !isHaveUserId;
				}
				if (isHaveUserId && !isHaveSessionId) {
					url = url + "&sessionId=" + ContextDTO.getCurrentSessionId();
				}
			} else if (mapRequest.keySet() != null && mapRequest.keySet().size() == 0) {
				// A trailing "?" is reused rather than doubled.
				if (url.endsWith("?")) {
					url = url + "userId=" + ILoginService.getIntance().getLoginUserId();
				} else {
					url = url + "?userId=" + ILoginService.getIntance().getLoginUserId();
				}
				url = url + "&sessionId=" + ContextDTO.getCurrentSessionId();
			}
		}
		// URLs containing "PasswordProtect/" leave the stored custom values untouched; all others
		// clear them and then store the URL, the name and the relation id as appId.
		if (!url.contains("PasswordProtect/")) {
			WebSpUtil.getInstance().clearCustom();
			WebSpUtil.getInstance().setCustom_url(url);
			WebSpUtil.getInstance().setCustom_name(customTable.getName());
			WebSpUtil.getInstance().setCustom_appId(customStoreId);
		}
		Intent intent = new Intent(context, NormalWebActivity.class);
		customTable.setHrefUrl(url);
		intent.putExtra("custom", customTable);
		// With isNewTask true, no flags are set at all.
		if (!isNewTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		context.startActivity(intent);
	}
	
	// Builds the launch intent without rewriting the URL or storing anything in WebSpUtil.
	public Intent getPayIntent(Context context, CusTomTable customTable) {
		Intent intent = new Intent(context, NormalWebActivity.class);
		intent.putExtra("custom", customTable);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 asks the page to refresh.
		if (resultCode == 1) {
			notifyWebView();
		}
	}

	private void notifyWebView() {
		// The page is reloaded only when notifyView returns Boolean false; null or any other type
		// leaves it as it is.
		Method notifyView = DependencyManage.newInstance().getMethod("com.jh.util.callback.WebJsBaseFactory", "notifyView");
		Object obj = DependencyManage.newInstance().execute(webjsobj, notifyView);
		if (obj!=null&&obj instanceof Boolean) {
			boolean result = (Boolean) obj;
			if (!result) {
				publicWebView.reload();
			}
		}
	}

	// 初始化数据
	private void initData() {
		initWebView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onDestroy runs on the UI thread, so this runnable runs at once and hands the web view to
		// the factory's destory method.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (webjsobj!=null) {
					Method destory = DependencyManage
							.newInstance().getMethod(
									"com.jh.util.callback.WebJsBaseFactory",
									"destory", WebView.class);
					DependencyManage
					.newInstance().execute(webjsobj, destory, publicWebView);
				}
			}
		});
		// Drops the static reference to the factory after 3000 ms.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				objects.remove(webjsobj);
			}
		}, 3000);
		
		currentUrl = "";
		ActivityManager mActivityManager = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		// When the task list is null or the top task holds at most one activity, the base activity
		// named by IBaseActivityName.baseName is started with CLEAR_TOP; any exception, such as a
		// missing class, is ignored.
		List<RunningTaskInfo> runningTaskInfos = mActivityManager
				.getRunningTasks(2);
		try {
			if (runningTaskInfos == null
					|| runningTaskInfos.get(0).numActivities <= 1) {
				Class<?> classz = Class.forName(IBaseActivityName.baseName);
				Intent mIntent = new Intent();
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.setClass(this, classz);
				startActivity(mIntent);

			}
		} catch (Exception e) {

		}
		// Flags the web view as belonging to a finished screen.
		publicWebView.setViewHasFinish(true);
	}

	// Bridge exposed as "tw": parses the JSON order info into dto, and empty input keeps the
	// previous dto.
	public class JavascriptInterfaceOrder {

		// 设置订单信息
		@JavascriptInterface
		public void setOrderInformation(String orderInfo) {
			System.out.println("--获取到商品信息：" + orderInfo);
			if (!TextUtils.isEmpty(orderInfo)) {
				dto = GsonUtil.parseMessage(orderInfo,
						OrderInformationDto.class);
			}
		}

	}

	// Bridge exposed as "findbackpwprotect": closes this screen.
	public class FindbackPwpSure {
		@JavascriptInterface
		public void gotoPayGold(){
			finish();
		}
	}

	// Bridge exposed as "afterpwprotect": closes this screen.
	public class AfterSetPwpSure {
		@JavascriptInterface
		public void gotoMyorderlist(){
			finish();
		}
	}

	// Returns "userId,sessionId" or an empty string; when nobody is logged in it also opens the
	// login screen.
	public class GetUserIdAndSessionId{
		@JavascriptInterface
		public String getUserIdAndSessionId() {
			String userIdAndSessionId = "";
			if (ILoginService.getIntance().isUserLogin()) {
				// Only the mall's own pages get the user and session, not an outside page it leads to.
				if (!TextUtils.isEmpty(currentUrl) && currentUrl.toUpperCase().startsWith(AddressConfig.getInstance().getAddress("BTPAddress").toUpperCase())) {
					userIdAndSessionId = ILoginService.getIntance().getLoginUserId()+","+ContextDTO.getCurrentSessionId();
				}
			}else {
				LoginActivity.startLogin(NormalWebActivity.this);
			}
			return userIdAndSessionId;
		}
	}
	
	private TextView custom_return_home_left;
	// handleMessage does nothing; the handler is used only to post and delay runnables.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	// Acts as a toggle: a hidden panel is shown and slides up from its own height to 0 over 500
	// ms, and a visible panel is hidden at once.
	private void showShareLayout() {
		// 设置取消按钮的回调函数

		cancleButton cb = new cancleButton() {
			@Override
			public void click() {
				// The cancel button in the panel reuses the same slide-out as clearTag.
				hideShareLayout();
			}
		};
		ShareReflectionNormal.executeSetGridViewAndSetCancleButton(shareView, cb);
		// 设置分享对话框需要显示的内容
		ShareReflectionNormal.setShareDes(this, shareView);
		if (((RelativeLayout) shareView).getVisibility() == View.INVISIBLE
				|| ((RelativeLayout) shareView).getVisibility() == View.GONE) {
			((RelativeLayout) shareView).setVisibility(View.VISIBLE);
			TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE,
					0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ((RelativeLayout) shareView).getHeight(),
					Animation.ABSOLUTE, 0);
			ta.setDuration(500);
			((RelativeLayout) shareView).startAnimation(ta);
		} else {
			((RelativeLayout) shareView).setVisibility(View.GONE);
		}
	}
	
	

	private void hideShareLayout() {
		// Callers must ensure shareView is non-null; the panel is set to GONE first, then the 500
		// ms slide-down animation runs.
		if (((RelativeLayout) shareView).getVisibility() == View.VISIBLE) {
			((RelativeLayout) shareView).setVisibility(View.GONE);

			TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE,
					0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, ((RelativeLayout) shareView).getHeight());
			ta.setDuration(500);
			((RelativeLayout) shareView).startAnimation(ta);
		}
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Both home buttons simply finish this screen.
		if (id == R.id.custom_return_home || id == R.id.custom_return_home_left) {
			finish();
		} else if (id == R.id.custom_share) {
			// If no installed app can share, only a toast is shown.
			Boolean bollean = ShareReflectionNormal.executeCheckSupportShare(shareView);
			if (!bollean) {
				BaseToastV.getInstance(getApplicationContext()).showToastShort("您手机上没有安装可分享的软件");
			}else {
				shareView.setGetShortUrlContent(new IShareShortUrlContent() {
					@Override
					public String getShareShortUrlContent(String shortUrl,
							String picUrl, String shareTitle,
							String shareContent, String message,
							String actionName, int defaultUrl) {
						// Short-URL content is built by the helper with an empty first argument.
						return ShareReflectionNormal.getShareContentStrByShareIdForBtp("",shortUrl,
									shareTitle, shareContent, message,
									actionName, defaultUrl);
					}
				});
				// Content sources are tried in order: the factory's share info, the goods list
				// URLs, the order info from script; with none of them a failure toast is shown. In
				// each case the panel is shown first and its content is filled by a runnable
				// posted to the handler.
				if (shareInfo != null) {
					showShareLayout();
					Runnable queryNewsRunnable = new Runnable() {
						@Override
						public void run() {
							ShareReflectionNormal.setShareSquareUrl(shareView, shareInfo.getShareSquareUrl());
							HashMap<Integer, String> map = ShareReflectionNormal.executeGetShareContentForNews(shareInfo.getShareUrl(), shareInfo.getShareTitle(),  
									shareInfo.getShareContent(),shareInfo.getMessage(), shareInfo.getActionName());
							ShareReflectionNormal.executeSetShareContentMap(shareView, shareInfo.getShareUrl(), shareInfo.getShareTitle(), map, 
									shareInfo.getImgUrl(), shareInfo.getMessage(), shareInfo.getActionName(),shareInfo.getSourceType());
						}
					};
					handler.post(queryNewsRunnable);
				}else if (currentUrl.contains("GoodsWall/Index")||currentUrl.contains("SetMobile/Index")||currentUrl.contains("SetMobile/CommodityList")) {
					// 这里是商品分享
					if (currentUrl.contains("SetMobile/Index")) {
						// SetMobile/Index URLs have login and source app ids stripped by
						// getSqareUrl; the other goods URLs are shared as they are.
						squareUrl = getSqareUrl(currentUrl);
					}else{
						squareUrl = currentUrl;
					}
					longUrl = squareUrl+"&source=share";
					showShareLayout();
					Runnable queryNewsRunnable = new Runnable() {
						@Override
						public void run() {
							ShareReflectionNormal.setShareSquareUrl(shareView,squareUrl);
							HashMap<Integer, String> map = ShareReflectionNormal
									.executeGetShareContentForNews(longUrl,"你从没见过的低价","厂家直营，绝对正品，绝对低价","", "");
							// Fixed title and text, with source type 18.
							ShareReflectionNormal.executeSetShareContentMap(shareView, longUrl,"你从没见过的低价", map, "",	"", "",18);
						}
					};
					handler.post(queryNewsRunnable);
				}else {
					if (dto != null) {
						// An order id means an order share with source type 7; without one it is a
						// commodity share with type 8. The runnable picks the type by checking the
						// text of shareContent.
						if (!TextUtils.isEmpty(dto.getOrderId())) {
							// 订单详情页面的分享
							shareContent = "我已经购买了这个商品,还不错哦,你也快去看看吧!";
							// The base address is read from the ipfile.xml asset here rather than
							// from AddressConfig.
							squareUrl = AppSystem.getInstance().readXMLFromAssets("ipfile.xml", "BTPAddress")
									+ "Mobile/CommodityView?appId="+dto.getAppId()+"&orderId="	+ dto.getOrderId()+"&type=tuwen";
							longUrl = squareUrl + "&source=share";
						} else {
							// 商品详情页面的分享
							shareContent = dto.getCommodityName();
							squareUrl = AppSystem.getInstance().readXMLFromAssets("ipfile.xml", "BTPAddress")
									+ "Mobile/CommodityView?commodityIds=" + dto.getCommodityId()+ 	"&appId="+dto.getAppId()+"&type=tuwen";
							longUrl = squareUrl + "&source=share";

						}
						showShareLayout();
						Runnable queryNewsRunnable = new Runnable() {
							@Override
							public void run() {
								// dto is checked again because the runnable runs later, after the
								// click handler has returned.
								if (dto != null) {
									ShareReflectionNormal.setShareSquareUrl(shareView,squareUrl);
									HashMap<Integer, String> map = ShareReflectionNormal
											.executeGetShareContentForNews(longUrl,dto.getCommodityName(), shareContent, "", "");
									if(shareContent.contains("我已经购买了这个商品,还不错哦,你也快去看看吧!"))
										ShareReflectionNormal.executeSetShareContentMap(shareView, longUrl,dto.getCommodityName(), map, dto.getPic(),
												"", "",7);
									else  
										ShareReflectionNormal.executeSetShareContentMap(shareView, longUrl,dto.getCommodityName(), map, dto.getPic(),
												"", "",8);
								}
							}
						};
						handler.post(queryNewsRunnable);
					}else {
						BaseToastV.getInstance(this).showToastShort("分享失败");
					}
				}
			}
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A reused instance, reached through SINGLE_TOP or REORDER_TO_FRONT, loads the new URL
		// here without extraHeaders and without the cookie and acceleration steps of initWebView;
		// an intent with no CusTomTable changes nothing.
		CusTomTable cusTomTable = (CusTomTable) intent.getSerializableExtra(
				"custom");
		if (cusTomTable != null) {
			currentUrl = cusTomTable.getHrefUrl();
			title.setText(cusTomTable.getName());
			publicWebView.loadUrl(currentUrl);
		}
		super.onNewIntent(intent);
	}
	
	private String getSqareUrl(String longUrl){
		String userReg = "&userId=[a-f0-9]{8}(\\-[a-f0-9]{4}){3}\\-[a-f0-9]{12}"; //去除参数里面的userId
		String user1Reg = "\\?userId=[a-f0-9]{8}(\\-[a-f0-9]{4}){3}\\-[a-f0-9]{12}&"; 
		String sessionReg = "&sessionId=[a-f0-9]{8}(\\-[a-f0-9]{4}){3}\\-[a-f0-9]{12}";//去除参数里面的sessionId
		String session2Reg = "\\?sessionId=[a-f0-9]{8}(\\-[a-f0-9]{4}){3}\\-[a-f0-9]{12}&";
		String bussinesslReg ="&srcAppId=[a-f0-9]{8}(\\-[a-f0-9]{4}){3}\\-[a-f0-9]{12}";
		String bussiness2lReg ="\\?srcAppId=[a-f0-9]{8}(\\-[a-f0-9]{4}){3}\\-[a-f0-9]{12}&";
		// The replacement "\\?" yields a literal "?" because replaceAll treats a backslash in the
		// replacement as an escape.
		return longUrl.replaceAll(userReg, "").replaceAll(user1Reg, "\\?").replaceAll(sessionReg, "").replaceAll(session2Reg, "\\?")
				.replaceAll(bussinesslReg, "").replaceAll(bussiness2lReg, "\\?");
	}
	
}
