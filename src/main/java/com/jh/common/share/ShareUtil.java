/*
 * Builds plain-text ACTION_SEND intents that open through a system chooser aimed at a given
 * package, and checks whether a URL's image is already in the local file cache. The second share
 * method differs from the first: on null content it shows a toast instead of sharing, and it
 * leaves out the subject when the text already contains it.
 */
package com.jh.common.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jh.app.util.BaseToastV;
import com.jh.common.cache.FileCache;

import java.io.File;

/**
 * 社交工具类
 * 用于易信、微信分享
 *
 */
public class ShareUtil {
	public static String wxAppId;
	
	public static String yxAppId;
	
	/**
	 * 系统分享
	 * @param context
	 * @param classname 指定应用包名
	 * @param title 分享标题
	 * @param content 分享内容
	 */
	public static void initShareIntent(Context context, String classname, String title, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setPackage(classname);
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}

	/**
	 * 系统短信等分享
	 * @param context
	 * @param classname 指定应用包名
	 * @param title 分享标题
	 * @param content 分享内容
	 */
	public static void initShareIntentRorMms(Context context, String classname, String title, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// A null title becomes empty, and every string contains the empty string, so no subject is
		// sent then. The same happens when the content already holds the title, as with title
		// "News" and content "News: ...".
		if (title==null) {
			title="";
		}
		if (content==null) {
			BaseToastV.getInstance(context).showToastShort("分享失败");
		}else {
			if (!content.contains(title)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
			}
			intent.putExtra(Intent.EXTRA_TEXT, content);
			intent.setPackage(classname);
			context.startActivity(Intent.createChooser(intent, "分享到"));
		}
	}

	/**
	 * 判断图片缓存是否存在
	 * @param imgUrl
	 * @return
	 */
    public static boolean hasImageCache(String imgUrl) {
		boolean hasImage = false;
		FileCache fileCache = new FileCache();
		// A null or empty URL returns false without looking up the cache; otherwise only a file
		// that exists and is not empty counts.
		if (!TextUtils.isEmpty(imgUrl)) {
			String saveLocation = fileCache.getLocalFileAbsoluteName(imgUrl, FileCache.FileEnum.IMAGE);
			File imagefile = new File(saveLocation);
			if (imagefile != null) {
				if (imagefile.exists() && imagefile.length() > 0) {
					hasImage = true;
				}
				else {
					hasImage = false;
				}
			}
		}
		return hasImage;
	}
	
}
