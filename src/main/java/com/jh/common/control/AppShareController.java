/*
 * Keeps one shared controller that runs app sharing in two stages. share() starts an
 * UploadShareTask for the target package; when that task yields a short URL, it builds the
 * target's share content through the caller's IShareShortUrlContent callback and caches the
 * ShareDto in shareMap under the package name. The static shareToX methods then read that cached
 * entry and pass its title, content, image and short URL to the matching channel helper. They read
 * the control field directly, so getInstance() and a successful short-URL step in share() must
 * both come before them. getShortUrlByLongUrl posts a long URL to the short-link endpoint on a
 * background task and reports through ShortUrlCallback.
 */
package com.jh.common.control;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dto.ShareDto;
import com.jh.common.dto.UploadShareInfo;
import com.jh.common.share.ShareToLW;
import com.jh.common.share.ShareToQQ;
import com.jh.common.share.ShareToRenRen;
import com.jh.common.share.ShareToSinaWB;
import com.jh.common.share.ShareToTencentWB;
import com.jh.common.share.ShareToWeixin;
import com.jh.common.share.ShareToYX;
import com.jh.common.share.ShareUtil;
import com.jh.common.share.UploadShareTask;
import com.jh.common.utils.ShareUrls;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.publicshareinterface.interfaces.IshareView;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppShareController {

	/**
	 * Keyed by target package name; entries are added only in onShortUrlSuccess and read by every
	 * static share method.
	 */
	private Map<String, ShareDto> shareMap = new HashMap<String, ShareDto>();

	/**
	 * Created on the first getInstance() call; the static share methods read this field directly.
	 */
	private static AppShareController control;

	/**
	 * Resolved once, when the class is initialized, from ShareUrls.shortUrl().
	 */
	public static final String URL_NEWS_SHARE = ShareUrls.shortUrl();

	public static AppShareController getInstance() {
		if (control == null) {
			control = new AppShareController();
		}

		return control;
	}

	public void share(final ShareDto mShareDto, final Context context,
			UploadShareInfo snsDto, final Handler shareProgressHandler,
			final IshareView.IShareShortUrlContent shortUrlContentCallback,
			final String startClassName, final SnsTaskCallBack lastCallBack) {

		String shortUrl = "";
		// A cached entry means this target already received a short URL in an earlier share()
		// call.
		boolean containsKey = shareMap.containsKey(mShareDto
				.getShareToAppName());
		if (containsKey) {
			// When the cached DTO is already marked successful, the progress handler gets empty
			// message 0 and the caller finishes at once with no new task started.
			if (shareMap.get(mShareDto.getShareToAppName()).isHasShareSuccess()) {
				shareProgressHandler.sendEmptyMessage(0);

				lastCallBack.onFinish(null);
				return;
			}
			// The cached short URL is given to the task in place of the one on the incoming DTO.
			shortUrl = shareMap.get(mShareDto.getShareToAppName())
					.getShortUrl();
		} else {
			shortUrl = mShareDto.getShortUrl();
		}

		UploadShareTask task = new UploadShareTask(snsDto, shortUrl,
				new UploadShareTask.UploadShareInfoCallBack() {

					// Set by onShortUrlSuccess; it decides whether a later upload failure shows a
					// toast or ends quietly.
					boolean hasShortUrl = false;

					@Override
					public void onTaskSuccess() {
						if (lastCallBack != null) {
							lastCallBack.onFinish(null);
						}
						// The cached map entry is this same DTO object, so once it is stored, this
						// flag makes later share() calls for the target return early.
						mShareDto.setHasShareSuccess(true);
					}

					@Override
					public void onTaskFail() {
						// Once a short URL exists, a failed upload still calls onFinish(null),
						// exactly as a successful upload does.
						if (hasShortUrl) {
							// 短链接已生成时失败不提示
							if (lastCallBack != null) {
								lastCallBack.onFinish(null);
							}
						} else {
							BaseToastV.getInstance(context).showToastLong(
									"分享失败");
						}
					}

					@Override
					public String onGetShareContent() {
						return lastCallBack.onGetShareContent();
					}

					@Override
					public void onShortUrlTaskFail() {
						// Nothing is cached on this path, so the next share() for this target
						// starts again from the DTO's own short URL.
						shareProgressHandler.sendEmptyMessage(0);
						BaseToastV.getInstance(context).showToastLong("分享失败");
					}

					@Override
					public void onShortUrlSuccess(String result) {
						shareProgressHandler.sendEmptyMessage(0);
						hasShortUrl = true;
						if (shortUrlContentCallback != null) {
							// 以下分享途径所生成短链的分享内容 需要 资讯ID
							boolean hasNewsId = false;
							
							if (mShareDto
									.getShareToAppName()
									.equals("com.tencent.mobileqq")
									|| mShareDto.getShareToAppName().equals(
											"com.tencent.mm")
									|| mShareDto
											.getShareToAppName()
											.equals("im.yixin")
									|| mShareDto.getShareToAppName().equals(
											2002)) {
								hasNewsId = true;
							}

							// 分享内容的ID：2000、2001、2002（新浪微博）、2003
							String shortUrlContent = "";
							// The content id is chosen by target and appId. For example, the
							// "com.tencent.mm" target with an empty appId gets 2000 and with an
							// appId gets 2001; "com.sina.weibo" is not in the hasNewsId list and
							// gets 2002 in the next branch; any other package gets 2003.
							if (TextUtils.isEmpty(mShareDto.getAppId())
									&& hasNewsId) {
								shortUrlContent = getContentById(
										result,
										mShareDto,
										shortUrlContentCallback,
										2000);
							} else if (!TextUtils.isEmpty(mShareDto.getAppId())
									&& hasNewsId) {
								shortUrlContent = getContentById(
										result, mShareDto,
										shortUrlContentCallback,
										2001);
							} else if (mShareDto
									.getShareToAppName()
									.equals("com.sina.weibo")) {
								shortUrlContent = getContentById(
										result, mShareDto,
										shortUrlContentCallback,
										2002);
							} else {
								shortUrlContent = getContentById(
										result, mShareDto,
										shortUrlContentCallback,
										2003);
							}
							// The wrapped content replaces the DTO's content, and the static share
							// methods test that field for emptiness.
							mShareDto.setShareContent(shortUrlContent);
						}

						// The short URL and cache entry are stored even when no content callback
						// was given, in which case the content is left as it was.
						mShareDto.setShortUrl(result);

						shareMap.put(mShareDto.getShareToAppName(), mShareDto);
					}
				});

		// The method returns before any task callback runs; results come back only through
		// lastCallBack and the handler.
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(task);
	}

	/**
	 * 通过shareContentId可以获取到对应的shareContent 将短链传入可获得包装后的shareContent
	 */
	private String getContentById(String shortUrl, ShareDto mShareDto,
			IshareView.IShareShortUrlContent shortUrlContentCallback, int shareContentId) {
		// The returned content comes straight from the caller's callback, which receives the short
		// URL, the DTO's image, title, content, message and source app name, and the content id.
		String shortUrlContent = shortUrlContentCallback
				.getShareShortUrlContent(shortUrl,
						mShareDto.getShareImageUrl(),
						mShareDto.getShareTitle(), mShareDto.getShareContent(),
						mShareDto.getShareMessage(),
						mShareDto.getFromAppName(), shareContentId);
		return shortUrlContent;
	}

	/**
	 * 分享到微信-调起二次分享界面
	 */
	public void shareToWeiXin(Context context) {
		// The default activity class used to open the second share screen.
		String className = "com.tencent.mm.ui.tools.ShareImgUI";
		shareToWeiXin(context, className);
	}

	/**
	 * 分享到微信-调起二次分享界面
	 */
	public static void shareToWeiXin(Context context, String className) {
		// Requires an entry cached by share() for this key; the lookup is not checked for null.
		ShareDto shareDto = control.getShareMap().get(
				"com.tencent.mm");
		ShareToWeixin.getInstance(context, shareDto.getAppId()).setContext(
				context);
		// When the cached content is empty, the helper's context is set but nothing is shared.
		if (TextUtils.isEmpty(shareDto.getShareContent())) {
		} else {
			ShareToWeixin.getInstance(context, shareDto.getAppId())
					.doShareToWeiXin(className, shareDto.getShortUrl(),
							shareDto.getShareTitle(),
							shareDto.getShareContent(),
							shareDto.getShareImageUrl());
		}
	}

	public static void shareToQQ(Context context) {
		ShareDto shareDto = control.getShareMap().get("com.tencent.mobileqq");
		ShareToQQ.getInstance(context, shareDto.getAppId()).setContext(context);
		// With empty content, this falls back to ShareToTencentWB using entry 2003 from the DTO's
		// content map instead of the QQ helper.
		if (TextUtils.isEmpty(shareDto.getShareContent())) {
			ShareToTencentWB.doShareToTencentWB(shareDto.getShareTitle(),
					shareDto.getShareContentMap().get(2003), context);
		} else {
			ShareToQQ.getInstance(context, shareDto.getAppId()).doShareToQQ(
					shareDto.getShareTitle(), shareDto.getShareContent(),
					shareDto.getShareImageUrl(), shareDto.getShortUrl(),
					shareDto.getFromAppName());
		}
	}

	public static void shareToLW(Context context) {
		ShareDto shareDto = control.getShareMap().get("com.alibaba.android.babylon");
		// Shares only when the cached content is non-empty; otherwise the call does nothing.
		if (!TextUtils.isEmpty(shareDto.getShareContent())) {
			ShareToLW.doShareToLW(shareDto.getShareTitle(),
					shareDto.getShareContent(), context);
		}
	}

	public static void shareToRenRen(Context context, String rrApiKey,
			String rrSecretKey) {
		ShareDto shareDto = control.getShareMap().get("com.renren.mobile.android");
		// The client is initialized with the app id and keys before the content check, so this
		// happens even when nothing is then shared.
		ShareToRenRen.getInstance(context).initRennClient(
				shareDto.getAppId(), rrApiKey, rrSecretKey);
		if (!TextUtils.isEmpty(shareDto.getShareContent())) {
			ShareToRenRen.getInstance(context).doShareEdit(
					shareDto.getShareMessage(), shareDto.getShareTitle(),
					shareDto.getShareContent(), shareDto.getFromAppName(),
					shareDto.getShareImageUrl(), shareDto.getShortUrl());
		}
	}

	/**
	 * 分享到易信(易信朋友圈 )
	 */
	public static void shareToYiXin(Context context) {
		// The default activity class used for the social-feed share screen.
		String className = "im.yixin.activity.share.ShareToSnsActivity";
		shareToYiXin(context, className);

	}

	/**
	 * 分享到易信(易信朋友圈 )
	 */
	public static void shareToYiXin(Context context, String className) {
		ShareDto shareDto = control.getShareMap().get(
				"im.yixin");
		ShareToYX.getInstance(context, shareDto.getAppId()).setContext(context);
		// The helper's context is always set; sharing happens only with non-empty cached content.
		if (TextUtils.isEmpty(shareDto.getShareContent())) {
		} else {
			ShareToYX.getInstance(context, shareDto.getAppId()).doShareToYX(
					className, shareDto.getShortUrl(),
					shareDto.getShareTitle(), shareDto.getShareContent(),
					shareDto.getShareImageUrl());
		}
	}

	public static void shareToSinaWB(Context context) {
		ShareDto shareDto = control.getShareMap().get(
				"com.sina.weibo");
		ShareToSinaWB.getInstance(context, shareDto.getAppId()).setContext(
				context);
		// Empty content leaves the call with only the context update.
		if (TextUtils.isEmpty(shareDto.getShareContent())) {
		} else {
			ShareToSinaWB.getInstance(context, shareDto.getAppId())
					.doShareToSinaWB(
							shareDto.getShortUrl(),
							shareDto.getShareTitle(),
							shareDto.getShareContent(),
							shareDto.getShareImageUrl());
		}
	}

	public static void shareToTencentWB(Context context) {
		ShareDto shareDto = control.getShareMap().get(
				"com.tencent.WBlog");
		// Shares only when the cached content is non-empty.
		if (!TextUtils.isEmpty(shareDto.getShareContent())) {
			ShareToTencentWB.doShareToTencentWB(shareDto.getShareTitle(),
					shareDto.getShareContent(), context);
		}
	}

	/**
	 * 按传进去的应用包名分享
	 * 
	 * @param context
	 * @param packageName
	 */
	public static void shareToOtherApps(Context context, String packageName) {
		// Which helper runs depends only on the pattern match; both branches of the content check
		// do the same thing.
		ShareDto shareDto = control.getShareMap().get(packageName);
		// Matches contact packages such as "com.jh.APPabc123.contact", letters or digits between
		// "APP" and ".contact"; these share the title with the short URL instead of the content.
		Pattern pattern = Pattern.compile("^com\\.jh\\.APP[A-Za-z0-9]+\\.contact$");
		Matcher matcher = pattern.matcher(packageName);
		if (TextUtils.isEmpty(shareDto.getShareContent())) {
			if (matcher.find()) {// 联系人
				ShareUtil.initShareIntent(context, packageName,
						shareDto.getShareTitle(), shareDto.getShortUrl());
			} else {
				ShareUtil.initShareIntentRorMms(context, packageName,
						shareDto.getShareTitle(), shareDto.getShareContent());
			}
		} else {
			if (matcher.find()) {
				ShareUtil.initShareIntent(context, packageName,
						shareDto.getShareTitle(), shareDto.getShortUrl());
			} else {
				ShareUtil.initShareIntentRorMms(context, packageName,
						shareDto.getShareTitle(), shareDto.getShareContent());
			}
		}
	}

	/**
	 * Summary:获取长链接对应的短链接<br>
	 * 
	 * @param longUrl
	 * @param callback
	 */
	public void getShortUrlByLongUrl(final String longUrl,
			final ShortUrlCallback callback) {
		BaseTask task = new BaseTask() {
			// Carries the result from doTask to success(); it stays empty if the request returns
			// null or throws.
			String urlString = "";

			@Override
			public void doTask() throws JHException {
				try {
					String tempUrl = longUrl;

					JHHttpClient webClient = ContextDTO.getWebClient();
					// Sets both the connect and read timeouts to 10 seconds on the shared web
					// client.
					webClient.setConnectTimeout(10000);
					webClient.setReadTimeout(10000);

					JsonObject jsob = new JsonObject();
					jsob.addProperty("longUrl", tempUrl);

					String colomns = webClient.request(URL_NEWS_SHARE,
							jsob.toString());
					if (colomns != null) {
						// A body that is a JSON string literal, such as "abc" with its quotes and
						// so longer than 2 characters, is parsed through Gson to remove the
						// quotes; any other body is used as it is.
						if (colomns.length() > 2 && colomns.charAt(0) == '"'
								&& colomns.charAt(colomns.length() - 1) == '"') {
							urlString = GsonUtil.parseMessage(colomns,
									String.class);
						} else {
							urlString = colomns;
						}
					}

				} catch (ContextDTO.UnInitiateException e) {
					// Initialization and null-pointer errors are only printed; urlString stays
					// empty, so success() then skips onSuccess and the caller hears nothing.
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					// Other exceptions call onFail here, inside doTask, on the background side.
					if (callback != null) {
						callback.onFail(e);
					}
					e.printStackTrace();
				}
			}

			@Override
			public void success() {
				if (callback != null) {
					// An empty result produces no callback at all, neither success nor failure.
					if (!TextUtils.isEmpty(urlString)) {
						callback.onSuccess(urlString);
					}
				}
				super.success();
			}

			@Override
			public void fail(JHException e) {
				// Failures reported by the task framework as JHException are passed on to the
				// caller's onFail.
				if (callback != null) {
					callback.onFail(e);
				}
				super.fail(e);
			}
		};
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(task);
	}

	public interface ShortUrlCallback {
		void onFail(Exception e);

		void onSuccess(String shortUrl);
	}

	/**
	 * Returns the live map itself, so changes made by callers affect what the share methods read.
	 */
	public Map<String, ShareDto> getShareMap() {
		return shareMap;
	}

}
