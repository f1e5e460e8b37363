/*
 * Collects string keys, tags and addresses shared across the app. Tag and preference keys are
 * built by prefixing a base string, so TAG0_MY is "tag0_my" and SWITCHER_PUSH_MSG is
 * "switcher_push_msg". HTTP_BASE is read from AddressConfig when the class is initialised, so the
 * MVPAddress entry must be available before that happens.
 */
package com.ixririo.publiccomponent.util;

import com.jh.common.app.application.AddressConfig;

/**
 * 
 * <p>功能描述：全局常量集合</p>
 */
public class Constants {
	
	public static final String APP_THEME = "app_theme";

	//应用标识
	public static final String APP_BABYSTORY = "com.jh.bbstory";//babystory的应用标识
	
	public static final String TAG0 = "tag0_";// tag0系列是与功能或者故事相关的，tag1系列是与页面切换相关的。
	/**
	 * No constant in this class is built from this prefix.
	 */
	public static final String TAG1 = "tag1_";
	
	public static final String TAG0_DISCOVER = TAG0 + "discover";
	public static final String TAG0_SEARCH = TAG0 + "search";
	
	public static final String TAG0_STORY_PLAYER = TAG0 + "story_player";//故事播放
	public static final String TAG0_STORY_STORE = TAG0 + "story_store";//故事馆
	
	public static final String TAG0_MORE = TAG0 + "more";//更多
	public static final String TAG0_MY = TAG0 + "my";//我的
	public static final String TAG0_TOP_LIST = TAG0 + "top_list";//故事排行
	public static final String TAG0_SPEAK_STORY = TAG0 + "speak_story";//讲故事特色
	public static final String TAG0_MY_STORY = TAG0 + "my_story";//我的故事
	
	//混合页签
	public static final String TAB = "tab_";
	/**
	 * Mixed tab keys share the tab_ prefix; TAB_DOWNLOAD, for example, is "tab_download".
	 */
	public static final String TAB_MY_FAVORITE = TAB + "my_favorite";
	public static final String TAB_MY_STORY = TAB + "my_story";
	public static final String TAB_MY_CUSTOM_LIST = TAB + "my_custom_list";
	public static final String TAB_MY_PLAY_LIST = TAB + "my_play_list";
	public static final String TAB_DOWNLOAD = TAB + "download";
	
	//首页 下面tab的名字
	public static final String[] TAGS = {TAG0_STORY_STORE, TAG0_MORE, TAG0_MY};
	
	//首页 tab 点击事件
	public static final String SRORY_PLAY = TAG0 + "play";
	
	//测试接口睡眠长度
	public static final int TEST_SLEEP_MILLIS = 4000;
	
	/**
	 * Not a compile-time constant: it is computed by calling AddressConfig during class
	 * initialisation, and COLLECT_SHAREINFO_URL is derived from it.
	 */
	public static final String HTTP_BASE = AddressConfig.getInstance().getAddress("MVPAddress");
	/**
	 * A fixed literal, unlike HTTP_BASE, so it does not depend on the address configuration.
	 */
	public static final String BBSTORY_URL = "http://babystory.mvp.example/";

	public static final String DEFAULT_ID = "00000000-0000-0000-0000-000000000000";//消息底部初始化时的itemIndex
	/********************************************** 系统设置键名*******************************************/
	/** 开关 */
	public static final String SWITCHER = "switcher";
	/** 上传图片wifi联网 */
	public static final String SWITCHER_UPLOAD_PIC_WIFI = SWITCHER + "_upload_pic_wifi";
	/** 上传故事wifi联网 */
	public static final String SWITCHER_UPLOAD_STORY_WIFI = SWITCHER + "_upload_story_wifi";
	/** 下载图片wifi联网 */
	public static final String SWITCHER_DOWNLOAD_PIC_WIFI = SWITCHER + "_download_pic_wifi";
	/** 下载故事wifi联网 */
	public static final String SWITCHER_DOWNLOAD_STORY_WIFI = SWITCHER + "_download_story_wifi";
	/** 接收推送消息 */
	public static final String SWITCHER_PUSH_MSG = SWITCHER + "_push_msg";
	/** 新消息铃声 */
	public static final String SWITCHER_NEWMES_TONES = SWITCHER + "_newmes_tones";
	/** 新消息震动 */
	public static final String SWITCHER_NEWMES_SHAKE = SWITCHER + "_newmes_shake";
	/** 继续未听完的故事 */
	public static final String SWITCHER_CONTINUE_LISTEN_STORY = SWITCHER + "_continue_listen_story";

	/** 故事馆新接口联网 */
	public static final String LOAD_NET_NEWEST = "load_net_newest";
	/** 故事馆类别接口联网 */
	public static final String LOAD_NET_CATESTORY = "load_net_catestory";

	/** 首次使用App */
	public static final String KEY_APP_FIRST_USE = "app_first_use";

	/** 继续播放提醒 */
	public static final String KEY_CONTINUE_LISTEN_REMIND = "continue_listen_remind";

	/** 服务器接口 */
	public static final String COLLECT_SHAREINFO_URL = HTTP_BASE + "/Pelmedor.AMP.MVP.SV.UserSV.svc/ShareStory";//分享排行接口（原来）
	public static final String COLLECT_SHAREINFO_BBSTORY_URL = BBSTORY_URL +"/Pelmedor.AMP.MVP.SV.UserSV.svc/ShareStory";//babystory分享排行接口
}
