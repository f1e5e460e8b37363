/*
 * setWebView enables JavaScript and installs a WebViewClient and a WebChromeClient that forward
 * each event to the callback. It then lets the callback add its interfaces and adds Bridge under
 * "JHWebJs". Bridge methods are called on a WebView thread, not the main one, so all except
 * setShareInfo post to a main-thread Handler before reaching the callback. setShareInfo writes the
 * shareInfo field directly, and getShareInfoDto reads that field later. destory removes the bridge
 * and stops loading.
 */
package com.jh.util.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jh.paymentcomponentinterface.callback.IPublicClientWebViewCallback;
import com.jh.util.GsonUtil;
import com.jh.util.dto.ShareInfoDto;

/**
 * Joins a web view to its screen when the payment component is not in the app: tells the
 * callback how the page loads, adds the screen's script bridges and the page's own bridge
 * "JHWebJs" (share info, pay data, order page), and asks before leaving a payment page.
 */
public class WebJsBaseFactory {
	private Context context;
	private IPublicClientWebViewCallback callback;
	private ShareInfoDto shareInfo;
	/**
	 * Bound to the main looper so that bridge calls, which arrive off the main thread, reach the
	 * callback where views may be touched.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public WebJsBaseFactory(Context context) {
		this.context = context;
	}

	public void setCallback(IPublicClientWebViewCallback callback) {
		this.callback = callback;
	}

	/**
	 * Every forwarder uses callback with no null check, so setCallback must come before this
	 * method.
	 */
	public void setWebView(WebView webView) {
		// Without this the page's script never runs, so the bridge could never be called.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				callback.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				callback.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				callback.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The callback hears of each navigation but cannot stop it: returning false always
				// lets the web view load the address itself.
				callback.shouldOverrideUrlLoading(view, url);
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				callback.onProgressChanged(view, newProgress);
				// The hooks fire on every report in their range. For example, reports of 30, 60,
				// 80 and 100 call loadProgressHalf twice and loadProgressFull once.
				if (newProgress >= 100) {
					callback.loadProgressFull(view);
				} else if (newProgress >= 50) {
					callback.loadProgressHalf(view);
				}
			}
		});
		// Injected objects are seen only by pages loaded after they are added, so this must run
		// before the first load.
		callback.addJavascriptInterfaceExt(webView);
		webView.addJavascriptInterface(new Bridge(), "JHWebJs");
	}

	public ShareInfoDto getShareInfoDto() {
		return shareInfo;
	}

	public void setShareInfo(ShareInfoDto shareInfo) {
		this.shareInfo = shareInfo;
	}

	/**
	 * Asks whether to leave the payment page; leaving closes the screen.
	 */
	public AlertDialog createBackPaymentDialog(final Context context) {
		// The message asks whether to give up paying, with confirm and cancel buttons.
		return new AlertDialog.Builder(context).setMessage("确定要放弃支付吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only an Activity can be finished; for any other context, confirming just
						// closes the dialog.
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	/**
	 * Whether the factory brought the page up to date itself after a payment screen returned;
	 * this one does not, so the screen reloads it.
	 */
	public boolean notifyView() {
		return false;
	}

	public void destory(WebView webView) {
		// Removes only Bridge; the interfaces the callback added stay in place.
		webView.removeJavascriptInterface("JHWebJs");
		webView.stopLoading();
	}

	/**
	 * What the page's script may call; each call reaches the callback on the main thread.
	 */
	public class Bridge {
		@JavascriptInterface
		public void setShareInfo(String json) {
			// Parsed on the WebView thread without posting. An empty or JSON null text leaves
			// shareInfo null.
			shareInfo = GsonUtil.parseMessage(json, ShareInfoDto.class);
		}

		@JavascriptInterface
		public void saveGoldPayData(final String data) {
			// The callback runs later on the main thread, after this method has already returned
			// to the page.
			handler.post(new Runnable() {
				public void run() {
					callback.saveGoldPayData(data);
				}
			});
		}

		@JavascriptInterface
		public void setModifyInfo(final String serviceName, final String actionName) {
			handler.post(new Runnable() {
				public void run() {
					callback.setModifyInfo(serviceName, actionName);
				}
			});
		}

		@JavascriptInterface
		public void gotoMyOrderHtml() {
			handler.post(new Runnable() {
				public void run() {
					callback.gotoMyOrderHtml();
				}
			});
		}
	}
}
