/*
 * Holds app-wide state for the news app: a lazily created singleton tied to a static Context,
 * callback slots that screens register and read, a shared cached thread pool, and lazily cached
 * values for the current user, the default news id and the default paper name. The static getters
 * fill their caches on first use from preferences, an assets file or the app system. mInstance
 * must therefore be set before getUser_2 is called.
 */
package com.jh.commercia;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.jh.commercia.Interface.ILoadFinish;
import com.jh.commercia.bean.AppMessage;
import com.jh.commercia.bean.PartDTO;
import com.jh.commercia.bean.ReturnNewsDTO;
import com.jh.commercia.bean.User;
import com.jh.commercia.db.OneLevelColumnHelper;
import com.jh.commercia.task.interfac.IAddResult;
import com.jh.commercia.task.interfac.IFaceTheme;
import com.jh.commercia.task.interfac.IPartArrive;
import com.jh.commercia.task.interfac.RecommentsDotImpl;
import com.jh.commercia.task.interfac.ToastNewsDialogImpl;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.PublicApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommerciaApplication extends PublicApplication {
	/***** 主界面是否显示电子报标识 start */
	private boolean showHomePaper = false;
	/***** 主界面是否显示电子报标识 end */
	
	/** app实例 */
	private static CommerciaApplication instance;

	/** 进度加载完成回调 */
	private ILoadFinish loadFinish;
	
	private IPartArrive partArrive;
	
	private ToastNewsDialogImpl newsDialogImpl;
	
	private RecommentsDotImpl dotImpl;
	
	/**
	 * Both the first-part and the plain news add-result accessors read and write this one field,
	 * so setting through either replaces what both getters return.
	 */
	private IAddResult newsAddResult;

	public void setPartArrive(IPartArrive partArrive) {
		this.partArrive = partArrive;
	}

	public IPartArrive getPartArrive() {
		return partArrive;
	}
	
	public ToastNewsDialogImpl getNewsDialogImpl() {
		return newsDialogImpl;
	}

	public void setNewsDialogImpl(ToastNewsDialogImpl newsDialogImpl) {
		this.newsDialogImpl = newsDialogImpl;
	}

	public void setDotImpl(RecommentsDotImpl dotImpl) {
		this.dotImpl = dotImpl;
	}

	public RecommentsDotImpl getDotImpl() {
		return dotImpl;
	}

	public IAddResult getFristPartNewsAddResult() {
		return newsAddResult;
	}

	public void setFristPartNewsAddResult(IAddResult newsAddResult) {
		this.newsAddResult = newsAddResult;
	}
	
	public IAddResult getNewsAddResult() {
		return newsAddResult;
	}
	

	public void setNewsAddResult(IAddResult newsAddResult) {
		this.newsAddResult = newsAddResult;
	}

	/**
	 * 标记主界面显示电子报
	 */
	public void showHome() {
		showHomePaper = true;
	}

	/**
	 * Set by whichever constructor runs: to the Context passed to getInstance, or to the instance
	 * itself. getUser_2 reads preferences through it.
	 */
	public static Context mInstance;
	private static ExecutorService mThreadPool;

	private static User mUser;

	/**
	 * @Fields notificationPartID : 推送的报纸id
	 */
	public static String notificationPartID;
	/**
	 *@Fields defaultNewsId : 默认新闻id
	 */
	private static String defaultNewsId = null;
	/**
	 *@Fields defaultNewsName : 默认新闻名称
	 */
	private static String defaultNewsName = null;

	private CommerciaApplication(Context mContext) {
		mInstance = mContext;
	}

	/**
	 * Creates the instance only on the first call. Later calls return that instance and ignore
	 * their argument, so mInstance keeps the first Context passed.
	 */
	public static CommerciaApplication getInstance(Context mContext) {
		if (instance == null) {
			instance = new CommerciaApplication(mContext);
		}
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	

	private CommerciaApplication() {
		mInstance = this;
	}

	/**
	 * Hands every caller one cached pool. A new pool is built when the current one is null, shut
	 * down or terminated, so a caller that shuts the pool down does not break later callers.
	 */
	public static ExecutorService getmThreadPool() {

		if (mThreadPool == null) {
			mThreadPool = Executors.newCachedThreadPool();
		} else {
			if (mThreadPool.isShutdown() || mThreadPool.isTerminated()) {
				mThreadPool = Executors.newCachedThreadPool();
			}
		}
		return mThreadPool;
	}

	/**
	 * @Description: 检测wifi
	 * @return
	 */
	public boolean hasWifi() {
		boolean connect = false;
		WifiManager mWifiMng = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Only WIFI_STATE_ENABLED yields true; enabling, disabling, disabled and any other state
		// leave it false. This reads the radio state, not whether a network is joined.
		switch (mWifiMng.getWifiState()) {
		case WifiManager.WIFI_STATE_ENABLED:
			connect = true;
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			break;
		case WifiManager.WIFI_STATE_DISABLING:
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			break;
		}
		return connect;
	}
	
	/**
	 * Loads the user from preferences once and caches it. setUser replaces the cache, and setting
	 * null makes the next call reload from preferences.
	 */
	public static User getUser_2() {
		if (mUser == null) {
			mUser = User.getUserPreferences(mInstance);

		}

		return mUser;
	}

	/**
	 * @Description: 设置用户信息
	 * @param user
	 */
	public static void setUser(User user) {
		mUser = user;
	}

	/**
	 * @Description: 判断默认新闻id是否存在
	 * @return
	 */
	public static boolean existDefaultNewsId() {
		return (getDefaultNewsId() != null);
	}

	/**
	 * @Description: 读取默认新闻配置文件
	 * @return 新闻id
	 */
	public static String getDefaultNewsId() {
		// The cache counts as unset when null or empty. A missing appId entry is therefore read
		// again from assets on every call, and null is returned each time.
		if (TextUtils.isEmpty(defaultNewsId)) {

			String newsId = AppSystem.getInstance().readXMLFromAssets("appId.xml", "appId");
			if (TextUtils.isEmpty(newsId)) {
				return null;
			} else {
				defaultNewsId = newsId;
				return defaultNewsId;
			}
		}
		return defaultNewsId;
	}

	public static String getDefaultNewspaperName() {
		// Same caching rule as the news id: the app name from AppSystem is stored once it is
		// non-empty. Otherwise null is returned and the lookup repeats on the next call.
		if (TextUtils.isEmpty(defaultNewsName)) {
			String appNameString = AppSystem.getInstance().getAPPName();
			if (TextUtils.isEmpty(appNameString)) {
				return null;
			} else {
				defaultNewsName = appNameString;
				return defaultNewsName;
			}

		}
		return defaultNewsName;
	}

	private IAddFavorite addFavorite;

	/**
	 * Callback a registered listener receives with a good-state result code, the news item's
	 * identifying and editing fields, and its type.
	 */
	public interface IAddFavorite {

		public void setGoodState(int goodResult, String pInfoId, String bizId, String owner,
				String groupId, String lastEditor, String userName, String habitat,
				String lastEditTime, int newsType);

	}

	public void setIAddFavorite(IAddFavorite addFavorite) {
		this.addFavorite = addFavorite;
	}

	public IAddFavorite getAddFavorite() {
		return this.addFavorite;
	}

	private IFaceTheme faceTheme;

	public void setfaceTheme(IFaceTheme faceTheme) {
		this.faceTheme = faceTheme;
	}

	/**
	 * 切换皮肤
	 * 
	 * @param type
	 */
	public void notifyThemeChanged(int type) {
		// Does nothing until setfaceTheme has registered a listener. Only one listener is held,
		// and a later registration replaces it.
		if (faceTheme != null) {
			faceTheme.faceChange(type);
		}
	}

	/**
	 * 设置加载完成后回调
	 * 
	 * @param loadFinish
	 */
	public void setILoadFinish(ILoadFinish loadFinish) {
		this.loadFinish = loadFinish;
	}

	/**
	 * 获取加载完成后回调
	 * 
	 * @return
	 */
	public ILoadFinish getLoadFinish() {
		return loadFinish;
	}

	/**
	 * 立即查看新闻详情
	 * 
	 * @param ctx
	 * @param newNews
	 */
	public void immediatelyView(Context ctx, AppMessage newNews) {
		ReturnNewsDTO returnNewsDTO = new ReturnNewsDTO();
		returnNewsDTO.setNewsId(newNews.getBizId());
		returnNewsDTO.setAuthorityGroup(newNews.getAuthorityGroup());
		returnNewsDTO.setGold(newNews.getGold());
		returnNewsDTO.setTitle(newNews.getTitle());
		PartDTO p = new PartDTO();
		// The part name comes from the message. When that name is null or empty, it comes from the
		// parent column name looked up by the message's first part id.
		if (TextUtils.isEmpty(newNews.getPartName())) {
			p.setPartName(OneLevelColumnHelper.getInstance().getParentName(newNews.getFirstPartId()));
		} else {
			p.setPartName(newNews.getPartName());
		}
	}



}
