/*
 * Shared constant pool for the contact module: numeric codes for message type, send state, chat
 * kind and user kind, string keys and broadcast action names, fixed scene-type identifiers that
 * tag conversations, and storage paths built from the app directory. Interface fields are
 * implicitly public static final. MessageHandlerUtil gives SCENE_TYPE_CONTACT to incoming messages
 * with no scene type and handles SCENE_TYPE_SYS separately. SCENE_TYPE_SERVICE is the
 * SCENE_TYPE_SERVICE_ZHUSHOU value with "service" in front. Several numeric codes share values, so
 * a code means something only for the field it was read from.
 */
package com.jh.contact.util;

import com.jh.common.app.application.AppSystem;

public interface Constants {
	/** 默认是文本类型 */
	public static final int MES_TEXT = 0;

	/** 消息未读 */
	public static final int MES_UNREAD = 1;

	/** 成功 */
	public static final int MES_SUCCESS = 1;

	/** 接收 */
	public static final int MES_RECIVE = 0;

	/** 失败 */
	public static final int MES_FAIL = 2;

	/** 加载中 */
	public static final int MES_LOADING = 0;

	/** 语音和图片 类型 */
	public static final int MES_AUDIO = 1;
	/**
	 * MES_IMAGE has the same value 2 as MES_FAIL; one is a message type and the other a send
	 * state.
	 */
	public static final int MES_IMAGE = 2;
	/**
	 * Types 5 and 7 are not in CCCommonUtils.isSupportedType, so incoming pushed messages with
	 * these types are skipped.
	 */
	public static final int MES_PICTXT = 7;//图文消息
	public static final int MES_LINK = 5;//链接消息

	/** 从草稿得到 */
	public static final int MES_DRAFT = 8;

	/** 用户不存在 */
	public static final int USER_NOT_EXIST = -11;

	/** 用户存在 */
	public static final int USER_EXIST = 11;

	/** 无效 */
	public static final int MES_INVALID = -10;

	/** 没有更新 */
	public static final int NO_UPDATE = 1;

	/** 更新列表 */
	public static final int UPDATE_LIST = 0;

	/** 刷新会话列表 */
	public static final int REFRESH_LIST = 2;

	/** 群聊 */
	public static final int CHAT_GROUP = 0;

	/** 单聊 */
	public static final int CHAT_SINGLE = 1;

	public static final int IU_USER = 1;// 已登录用户 有userId
	public static final int IU_CUSTOMER_NPC = 2;// 没有登录用户 没有userId
	public static final int IU_LOGIN_VISITOR = 3;// 已登录游客用户 userId为-1
	public static final int IU_VISITOR = 4;// 没有登录游客用户 userId为-1
	public static final String APP_ID = "app_id";

	/**
	 * These are two separate pairs of 0/1 codes, so REPLY_OTHER equals REPLY_CUSTUMER and REPLY_AD
	 * equals REPLY_SERVICE.
	 */
	public static final int REPLY_OTHER = 0;
	public static final int REPLY_AD = 1;
	public static final int REPLY_CUSTUMER = 0;
	public static final int REPLY_SERVICE = 1;
	/**
	 * FROMTYPE is the key, and FROMTYPE_OTHER and FROMTYPE_NOTIFY are the values stored under it.
	 */
	public static final String FROMTYPE = "fromType";
	public static final int FROMTYPE_OTHER = 0;
	public static final int FROMTYPE_NOTIFY = 1;
	public static final int STAR_MARK = 1;

	public static final String CONTACT_DETAILS = "contact_details";
	public static final String CONTACT_DETAILS_ID = "contact_details_id";
	public static final String CONTACT_DETAILS_BEAN = "contact_details_bean";
	public static final String CONTACT_DETAILS_CARD = "contact_details_card";

	public static final String CONTACT_SORT_LETTER = "☆";

	public static final String CONTACT_BROADCAST_ACTION = "com.jh.CONTACT_BROADCAST_ACTION";

	public static final String SUB_ID = "subId";

	public static final String SQUARE_ID = "squareid";

	public static final String WELCOME_STRING = "welcome_string";

	public static final String WELCOME_STRING_SENDTIME = "welcome_string_sendtime";

	public static final String NEWS_SUMMARY = "news_summary";

	public static final String USER_STATUS = "user_status";

	public static final String ISREAD = "isread";

	public static final String TO_USER_STATUS = "to_user_status";

