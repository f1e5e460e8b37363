/*
 * Lists the callbacks a web page host receives: load progress, errors, page start and finish, plus
 * hooks for script bridges, URL handling and payment, profile, share, join and order-page actions.
 */
package com.jh.paymentcomponentinterface.callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Told by the web page's factory how its page loads, and asked for the page's script bridges.
 */
public interface IPublicClientWebViewCallback {

	/**
	 * Half and full load progress are reported as separate calls, besides onProgressChanged.
	 */
	void loadProgressHalf(WebView webView);

	void loadProgressFull(WebView webView);

	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

	void saveGoldPayData(String data);

	void setModifyInfo(String serviceName, String actionName);

	void shareGame();

	void notifyJoin(String businessId);

	void onProgressChanged(WebView webView, int newProgress);

	void onPageFinished(WebView webView, String url);

	void onPageStarted(WebView webView, String url, Bitmap favicon);

	void addJavascriptInterfaceExt(WebView webView);

	void shouldOverrideUrlLoading(WebView webView, String url);

	void gotoMyOrderHtml();
}
