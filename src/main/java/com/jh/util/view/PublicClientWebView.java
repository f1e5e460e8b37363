/*
 * Records each chrome client it is given so that Manager can wrap it. setWebChromeClientVideo
 * installs a client that handles full-screen video and passes progress on to the recorded client.
 * After setViewHasFinish(true), both loadUrl overloads do nothing until it is set back to false.
 */
package com.jh.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Map;

/**
 * The app's web view: plays a page's videos full screen in a layout of the screen, and loads
 * nothing more once its screen has finished.
 */
public class PublicClientWebView extends WebView {
	/**
	 * Whatever setWebChromeClient last received. When Manager is used on this same view, that
	 * includes the wrapper, so a second setWebChromeClientVideo call wraps the first wrapper.
	 */
	private WebChromeClient chromeClient;
	private boolean viewHasFinish;
	private Manager manager = new Manager();

	public PublicClientWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		chromeClient = client;
		super.setWebChromeClient(client);
	}

	public Manager getManager() {
		return manager;
	}

	public void setViewHasFinish(boolean viewHasFinish) {
		this.viewHasFinish = viewHasFinish;
	}

	@Override
	public void loadUrl(String url) {
		// Once the screen has finished, calls are dropped without notice.
		if (!viewHasFinish) {
			super.loadUrl(url);
		}
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (!viewHasFinish) {
			super.loadUrl(url, additionalHttpHeaders);
		}
	}

	public class Manager {

		/**
		 * Plays the page's full-screen videos in videoLayout, hiding nonVideoLayout meanwhile and
		 * showing loadingView while a video loads; the progress still reaches the client set
		 * before.
		 */
		public void setWebChromeClientVideo(WebView webView, final View nonVideoLayout, final ViewGroup videoLayout,
				final View loadingView) {
			// Read when this method runs, so a client set later is not forwarded to. Only
			// onProgressChanged reaches the previous client; its other chrome events are not
			// passed on.
			final WebChromeClient previous = chromeClient;
			webView.setWebChromeClient(new WebChromeClient() {
				// The full-screen view currently shown, or null when none is shown.
				private View video;

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (previous != null) {
						previous.onProgressChanged(view, newProgress);
					}
				}

				@Override
				public void onShowCustomView(View view, CustomViewCallback callback) {
					// Kept so that onHideCustomView removes exactly this view.
					video = view;
					nonVideoLayout.setVisibility(GONE);
					videoLayout.addView(view);
					videoLayout.setVisibility(VISIBLE);
				}

				@Override
				public void onHideCustomView() {
					// The check lets a hide with no shown video, for example a second hide in a
					// row, still restore the layouts.
					if (video != null) {
						videoLayout.removeView(video);
						video = null;
					}
					videoLayout.setVisibility(GONE);
					nonVideoLayout.setVisibility(VISIBLE);
				}

				@Override
				public View getVideoLoadingProgressView() {
					// Returned as given, and may be null.
					return loadingView;
				}
			});
		}
	}
}