	/** 正常状态 */
	public static final String USER_STATUS_ONLINE = "1";

	public static final String SCENE_HAS_GET_HEAD = "scene_has_get_head";

	/**
	 * scene type
	 */
	// 属于联系人会话
	public static final String SCENE_TYPE_CONTACT = "1920af7d-2aae-416c-a5e7-bcd108f91455";

	// 属于广告会话
	public static final String SCENE_TYPE_AD = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";

	// 客服会话
	public static final String SCENE_TYPE_SERVICE = "service8239b3e5-1875-e97d-718e-f148cb510b58";

	// 客服小助手
	public static final String SCENE_TYPE_SERVICE_ZHUSHOU = "8239b3e5-1875-e97d-718e-f148cb510b58";

	// 系统消息
	public static final String SCENE_TYPE_SYS = "system_msg";

	// 游客消息
	public static final String SCENE_TYPE_VISITOR = "06280482-6e76-4de1-8dc9-8db3f91f55ac";
	// 群组通知类型
	public static final String SCENE_TYPE_GROUP_NOTICE_MESSAGE ="group_notice_message";
	 //群组自建类型
	public static final String SCENE_TYPE_GROUP_SELF_BUILD_MESSAGE ="group_self_build_message";
	public static final String SCENE_LIST = "scene_list";

	public static final String IS_FROM_MENU_COMPERE = "is_from_menu_compere";

	public static final String SCENE_INDEX = "scene_index";

	public static final String CONTACT_DTO = "ContactDTO";

	public static final String SCENE_TYPE = "scene_type";

	public static final String SCENE_NAME = "scene_name";

	public static final String SCENE_LIST_XML = "contactScene.xml";

	public static final String APPID_XML = "appId.xml";

	public static final String SCENE_LIST_NODE_NAME = "note";

	public static final String NO_SERVICE_MSG = "no_service_msg";

	public static final String NO_CS_MSG = "no_cs_msg";

	public static final String NO_AD_CS_MSG = "no_ad_cs_msg";

	public static final String NO_AD_MSG = "no_ad_msg";

	public static final String CONTACT_MYSELF_SEND = "contact_myself_send";

	public static final String FROM_NOTICE = "from_notice";

	public static final String RESULT = "result";

	public static final String PRODUCT_INFO = "product_info";

	public static final String COMPERE = "compere";

	public static final String COMPERE_LIST = "compere_list";

	public static final String CONTACT_BUSINESS_CS = "contact_business_cs";

	public static final String HID_FACERELATIVEVIEW = "hid_facerelativeview";

	/**
	 * Like USER_STATUS_ONLINE, this is the String "1", not an int, so compare it with equals.
	 */
	public static final String CLIENT_ANDROID = "1";

	public static final String HOME_TAB_INDEX = "home_tab_index";

	public static final String IS_SPECIAL_APP_SQUARE = "isSpecialAppSquare";
	// 用于全局广播“通知”Action
	public static final String NOTIFY_CLICK_BROADCAST = "com.jh.NOTIFY_CLICK_BROADCAST";
	// 用于特殊消息
	public static final String SPECIAL_SYS_MSG_NEWS = "news";

	/**
	 * 存储文件系统路径
	 */
	public final String STORAGE_PATH = AppSystem.getInstance().getAppDirPath();

	/**
	 * The path fields are not compile-time constants. They are computed once, when the interface
	 * is first initialized, from AppSystem.getInstance().getAppDirPath(), so AppSystem must be
	 * ready by then and later changes to the app directory are not seen. Reading the literal int
	 * and String constants does not trigger that initialization; the first read of a path field
	 * does. Sub-folders are appended with no separator added, so the image cache is the app path
	 * followed by ".Cache/Image/".
	 */
	public final String STORAGE_PATH_CACHE = STORAGE_PATH + ".Cache/";
	public final String STORAGE_PATH_CACHE_IMAGE = STORAGE_PATH_CACHE
			+ "Image/";
	public final String STORAGE_PATH_CACHE_PHOTO_IMAGE = STORAGE_PATH_CACHE
			+ "PhotoImage/";
	public static final String START_RED_PACKET = "start_red_packet";

	public static final String RELEASE_MEDIA = "release_media";
	public static final String START_MEDIA = "start_media";
	
	/**
	 * 清空消息和联系人数据库
	 */
	public static final String CLEAR_DB = "clear_db";
}
