/*
 * Builds its panel in code and fills the grid once, at construction, from the apps that take
 * plain-text ACTION_SEND. A grid tap stores the package. If no content is set and a
 * ShareContentEvent exists, the event is asked for content and the share waits for a later
 * shareContentToOthers call; otherwise it shares at once. Setting content marks it present and
 * clears AppShareController's share map, while clearTags forgets both the mark and the picked app.
 * The share ends in onFinish, which sends to the app by package name and reports success with the
 * app name.
 */
package com.jh.common.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.control.AppShareController;
import com.jh.common.control.SnsTaskCallBack;
import com.jh.common.dto.ShareDto;
import com.jh.common.dto.UploadShareInfo;
import com.jh.publicshareinterface.callback.ShareContentEvent;
import com.jh.publicshareinterface.callback.cancleButton;
import com.jh.publicshareinterface.interfaces.IshareView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The share panel: a grid of the installed apps that take shared text, with a title, lines and a
 * cancel button. Picking an app shares the content set (asking the content event for it first
 * when none is set) through AppShareController: the share info is uploaded for a short link, the
 * text is wrapped around it and sent to that app.
 */
public class ShareView extends RelativeLayout implements IshareView {

	/**
	 * Told how a share ended: sent to the app with this name, failed or cancelled.
	 */
	public interface shareResult {
		void success(String appname);

		void faild();

		void cancle();
	}

	private TextView title;
	private View upLine;
	private View downLine;
	private GridView grid;
	private Button cancel;
	/**
	 * Filled once at construction, so apps installed later appear only in a newly built view.
	 */
	private List<ResolveInfo> targets = new ArrayList<ResolveInfo>();
	private cancleButton cancleButton;
	private ShareContentEvent contentEvent;
	private IShareShortUrlContent shortUrlContent;
	private shareResult result;
	/**
	 * Package of the last tapped app; null before any tap and after clearTags.
	 */
	private String chosen;
	/**
	 * True once content is set by a setShareContent method. It decides whether a tap shares at
	 * once or asks the content event first.
	 */
	private boolean hasContent;
	private String webPageUrl;
	private String shareTitle;
	private String content;
	private String imageUrl;
	private String message;
	private String appName;
	/**
	 * Texts by content id when set through setShareContentMap; null after setShareContent.
	 */
	private Map<Integer, String> contentMap;

