/*
 * Shows a web page inside the app and lets the user share, forward, copy or open its address
 * elsewhere, while also picking a first picture for the shared link. The link object arrives as an
 * intent extra and is filled in as the page loads: the title callback sets its title, and two
 * routes set its first picture URL. One route is resource loads ending in .jpg. The other is a
 * script run when each page finishes, which reports back through a JS prompt. The menu handlers
 * copy the current URL and title into it before handing it to the forward or publish screens. The
 * loading flag set by the progress callback decides whether those handlers act or only show a
 * toast.
 */
package com.jh.ccp.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.utils.StoreUtils;
import com.jh.common.login.ILoginService;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * 分享网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class ShareLinkActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mRlWeb;
	private WebView mWebView;
	private ImageButton mIbBack;
	private ImageButton mIbRefresh;
	/**
	 * True while the page reports progress below 100; forwarding and publishing are refused while
	 * it is set.
	 */
	private boolean isLoading;
	/**
	 * Read from the "type" extra, defaulting to 0; 1 and 3 get no options menu, and 3 also shows a
	 * bundled asset page without the toolbar.
	 */
	private int type;
	/**
	 * Set only after the WebView's onPause was invoked, so onResume resumes it only after a real
	 * pause.
	 */
	private boolean isOnPause = false;
	private View mTools;

	/**
	 * 网页链接.
	 */
	private NoticeLinkTypeDTO noticeLink;

	/**
	 * 获取图片地址的Javascript.
	 */
	private StringBuffer obtainImage;

	/**
	 * 解析图片结束时间.
	 */
	private long parseEndTime = 0;

	/**
	 * 传递图片地址的prompt消息.
	 */
	private static final String OBTAIN_PIC_URL = "obtain.setPicUrl";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before the content view is set, so this comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// initData uses the views found here, so the order of these two calls matters.
		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (type != 1 && type != 3) {
			getSupportMenuInflater().inflate(R.menu.menu_share_link, menu);
			// Status 3 or 4 hides forwarding; status 4 also hides the publish item.
			int userFlag = StoreUtils.getInstance().getUserStatusCode(mContext, ILoginService.getIntance().getLastUserId());
			if (userFlag == 4 || userFlag == 3) {
				menu.findItem(R.id.menu_link_forward).setVisible(false);
			}
			if (userFlag == 4) {
				menu.findItem(R.id.menu_link_micro_share).setVisible(false);
			}
		}
		return true;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Finishing does not return early; the menu branches below still run for the home
			// item.
			finish();
		}
		//微站详情里面不应该有右上角的菜单
		if(type != 3){
			Intent intent = new Intent();
			// The link object is refreshed from the live page before any action, so a link
			// followed inside the page is what gets shared.
			noticeLink.setUrl(mWebView.getUrl());
			noticeLink.setWebContent(mWebView.getTitle());
			if (id == R.id.menu_link_forward) {
				if (!isLoading) {
					intent.setClass(mContext, UserInfoListActivity.class);
					Bundle bundle = new Bundle();
					if (TextUtils.isEmpty(noticeLink.getUrl())) {
						noticeLink.setUrl("http://www.baidu.com");
					}
					bundle.putSerializable("noticeLink", noticeLink);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					showToast(R.string.str_loading);
				}
			} else if (id == R.id.menu_link_micro_share) {
				// Publishing is offered only when external storage is mounted; otherwise a toast
				// explains it.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if (!isLoading) {
						intent.setClass(mContext, PublishLinkNoticeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("noticeLink", noticeLink);
						intent.putExtras(bundle);
						startActivity(intent);
						// This screen closes after starting the publisher, unlike forwarding,
						// which leaves it open.
						finish();
					} else {
						showToast(R.string.str_loading);
					}
				} else {
					showToast(getString(R.string.str_toast_no_storage_hide));
				}
			} else if (id == R.id.menu_link_copy_link) {
				// 复制到剪切板
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(mWebView.getUrl());
				showToast(R.string.str_copied_to_the_clipboard);
			} else if (id == R.id.menu_link_open_browser) {
				// 外部浏览器打开
				String url = mWebView.getUrl();
				if (TextUtils.isEmpty(url)) {
					url = "http://www.baidu.com";
				}
				Uri uri = Uri.parse(url);
				Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
				PackageManager pm = getPackageManager();
				// Checking for a handler first avoids starting an intent nothing can open; with
				// none, a toast is shown.
				List<ResolveInfo> activities = pm.queryIntentActivities(webIntent, 0);
				if (activities == null || activities.size() == 0) {
					showToast(getString(R.string.str_application_of_no_support));
				} else {
					startActivity(webIntent);
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/** 初始化View */
	private void initView() {
		setSupportProgressBarIndeterminateVisibility(false);
		mRlWeb = (RelativeLayout) findViewById(R.id.rl_web);
		mWebView = (WebView) findViewById(R.id.webView);
		mIbBack = (ImageButton) findViewById(R.id.bt_web_back);
		mIbRefresh = (ImageButton) findViewById(R.id.bt_web_refresh);
		mTools = findViewById(R.id.tools);
		mIbBack.setOnClickListener(this);
		mIbRefresh.setOnClickListener(this);
		// Downloads are not saved here; the listener hands the URL to any app that can view it.
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
	}

	@SuppressLint("JavascriptInterface")
	private void initData() {
		WebSettings webSettings = mWebView.getSettings();
		// The image script is built before any page load, because onPageFinished reads it on every
		// page.
		webSettings.setJavaScriptEnabled(true);
		// 初始化JavaScript.
		initJavascript();
		type = getIntent().getIntExtra("type", 0);
		Bundle bundle = getIntent().getExtras();
		if (type == 3) {
			mActionBar.setTitle("详情");
			mWebView.loadUrl("file:///android_asset/www/groupinfo.htm");
			mTools.setVisibility(View.GONE);
		} else {
			if (bundle != null) {
				noticeLink = (NoticeLinkTypeDTO) bundle.getSerializable("noticeLink");
			}
			if (noticeLink != null) {
				String title = noticeLink.getTitle();
				mActionBar.setTitle(title);
				String url = noticeLink.getUrl();
				if (TextUtils.isEmpty(url)) {
					url = "http://www.baidu.com";
				} else if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				mWebView.loadUrl(url);
			} else {
				// With no link passed in, an empty one is created so later callbacks and menu
				// actions have an object to fill.
				noticeLink = new NoticeLinkTypeDTO();
				mWebView.loadUrl("http://www.baidu.com");
				mActionBar.setTitle(getString(R.string.str_view_link));
			}
		}
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);// 显示放大缩小
		mWebView.setWebChromeClient(new MyChromClient());
		mWebView.setWebViewClient(new MyWebViewClent());
	}

	@Override
	public void onClick(View v) {
		if (v == mIbBack) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
		} else if (v == mIbRefresh) {
			mWebView.reload();
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private class MyChromClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Every report below 100 marks the page as loading and disables refresh; reaching 100
			// clears both.
			if (newProgress < 100) {
				setSupportProgressBarIndeterminateVisibility(true);
				isLoading = true;
				mIbRefresh.setEnabled(false);
				mIbRefresh.setImageResource(R.drawable.ic_fresh_normal);
			} else {
				setSupportProgressBarIndeterminateVisibility(false);
				isLoading = false;
				mIbRefresh.setEnabled(true);
				mIbRefresh.setImageResource(R.drawable.ic_fresh_pressed);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The received title is stored for sharing as well as shown; with no link object only
			// the default handling runs.
			if (noticeLink != null) {
				noticeLink.setTitle(title);
				mActionBar.setTitle(title);
			}
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			// Only prompts carrying the marker message are taken; defaultValue holds the image src
			// found by the script. Confirming and returning true ends the prompt without a dialog.
			if (OBTAIN_PIC_URL.equals(message)) {
				new Obtain().setPicUrl(defaultValue);
				result.confirm();
				return true;
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	/**
	 * Webview的event callback.
	 * 
	 */
	class MyWebViewClent extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any in-page navigation means there is history to go back to, so the back button is
			// enabled right away.
			mIbBack.setEnabled(true);
			mIbBack.setImageResource(R.drawable.ic_back_pressed);
			if (url.startsWith("snssdk")) {// 处理头条的url
				int start = url.lastIndexOf("=");
				url = url.substring(start + 1);
				url = "http://web.toutiao.com/group/" + url;
			}
			view.loadUrl(url);
			// Returning true after loading into this WebView keeps navigation inside the app.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The back button state is reset from the real history once the page is done.
			if (!mWebView.canGoBack()) {
				mIbBack.setEnabled(false);
				mIbBack.setImageResource(R.drawable.ic_back_normal);
			} else {
				mIbBack.setEnabled(true);
				mIbBack.setImageResource(R.drawable.ic_back_pressed);
			}
			// Runs the first-image script on each finished page, so its result overrides any
			// picture chosen from resource loads.
			mWebView.loadUrl(obtainImage.toString());
		}

		@SuppressLint("NewApi")
		@Override
		public void onLoadResource(WebView view, String url) {
			long currentTime = System.currentTimeMillis();
			// After a picture is chosen, later resource loads are ignored for 2000 ms;
			// parseEndTime starts at 0, so the first load is always checked.
			if (currentTime - parseEndTime > 2000) {
				setPicUrl(url);
			}
			super.onLoadResource(view, url);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (mWebView != null) {
				// The method is looked up by name at run time; any failure lands in the catch and
				// is only printed.
				mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
				isOnPause = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		try {
			if (isOnPause) {
				if (mWebView != null) {
					mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
				}
				isOnPause = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			mWebView.clearCache(true); // --- clear cache
			// The view is detached from its parent before destroy, and the field is nulled so the
			// pause and resume handlers skip it.
			mRlWeb.removeView(mWebView);
			mWebView.removeAllViews(); // --- remove all views displayed
			mWebView.destroy(); // --- make sure to destroy the internal webview
			mWebView = null;
		}
		isOnPause = false;
	}

	/**
	 * 初始化Javascript.
	 */
	private void initJavascript() {
		// The script takes the src of the first img taller than 100 pixels, or an empty string,
		// and passes it to prompt with the marker message.
		obtainImage = new StringBuffer();
		// 查找第一张图片
		obtainImage.append("javascript:");
		obtainImage.append("(function(){");
		obtainImage.append("var imgTags = document.getElementsByTagName('img');");
		obtainImage.append("var imgURL = '';");
		obtainImage.append("for (var i = 0; i < imgTags.length; i++) {");
		obtainImage.append("if (imgTags[i].height > 100) {");
		obtainImage.append("imgURL = imgTags[i].getAttribute('src');break;");
		obtainImage.append("}}");
		obtainImage.append("prompt('" + OBTAIN_PIC_URL + "', imgURL);");
		obtainImage.append("})()");
	}

	/**
	 * webview获取图片的http地址.
	 */
	class Obtain {

		public void setPicUrl(String url) {
			String imageUrl = parseImageUrl(url);
			if (noticeLink != null) {
				noticeLink.setFirstPicUrl(imageUrl);
			}
		}
	}

	/**
	 * 设置图片url.
	 * 
	 * @param url
	 */
	private void setPicUrl(String url) {
		// Only http/https addresses containing ".jpg" count; the time is recorded to start the
		// 2000 ms pause in onLoadResource.
		if (URLUtil.isNetworkUrl(url) && url.contains(".jpg")) {
			// 只取jpg图片
			parseEndTime = System.currentTimeMillis();
			String imgUrl = parseImageUrl(url);
			if (noticeLink != null) {
				noticeLink.setFirstPicUrl(imgUrl);
			}
		}
	}

	/**
	 * 解析图片名.
	 * 
	 * @param url
	 * @return
	 */
	private String parseImageUrl(String url) {
		String imgName = "";
		if (!TextUtils.isEmpty(url)) {
			if (url.endsWith(".jpg") || url.endsWith(".jpeg")) {
				imgName = url;
			} else {
				try {
					int start = url.lastIndexOf("http://");
					int end = 0;
					if (url.contains(".jpg")) {
						end = url.indexOf(".jpg") + 4;
					} else if (url.contains(".jpeg")) {
						end = url.indexOf(".jpeg") + 5;
					}
					imgName = url.substring(start, end);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return imgName;
	}

}