	public ShareView(Context context) {
		this(context, null);
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		title = new TextView(context);
		title.setText("分享到");
		title.setPadding(16, 16, 16, 16);
		box.addView(title);
		upLine = line(context, box);
		grid = new GridView(context);
		grid.setNumColumns(4);
		box.addView(grid, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		downLine = line(context, box);
		cancel = new Button(context);
		cancel.setText("取消");
		box.addView(cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancel tells both the result listener and the cancleButton callback, each only
				// if it is set.
				if (result != null) {
					result.cancle();
				}
				if (cancleButton != null) {
					cancleButton.click();
				}
			}
		});
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// The query's order becomes the grid's order, and an empty answer leaves an empty grid.
		targets.addAll(context.getPackageManager().queryIntentActivities(send, 0));
		final PackageManager pm = context.getPackageManager();
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return targets.size();
			}

			public Object getItem(int position) {
				return targets.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled TextView when the grid offers one, so only its label and
				// padding change.
				TextView item = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
				item.setText(targets.get(position).loadLabel(pm));
				item.setPadding(8, 16, 8, 16);
				return item;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The package is stored before content is known, so the share can still go to this
				// app after the content event supplies content.
				chosen = targets.get(position).activityInfo.packageName;
				// With no content and no event, shareContentToOthers still runs but returns at
				// once because hasContent is false.
				if (!hasContent && contentEvent != null) {
					contentEvent.getShareContent();
				} else {
					shareContentToOthers();
				}
			}
		});
	}

	private static View line(Context context, LinearLayout box) {
		View line = new View(context);
		line.setBackgroundColor(0xffcccccc);
		box.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		return line;
	}

	public void setShareTitleVisibility(int visibility) {
		title.setVisibility(visibility);
	}

	public void setShareUpLineVisibility(int visibility) {
		upLine.setVisibility(visibility);
	}

	public void setShareDownLineVisibility(int visibility) {
		downLine.setVisibility(visibility);
	}

	public void setCancleButtonVisibile(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden button takes no space.
		cancel.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setCancleButton(cancleButton cancleButton) {
		this.cancleButton = cancleButton;
	}

	public void setGridView(int numColumns, int spacing) {
		grid.setNumColumns(numColumns);
		grid.setVerticalSpacing(spacing);
		grid.setHorizontalSpacing(spacing);
	}

	public void setShareContentEvent(ShareContentEvent event) {
		contentEvent = event;
	}

	@Override
	public void setGetShortUrlContent(IShareShortUrlContent shortUrlContent) {
		this.shortUrlContent = shortUrlContent;
	}

	/**
	 * Whether any installed app takes shared text.
	 */
	public boolean checkSupportShare() {
		// False means no installed activity answered the text/plain ACTION_SEND query, and the
		// grid is empty.
		return !targets.isEmpty();
	}

	/**
	 * Unlike setShareContentMap, this also replaces the result listener, which setShareContentMap
	 * leaves as it was.
	 */
	public void setShareContent(String webPageUrl, String title, String description, String imageUrl,
			String message, String appName, shareResult result, int sourceType) {
		set(webPageUrl, title, description, imageUrl, message, appName, null);
		this.result = result;
	}

	/**
	 * The content as texts by content id; the apps without an id of their own get id 2003's.
	 */
	public void setShareContentMap(String webPageUrl, String title, HashMap<Integer, String> contentMap,
			String imageUrl, String message, String appName, int sourceType) {
		set(webPageUrl, title, contentMap == null ? null : contentMap.get(2003), imageUrl, message, appName,
				contentMap);
	}

	private void set(String webPageUrl, String title, String content, String imageUrl, String message,
			String appName, Map<Integer, String> contentMap) {
		this.webPageUrl = webPageUrl;
		this.shareTitle = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.message = message;
		this.appName = appName;
		this.contentMap = contentMap;
		// Every setter path marks content present, even when all the values are null.
		hasContent = true;
		// Other content: no app reuses the short link and text kept from an earlier share.
		AppShareController.getInstance().getShareMap().clear();
	}

	@Override
	public void clearTags() {
		// After this, a tap asks the content event again if one is set, and shares at once
		// otherwise.
		hasContent = false;
		chosen = null;
	}

	/**
	 * Shares the content set to the app picked last.
	 */
	public void shareContentToOthers() {
		// Needs both a picked app and content; if either is missing it returns without any
		// callback.
		if (chosen == null || !hasContent) {
			return;
		}
		// Copied to a final local, so the callback sends to the app picked now even if a later tap
		// changes chosen.
		final String packageName = chosen;
		final Context context = getContext();
		// ShareDto carries the texts, including the content map. UploadShareInfo carries the link,
		// title, package, app id and current user id for the upload.
		ShareDto dto = new ShareDto(webPageUrl, shareTitle, content, imageUrl, packageName, message, appName,
				contentMap);
		UploadShareInfo info = new UploadShareInfo(webPageUrl, shareTitle, packageName,
				AppSystem.getInstance().getAppId(), ContextDTO.getCurrentUserId());
		// The callback sends first and then reports success. onGetShareContent reads the content
		// field when it is called, not the value held when the share began.
		AppShareController.getInstance().share(dto, context, info, new Handler(Looper.getMainLooper()),
				shortUrlContent, context.getClass().getName(), new SnsTaskCallBack() {
					public void onFinish(Object object) {
						send(context, packageName);
						if (result != null) {
							result.success(appName);
						}
					}

					public String onGetShareContent() {
						return content;
					}
				});
	}

	private static void send(Context context, String packageName) {
		// A few known package names each get their own AppShareController method; any other
		// package goes to shareToOtherApps with that package.
		if ("com.tencent.mm".equals(packageName)) {
			AppShareController.getInstance().shareToWeiXin(context);
		} else if ("com.tencent.mobileqq".equals(packageName)) {
			AppShareController.shareToQQ(context);
		} else if ("com.sina.weibo".equals(packageName)) {
			AppShareController.shareToSinaWB(context);
		} else if ("com.tencent.WBlog".equals(packageName)) {
			AppShareController.shareToTencentWB(context);
		} else if ("im.yixin".equals(packageName)) {
			AppShareController.shareToYiXin(context);
		} else if ("com.alibaba.android.babylon".equals(packageName)) {
			AppShareController.shareToLW(context);
		} else {
			AppShareController.shareToOtherApps(context, packageName);
		}
	}
}
