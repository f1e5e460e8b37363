/*
 * Shows one paper's news parts as swipeable pages, with a tab strip above them and a
 * pull-to-refresh news list on each page. onCreateView calls initData, which reads the part list
 * from PartListDBHelper; when that is empty, a GetFirstPage task fetches it over the network and
 * stores it before initMainAdapter builds the pager. Page changes are debounced through
 * handlerPager into changeData, which loads each part lazily with a RefreshPartTask. Pull-down and
 * pull-up run RefreshNewTask and LoadMoreTask on the shared ConcurrenceExcutor, and each ends in
 * the fragment's own doTaskSuccess, which binds the list. Visible ad rows are reported once per
 * part and row through browseAdRunnable, with tempList recording what has already been sent.
 */
package com.jh.commercia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.commercia.CommerciaApplication;
import com.jh.commercia.activity.CommerciaActivity;
import com.jh.commercia.adapter.HomeDataAdapter;
import com.jh.commercia.adapter.HomeViewPagerAdapter;
import com.jh.commercia.adapter.MainViewPagerLisener;
import com.jh.commercia.adapter.NewViewPagerAdapter;
import com.jh.commercia.bean.PartCurrentIndexDto;
import com.jh.commercia.bean.PartDTO;
import com.jh.commercia.bean.PartListDTO;
import com.jh.commercia.bean.ReturnNewsDTO;
import com.jh.commercia.bean.ReturnPartDTO;
import com.jh.commercia.bean.UserSettingHelper;
import com.jh.commercia.db.PartListDBHelper;
import com.jh.commercia.db.RedPointManagement;
import com.jh.commercia.task.LoadMoreNewsTask;
import com.jh.commercia.task.RefreshPartTask;
import com.jh.commercia.task.interfac.IAddResult;
import com.jh.commercia.utils.AdvertisementReflection;
import com.jh.commercia.utils.Configure;
import com.jh.commercia.utils.GoldNewsUtil;
import com.jh.commercia.utils.GoldReflection;
import com.jh.commercia.utils.HomeSharedPrefreshUtil;
import com.jh.commercia.utils.HttpRequestUtil;
import com.jh.commercia.utils.HttpUtil;
import com.jh.commercia.utils.LoadingHelper;
import com.jh.commercia.view.ChildViewPager;
import com.jh.commercia.view.NewsDialog;
import com.jh.commercia.view.PluginScrollViewCommercia;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.login.ILoginService;
import com.jh.common.upload.UpLoadService;
import com.jh.common.utils.DateUtils;
import com.jh.eventControler.EventControler;
import com.jh.exception.JHException;
import com.jh.enterpriseTemplate.menu.rebuild.HomeButtonView;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.squareinterface.entry.AppEnvironment;
import com.jh.templateinterface.event.RedPointEvent;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;
import com.jinhe.goldappInterface.interfaces.IGetNoUserEarnCallBack;
import com.jinhe.publicAdvertisementInterface.bean.AdsSubmitRequestDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdsSubmitResultCallBackManager;
import com.jinhe.publicAdvertisementInterface.interfaces.IAdsSubmitCallBack;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pager adapter's lazy-load callback, the page listener's task target, and the header
 * and footer pull listener at once, so all four callback paths read and write the same
 * currentIndex and partListDTO.
 */
@SuppressLint("ValidFragment")
public class CommerciaFragment extends BaseFragment implements NewViewPagerAdapter.ILoadProNextPartInfo,
        MainViewPagerLisener.IDoTaskOnPageSelected,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private Timer scheduledExecutorService;
    public static final int COLUMNGONE = 10;
    /**
     * Message code on which the handler resets isExit to false.
     */
    public static final int EXITAPPLICATION = 1000;
    /**
     * Message code under which QueryOnlineNumberTask posts the online user count, read from the
     * bundle key "usercount".
     */
    public static final int USERS_COUNT =101;
    private static final int SWITCHIAMGE = 1005;
    /**
     * Request code for opening a news item; a RESULT_OK reply to it removes that item from the
     * current page's list in notifyListData.
     */
    public static final int REQUEST_CODE_GO_TO_NEWS_CONTENT = 5000;
    private TextView online_userscount;
    private TextView defaultpapertitle;
    private Activity parentActivity;
    private ChildViewPager turnViewPage;
    /**
     * Keyed by part id; set to true when a lazy part load starts and again when a part load or
     * load-more finishes.
     */
    private Map<String, Boolean> isAutoRefresh = new HashMap<String, Boolean>();
    private Map<String, Boolean> isAutoRefreshState = new HashMap<String, Boolean>();
    private NewViewPagerAdapter turnViewPagerAdapter;
    /**
     * Holds "partId_row" keys of ad rows already reported. browseAdRunnable adds keys for visible
     * rows and removes keys for off-screen rows, and changeData clears the list so a revisited
     * page reports its ads again.
     */
    private List<String> tempList = new ArrayList<String>();
    /**
     * Stays true until the first lazy load of page 0, so the full-screen loading view is shown
     * only for that first load.
     */
    private boolean firstIn = true;
    private LinearLayout loading;
    private Animation loadAnimation;
    private LinearLayout netnotdate;
    private LinearLayout linearLayout;
    private ListView newsListView;
    private PluginScrollViewCommercia mPluginScrollView;
    /**
     * Index of the selected page. Set by doTaskOnPageSelected, clamped into range by
     * initMainAdapterOrListener, and remapped by part id in doTaskSuccess when the part set
     * changes.
     */
    private int currentIndex = 0;
    private MainViewPagerLisener turnViewPagerListener;
    private final int listViewCount = 0;
    /**
     * Set by onFooterRefresh so that doTaskSuccess notifies the existing list adapter instead of
     * setting a new one; doTaskSuccess flips it back after use.
     */
    private boolean partUpRefresh = false;
    /**
     * Created in onCreate with 3 as its argument; every network task in this class is queued on
     * it, so it must exist before getFirstPage or any pull callback runs.
     */
    private ConcurrenceExcutor concurrenceExcutor;
    private boolean isExit = false;
    private int delay = 5000;
    private int startTime = 1000;
    private String uiStyle;
    /**
     * Click guard for news rows; set to false while one click is handled and back to true after
     * it.
     */
    private boolean onItemClick=true;
    private String userId;
    /**
     * Rebuilt by initAdvertise; filled with "adUniqueId_userId" keys when the ad callback reports
     * a success.
     */
    private Map<String, Boolean>  advertiseMap ;
    private List<AdsSubmitRequestDTO> adsSubmitInfos;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what ==USERS_COUNT) {
                int usercount = msg.getData().getInt("usercount");
                online_userscount.setVisibility(View.VISIBLE);
                online_userscount.setText(getString(R.string.online_num)+usercount);
            } else if (msg.what == EXITAPPLICATION){
                isExit = false;
            }
        }; 
    };
    
    public static boolean hasShowHeyDialog = false;
    /**
     * Set whenever a part list is loaded from the database or the network. The first lazy load of
     * the current page then starts one header refresh and clears it, so later loads skip that
     * refresh.
     */
    private boolean needRefresh = false;
    private boolean firstLoadAD = true;
    protected HashMap<String, Boolean> beforLoadHashMap = new HashMap<String, Boolean>();
    /**
     * What-code of the pending delayed page-change message, so that a newer selection can remove
     * it before it fires.
     */
    private int lastId;
    /**
     * Each message's what value is a page index; a message that survives the 500 ms debounce runs
     * changeData for that page.
     */
    private Handler handlerPager = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            changeData(msg.what);
        }
    };
    /**
     * Saved page and list position, parsed from the constructor's model JSON. It is used to
     * restore the selected page and scroll row, and cleared by a manual refresh, by fragmentExit,
     * and on reaching page 0.
     */
    private PartCurrentIndexDto currentIndexDto;
    private PartListDTO partListDTO;
    private String strTitle;
    private String defaultPaperId;
    /**
     * Passed to HttpRequestUtil.getPartListDTO together with the paper id when the part list is
     * fetched.
     */
    private int partType;
    private int hasNoRead;
    private boolean homeClick = false;
    boolean IsContributor;
    /**
     * Leaves the paper id, saved position and part list unset; onCreate then skips the database
     * insert because partListDTO is null.
     */
    public CommerciaFragment() {
    }

    /**
     * Both JSON strings are parsed here. model becomes the saved position and partListDTO2 the
     * initial part list, and paperId serves both as the parent id and as the id used for every
     * later database and network lookup.
     */
    public CommerciaFragment(String paperId, String model, String strTitle,
                             int partType, int hasNoRead, boolean IsContributor, String partListDTO2) {
        super();
        this.setParentId(paperId);
        this.currentIndexDto = GsonUtil.parseMessage(model,
                PartCurrentIndexDto.class);
        this.strTitle = strTitle;
        this.defaultPaperId = paperId;
        this.partType = partType;
        this.hasNoRead = hasNoRead;
        this.IsContributor = IsContributor;
        partListDTO = GsonUtil.parseMessage(partListDTO2, PartListDTO.class);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        if (parentActivity == null) {
            parentActivity = getActivity();
        }
        // Writes the passed-in part list to the database first, because getData reads parts back
        // from the database rather than from this field.
        if (partListDTO != null) {
            PartListDBHelper.getInstance().insertPartList(partListDTO);
        }
        concurrenceExcutor = new ConcurrenceExcutor(3);
        // When both image-loading settings read 0, the always-load option is set to 1, so at least
        // one loading mode is set.
        if (UserSettingHelper.getLoadImageType_noAlways(parentActivity) == 0
                && UserSettingHelper.getLoadImageType_onlywifi(parentActivity) == 0) {
            UserSettingHelper.setLoadPicWhenReadNews_always(parentActivity, 1);
        }

        initAdvertise();

        // Registers the callback that fires when the application finishes adding news. The success
        // and fail branches do the same thing: reload from the database through initData and
        // notify the load-finish listener when one exists.
        CommerciaApplication.getInstance(parentActivity).setNewsAddResult(
                new IAddResult() {

                    @Override
                    public void success(Object object) {
                        if (parentActivity != null) {
                            initData();
                            if (CommerciaApplication.getInstance(parentActivity)
                                    .getLoadFinish() != null) {
                                CommerciaApplication
                                        .getInstance(parentActivity)
                                        .getLoadFinish().loadFinishListener();
                            }
                        }
                    }

                    @Override
                    public void fail(Object object) {
                        if (parentActivity != null) {
                            initData();
                            if (CommerciaApplication.getInstance(parentActivity)
                                    .getLoadFinish() != null) {
                                CommerciaApplication
                                        .getInstance(parentActivity)
                                        .getLoadFinish().loadFinishListener();
                            }
                        }
                    }

                });
        // Reads the layoutType entry from appId.xml in the assets.
        uiStyle = AppSystem.getInstance().readXMLFromAssets("appId.xml", "layoutType");
    }

    /**
     * Builds the no-user-earn task by reflection; the returned task is null when it cannot be
     * built. When the task is queued, the user's gold news state is set to 1, which makes
     * NotifyGoldStatus take its point-display branch afterward instead of calling this method
     * again.
     */
    void  initGoldNewItem(){
        IGetNoUserEarnCallBack iGetNoUserEarnCallBack = new IGetNoUserEarnCallBack() {
            @Override
            public void doTaskWithData(List<String> stringList) {
            }
        };
        if(parentActivity != null){
            BaseTask task = GoldReflection.newInstanceGetNoUserEarnTask(parentActivity, iGetNoUserEarnCallBack);
            if(task != null){
                concurrenceExcutor.addTask(task);
                GoldNewsUtil.setUserGoldNewsState(ILoginService.getIntance().getLoginUserId(), 1);
            }
        }
    }
    /**
     * <p>
     * Description:创建客户UI
     * </p>
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initView must run before initData, because initMainAdapter and doTaskSuccess use the tab
        // strip, pager and layouts bound there. The event registration made here is undone in
        // onDestroyView.
        final View v = inflater.inflate(R.layout.activity_news_type_list_commercia,
                null);
        initView(v);
        EventControler.getDefault().register(this);
        loading = (LinearLayout) v.findViewById(R.id.InLoading_ll);
        // When the "finish_firstParts" flag in "startinitactivity" is already true, data loads at
        // once. Otherwise only the spinner is shown and loading waits for the news-add callback
        // registered in onCreate.
        SharedPreferences setting = parentActivity.getSharedPreferences("startinitactivity",0);
        boolean flag = setting.getBoolean("finish_firstParts", false);
        if(flag){
            initData();
        }else{
            loading_ing(loading);
        }

        return v;
    }

    /**
     * Called for each RedPointEvent; refreshes the red dot of the part whose id the event carries.
     */
    public void onEventMainThread(RedPointEvent event) {
        hasNews(event.getId());
    }

    public void onDestroyView() {
        super.onDestroyView();
        EventControler.getDefault().unregister(this);
    }

    /**
     * Starts the loading_anim animation on the spinner image inside the given view and makes the
     * view visible; nothing happens while parentActivity is null.
     */
    public void loading_ing(View loading) {
        if (parentActivity != null) {
            loadAnimation = AnimationUtils.loadAnimation(parentActivity,
                    R.anim.loading_anim);
            View circleImg = loading
                    .findViewById(R.id.custom_content_loading_image);
            circleImg.startAnimation(loadAnimation);
            loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hides the view; an animation started by loading_ing is not stopped here.
     */
    public void loading_finish(View loading_fl) {
        loading_fl.setVisibility(View.GONE);
    }
    
    /**
     * Replaces advertiseMap on every call and registers an ad-submit callback. The user id is read
     * again on each success, so the stored key follows whoever is logged in at that moment.
     */
    void initAdvertise(){
    	 advertiseMap =  new HashMap<String, Boolean>();
    	 AdsSubmitResultCallBackManager.getInstance().setCurrentActivity(new IAdsSubmitCallBack() {
			
			@Override
			public void loadAdsSuccess(String adUniqueId) {
				userId = ContextDTO.getUserId();
				advertiseMap.put(adUniqueId+"_"+userId, true);
			}
			
			@Override
			public void loadAdsFailed(String errMsg) {
				LogUtil.println("errMsg:"+errMsg);
				
			}

            @Override
            public void loadAdsSuccessOO(AdsSubmitRequestDTO dto) {

            }
        });
    	
    }

    /**
     * Clears the full-screen flags before binding views. A stored user preference of 4 is advanced
     * to 5.
     */
    private void initView(View v) {
        quitFullScreen();
        if(LoadingHelper.getUserPreferences(parentActivity) == 4){
        	LoadingHelper.setUserPreferences(parentActivity, 5);
        }
        initViewById(v);
    }

	@Override
	public void hasNews(String partId) {
		try {
			mPluginScrollView.hasNew(partId,
					RedPointManagement.getInstance()
							.getNoReadByLevelTwo(partId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Reloads from the default paper id.
     */
    public void initData() {
        getData(getDefaultPaperId());
    }

    /**
     * Adapter of the list most recently bound by doTaskSuccess; onResume tells it to redraw.
     */
    HomeDataAdapter homeDataAdapter;

    /**
     * Expects partListDTO to be non-null. It reuses or creates the pager adapter and always hands
     * it the current parts. With at least one part it binds the pager, restores the saved index,
     * fills the tabs and attaches the page listener; with none it hides the tab strip and shows
     * the failure views.
     */
    private void initMainAdapter() {
       List<PartDTO> parts = partListDTO.getPartList();
        if (turnViewPagerAdapter == null) {
            turnViewPagerAdapter = new HomeViewPagerAdapter(parts, parentActivity);
        }
        turnViewPagerAdapter.setParts(parts);
        if (parts != null && parts.size() != 0) {
            mPluginScrollView.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.VISIBLE);
            showContentLoadSuccess();
            turnViewPagerAdapter.setViewId(R.layout.home_main_pager);
            turnViewPagerAdapter.setLoadInfo(this);
            turnViewPage.setAdapter(turnViewPagerAdapter);
            // Restores the saved page only when the part at the saved index still has the saved
            // id. For example, saved index 2 with part id X is restored when the list has at least
            // three parts and part 2 is X; otherwise currentIndex keeps its previous value.
            if (null != currentIndexDto) {
                if (partListDTO.getPartList().size() > currentIndexDto.getCurrenIndex()) {
                    PartDTO partDTO = partListDTO.getPartList().get(currentIndexDto.getCurrenIndex());
                    if (currentIndexDto.getPartDTO() != null) {
                        if (partDTO.getPartId().equals(currentIndexDto.getPartDTO().getPartId())) {
                            currentIndex = currentIndexDto.getCurrenIndex();
                        }
                    }
                }
            }
            // The tab strip takes ReturnPartDTO entries, so each part's name and id are copied
            // into one.
            List<ReturnPartDTO> dtos = new ArrayList<ReturnPartDTO>();
            ReturnPartDTO dto = null;
            for (PartDTO partDTO : parts) {
                dto = new ReturnPartDTO();
                dto.setPartName(partDTO.getPartName());
                dto.setPartId(partDTO.getPartId());
                dtos.add(dto);
            }
            mPluginScrollView.setTestList(dtos);
            mPluginScrollView.setViewPager(turnViewPage);
            // A single part whose name equals the empty string hides the tab strip and its
            // container; any other list keeps them visible.
            if (partListDTO.getPartList().size() == 1) {
                PartDTO tmpDTO = partListDTO.getPartList().get(0);
                if (tmpDTO.getPartName().equals("")) {
                    mPluginScrollView.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    mPluginScrollView.setVisibility(View.VISIBLE);
                }
            } else {
                linearLayout.setVisibility(View.VISIBLE);
                mPluginScrollView.setVisibility(View.VISIBLE);
            }
            // Tab selection is pushed only for a restored index above 0.
            if (currentIndex > 0) {
                mPluginScrollView.buttonSelected(currentIndex);
            }
            // The listener is created once and reused across rebuilds. setDoTask routes page
            // events back to doTaskOnPageSelected and doTaskonPageScrollStateChanged.
            if (turnViewPagerListener == null) {
                turnViewPagerListener = new MainViewPagerLisener();
            }
            turnViewPagerListener.setDoTask(this);
            turnViewPage.setOnPageChangeListener(turnViewPagerListener);
            turnViewPage.setCurrentItem(currentIndex); // 设置当前项
        } else {
            mPluginScrollView.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            showContentLoadFail();
        }
    }

    /**
     * Copies the new part list into tab entries and clamps currentIndex into 0..size-1, or to 0
     * when the list is empty, before selecting that tab. For example, currentIndex 5 with 3 new
     * parts becomes 2.
     */
    public void initMainAdapterOrListener(List<PartDTO> parts) {
        List<PartDTO> newParts = new ArrayList<PartDTO>();
        newParts.clear();
        newParts.addAll(parts);
        List<ReturnPartDTO> dtos = new ArrayList<ReturnPartDTO>();
        ReturnPartDTO dto = null;
        for (PartDTO mPart : newParts) {
            dto = new ReturnPartDTO();
            dto.setPartName(mPart.getPartName());
            dto.setPartId(mPart.getPartId());
            dtos.add(dto);
        }
        mPluginScrollView.setTestList(dtos);
        // 刷新后得到新的栏目数，如果currentIndex溢出数组长度就减1
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (currentIndex >= dtos.size()) {
            currentIndex = dtos.size() - 1;
            if (currentIndex < 0) {
                currentIndex = 0;
            }
        }
        mPluginScrollView.buttonSelected(currentIndex);
    }

    /**
     * <p>
     * Description:设置newsListView监听
     * </p>
     */
    private void newsListViewSetScrollListener(final ListView newsListView,
                                               final ImageView turnTop) {
        turnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsListView.setSelection(0);
            }
        });
        newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){
                // Ads are reported only when scrolling comes to rest, so rows that merely pass
                // through the screen during a fling are not counted.
                if(scrollState ==  SCROLL_STATE_IDLE){
					handler.post(new browseAdRunnable((ListView)view));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 显示热点提示
                if (!Configure.isHeaderRefreshBoolean) {
                    // Sends COLUMNGONE once when the list leaves its top row and hotSpotVisible is
                    // set, then clears the flag so the message is not sent again on later scroll
                    // callbacks.
                    if (firstVisibleItem > 0 && Configure.hotSpotVisible) {
                        handler.sendEmptyMessage(COLUMNGONE);
                        Configure.hotSpotVisible = false;
                    }
                }
                // Leaving the top row re-arms the hint flags once, guarded by isQieHuan, and shows
                // the back-to-top button; returning to row 0 hides it.
                if (firstVisibleItem > 0) {
                    if (!Configure.isQieHuan) {
                        Configure.isHeaderRefreshBoolean = false;
                        Configure.hotSpotVisible = true;
                        Configure.isQieHuan = true;
                    }
                    turnTop.setVisibility(View.VISIBLE);
                } else {
                    turnTop.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * <p>
     * Description:注册上拉下载下拉刷新
     * </p>
     */
    private void initPullToRefreshTask(
            PullToRefreshView mPullToRefreshView) {
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
    }

    private String getDefaultPaperId() {
        return defaultPaperId;
    }

    // 获取数据
    private void getData(String pareid) {
    	partListDTO = PartListDBHelper.getInstance().getPartListDTO(pareid);
        if (partListDTO == null || partListDTO.getPartList() == null
                || partListDTO.getPartList().size() == 0) {
            getFirstPage();
        } else {
            needRefresh = true;
            initMainAdapter();
        }
    }

    /**
     * 判断时间间隔是否超过指定天数
     *
     * @param last_into_app
     * @param days
     * @return
     */
    private boolean moreThanADay(long last_into_app, int days) {
        final long currentTime = System.currentTimeMillis();
        return (currentTime - last_into_app) / 24L / 60L / 60L / 1000L > days;
    }

    /**
     * <p>
     * Description:初始化控件
     * </p>
     */
    private void initViewById(View v) {
        mPluginScrollView = (PluginScrollViewCommercia) v
                .findViewById(R.id.commercia_horizontalScrollView);
        linearLayout = (LinearLayout) v.findViewById(R.id.linearlayout);
        netnotdate = (LinearLayout) v.findViewById(R.id.netnotdate);
        turnViewPage = (ChildViewPager) v.findViewById(R.id.mainViewPager);
        netnotdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFirstPage();
            }
        });
    }

    // 请求第一栏栏目列表
    private void getFirstPage() {
        concurrenceExcutor.appendTask(new GetFirstPage());
    }

    /**
     * Redraws the last bound news list on return, for example after a news page has been viewed.
     */
    public void onResume() {
        super.onResume();
        if(homeDataAdapter != null){
            homeDataAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the static AppEnvironment.messageCallback while the fragment is paused.
        AppEnvironment.messageCallback = null;
    }

    /**
     * 控制金币按钮状态
     *
     * @param gold
     */
    private void NotifyGoldStatus(HomeButtonView gold) {
        if (gold != null) {
            if (GoldNewsUtil.getUserGoldNewsState(ILoginService.getIntance()
                    .getLoginUserId()) == 1) {
                List<?> jbean = GoldReflection
                        .executeGetNoUserEarns(parentActivity);
                if (jbean.size() > 0) {
                    gold.setVisiblePoint(View.VISIBLE);
                } else {
                    gold.setVisiblePoint(View.GONE);
                }
            } else {
                gold.setVisiblePoint(View.GONE);
                initGoldNewItem();
            }

        }
    }

    /**
     * Only the news-content request code with RESULT_OK is handled; other codes and results fall
     * through.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GO_TO_NEWS_CONTENT:
                if(resultCode == Activity.RESULT_OK){
                    notifyListData(data);
                }
                break;
        }
    }

    /**
     * Finds the current page's list and removes the returned news item, but only when the row at
     * newsPosition has that id, compared without case. newsPosition defaults to 0 when absent. If
     * the list then has no rows, or one row whose item is a List, the no-data view replaces it.
     */
    private void notifyListData(Intent data) {
        if (turnViewPage == null) {
            return;
        }
        if (turnViewPage.getAdapter() == null) {
            return;
        }
        View currentView = ((NewViewPagerAdapter)turnViewPage.getAdapter()).getView(currentIndex);
        if (currentView == null) {
            return;
        }
        ListView listview = (ListView) currentView.findViewById(R.id.home_main_pager_newslistview);
        if (data != null && data.getExtras() != null) {
            String newsId = data.getStringExtra("newsID");
            int newsPosition = data.getExtras().getInt("newsPosition");
            if (newsId == null) {
                return;
            }
            List<ReturnNewsDTO> dtos = ((HomeDataAdapter) listview.getAdapter()).getList();
            if (dtos != null) {
                ReturnNewsDTO dto = dtos.get(newsPosition);
                if (dto.getNewsId().equalsIgnoreCase(newsId)) {
                    dtos.remove(newsPosition);
                }
            }
        }
        if (listview.getAdapter() == null) {
            return;
        }
        int count = listview.getAdapter().getCount();
        if (count == 0) {
            refreshListNullNews(currentView, listview);
        } else if (count == 1) {
            Object obj = listview.getAdapter().getItem(0);

            if (obj instanceof List) {
                refreshListNullNews(currentView, listview);
            }
        }
        ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Swaps the list and its pull view for the no-data view. Tapping that view reloads the page at
     * the currentIndex captured when this method runs.
     */
    protected void refreshListNullNews(View currentView, ListView listview) {
        LinearLayout ll_partnodata = (LinearLayout)currentView.findViewById(R.id.ll_partnodata);
        ll_partnodata.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        PullToRefreshView mPullToRefreshView = (PullToRefreshView)currentView.findViewById(R.id.home_main_pull_refresh_view);
        if (mPullToRefreshView != null) {
            mPullToRefreshView.setVisibility(View.GONE);
        }
        ll_partnodata.setOnClickListener(new RefreshDataClickListener(currentIndex, currentView));
    }

    /**
     * <p>
     * Description:全屏
     * </p>
     */
    protected void setFullScreen() {
        parentActivity.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * <p>
     * Description:取消全屏
     * </p>
     */
    protected void quitFullScreen() {
        final WindowManager.LayoutParams attrs = parentActivity.getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        parentActivity.getWindow().setAttributes(attrs);
        parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 懒加载的方法实现
     */
    @Override
    public void loadPart(int currentIndex, View newView) {
		try {
			PullToRefreshView pull = (PullToRefreshView) newView
					.findViewById(R.id.home_main_pull_refresh_view);
			if (pull != null) {
				pull.onFooterRefreshComplete();
				pull.onHeaderRefreshComplete();
			}
			ListView list = (ListView) newView
					.findViewById(R.id.home_main_pager_newslistview);
			if (list != null) {
				list.setVisibility(View.INVISIBLE);
			}
			View loading = newView.findViewById(R.id.vpItemLoadingImg);
			Animation loadAnimation = AnimationUtils.loadAnimation(AppSystem
					.getInstance().getContext(), R.anim.loading_anim);
			loading.startAnimation(loadAnimation);
			loadPartInfo(currentIndex, newView);
			turnViewPagerAdapter.setLoadedMap(currentIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Tags the page view with the fragment's currentIndex, not the requested index, and with the
     * shared loading view under the InLoading_ll key, before the task is queued.
     */
    private void loadPartInfo(int currentIndex, View newView) {
        newView.setTag(this.currentIndex);
        newView.setTag(R.id.InLoading_ll, loading);
        if (currentIndex == 0 && firstIn) { // 第一次进入首页
            loading_ing(loading);
            firstIn = false;
        }
        isAutoRefresh.put(
                this.partListDTO.getPartList().get(currentIndex).getPartId(),
                true);
        RefreshPartTask task = new RefreshPartTask(parentActivity, currentIndex,
        		partListDTO.getPartList(), newView, null, defaultPaperId) {
            boolean getNetData = false;

            // The loop body runs once, since every path breaks. It returns true, meaning fetch
            // from the network, only when neither the in-memory part nor its database copy has
            // news. When only the database copy has news, that copy replaces the part at the same
            // index in both parts and tempParts.
            @Override
            protected boolean getNetData() {
                String id = part.getPartId();
                boolean result = true;
                while (true) {
                    // 判断栏目是否已经在初始下拉的时候请求过数据，若已经在初始下拉时请求过则直接过。默认是栏目第一次出现
                    result = !LoadMoreNewsTask.partHasNews(part);
                    if (!result) {
                        break;
                    }
                    // 若上面为真，则要判断这个栏目是否在以前就下拉并且已经有数据，如果是则直接过
                    PartDTO p = PartListDBHelper.getInstance()
                            .getPartDTO(id);
                    result = !LoadMoreNewsTask.partHasNews(p);
                    if (!result) {
                        // 如果在以前已经存在了栏目，并且有数据，证明本次下拉没有获得任何数据，应该把数据库中的用到list中
                        int partIndex = getPartIndex(id, parts);
                        parts.remove(partIndex);
                        tempParts.remove(partIndex);
                        parts.add(partIndex, p);
                        tempParts.add(partIndex, p);
                        break;
                    }
                    break;
                }
                getNetData = result;
                return result;
            }

            @Override
            protected void doTaskSuccess(List<PartDTO> preParts,
                                         List<PartDTO> newParts, int newPosition, boolean hasMessage,
                                         boolean hasChangePart, List<ReturnNewsDTO> editList) {
                // 判断栏目中元素是否为空
                if(newParts != null&&newParts.size() > 0)
                {
                    isAutoRefresh.put(newParts.get(position).getPartId(), true); // 栏目刷新完毕
                    partListDTO.getPartList().set(position, newParts.get(position));
                }
                CommerciaFragment.this.doTaskSuccess(partListDTO.getPartList(), partListDTO.getPartList(),position, false,hasChangePart);
                // Ads are reported only when the loaded page is the one on screen.
                if(CommerciaFragment.this.currentIndex==position)
                {
                    NewViewPagerAdapter tempAdapter = (NewViewPagerAdapter)turnViewPage.getAdapter();
                    if (tempAdapter!= null) {
                        View curView = tempAdapter.getView(CommerciaFragment.this.currentIndex);
                        if (curView !=null) {
                            newsListView = (ListView) curView.findViewById(R.id.home_main_pager_newslistview);
                            handler.post(new browseAdRunnable(newsListView));
                        }

                    }
                }
                // Runs after cached data, or for position 0, when needRefresh is still set. For
                // example, a cached current page shows its header refreshing once, and needRefresh
                // is cleared so later loads skip this step.
                if ((!getNetData || newPosition ==0) && newParts != null && newParts.isEmpty() == false
                        && turnViewPagerAdapter != null) {
                    if (newPosition == 0) {
                        turnViewPagerAdapter.setFirst(true);
                    }
                    View mView = turnViewPagerAdapter.getView(newPosition);
                    if (mView != null && needRefresh) {
                        if (newPosition == CommerciaFragment.this.currentIndex) {
                            PullToRefreshView pull = (PullToRefreshView) mView
                                    .findViewById(R.id.home_main_pull_refresh_view);
                            initPullToRefreshTask(pull);
                            // 只有第一次进入的栏目才有刷新
                            isAutoRefresh.put(newParts.get(position).getPartId(), true);
                            pull.headerRefreshing();
                            needRefresh = false;
                        }
                    }
                }
            }
        };
        concurrenceExcutor.appendTask(task);
    }

    /**
     * Debounces page changes: the pending message for the previous page is removed and a new one
     * is posted with a 500 ms delay. For example, a fast swipe across pages 1, 2 and 3 runs
     * changeData only for page 3.
     */
    @Override
    public void doTaskOnPageSelected(int position) {
        currentIndex = position;
        mPluginScrollView.buttonSelected(position);

        handlerPager.removeMessages(lastId);
        handlerPager.sendEmptyMessageDelayed(position, 500);
        lastId = position;
    }

    /**
     * Loads the page lazily when the adapter has not marked it loaded. The ad report and the
     * red-dot refresh then use the view at currentIndex.
     */
    private void changeData(final int pos) {
        int position = pos;
        if (turnViewPagerAdapter.getLoadMap(position) == null
                || !turnViewPagerAdapter.getLoadMap(position)) {
            loadPart(position, turnViewPagerAdapter.getView(position));
        }
        View view = (((NewViewPagerAdapter) turnViewPage.getAdapter()).getView(currentIndex));
        if (view != null) {
            newsListView = (ListView) view
                    .findViewById(R.id.home_main_pager_newslistview);
            handler.post(new browseAdRunnable(newsListView));
            // A tab flagged as having new items starts a header refresh on its page right away.
            if(mPluginScrollView.hasNew(position)){
                PullToRefreshView pull = (PullToRefreshView) view
                        .findViewById(R.id.home_main_pull_refresh_view);
                initPullToRefreshTask(pull);
                pull.headerRefreshing();
            }
        }
        if (parentActivity != null) {
            changeScrollStateChanged();
        }
        // Cleared after the ad runnable is posted but before it runs, so the new page's visible
        // ads are counted afresh.
        tempList.clear();
    }

    /**
     * Drops the saved position, so a later rebuild does not restore it, and then checks for
     * pending uploads.
     */
    public void fragmentExit() {
        super.fragmentExit();
        // 重置上次点击状态
        currentIndexDto = null;
        exit();
    }

    /**
     * Shows the confirm dialog only while uploads are pending. Confirming cancels every queued
     * upload; cancelling resets isExit.
     */
    private void exit() {
        if (UpLoadService.getInstance().getTaskSize() > 0) {
            final NewsDialog uploadDialog = new NewsDialog(parentActivity,
                    getString(R.string.close_should_interupt_), true);
            uploadDialog.setLeftMsg(getString(R.string.sure));
            uploadDialog.setRightMsg(getString(R.string.cancel));
            // 确定按钮监听
            uploadDialog.setLeftButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    uploadDialog.dismiss();
                    UpLoadService.getInstance().cancelAll();
                }
            });
            // 取消按钮监听
            uploadDialog.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadDialog.dismiss();
                    isExit = false;
                }
            });
            uploadDialog.show();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (NetworkUtils
                .isNetworkAvailable(CommerciaApplication.mInstance) == false) {
            BaseToastV.getInstance(CommerciaApplication.mInstance).showToastShort("当前网络连接不可用");
            view.onHeaderRefreshComplete();
            return;
        }
        View mView = turnViewPagerAdapter.getView(currentIndex);
        String partid = "";
        try {
            partid = partListDTO.getPartList().get(currentIndex).getPartId();
            // The label is built from the previous refresh time before the current time is stored;
            // reversing the two steps would label the refresh with the current time.
            String refreshDate = DateUtils.setCommentReplyTime_NoYear(
                    HomeSharedPrefreshUtil.getInstance()
                            .getColumnRefreshTime(partid), false);
            HomeSharedPrefreshUtil.getInstance().setColumnRefreshTime(new Date(), partid);
            view.setLastUpdated(refreshDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RedPointManagement.getInstance().removeState(partid);
        concurrenceExcutor.appendTask(new RefreshNewTask(parentActivity,
                currentIndex, partListDTO.getPartList(), mView, view));
        mPluginScrollView.hasNew(partid, 0);
        if(parentActivity!=null&&CommerciaApplication.getInstance(parentActivity)
                .getLoadFinish()!=null)
            CommerciaApplication.getInstance(parentActivity)
                    .getLoadFinish().RemovehasNewListener(defaultPaperId, partid);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        partUpRefresh = true;
        try {
            View mView = turnViewPagerAdapter.getView(currentIndex);
            concurrenceExcutor.appendTask(new LoadMoreTask(parentActivity,
                    currentIndex, partListDTO.getPartList(), mView, view));
        } catch (Exception e) {
        }
    }

    /**
     * Pull-up task. After the base class handles the loaded page, the part is flagged in
     * isAutoRefresh and the full view refresh runs.
     */
    private class LoadMoreTask extends LoadMoreNewsTask {
        public LoadMoreTask(Context context, int position,
                            List<PartDTO> parts, View mView, PullToRefreshView pull) {
            super(context, position, parts, mView, pull, CommerciaFragment.this.defaultPaperId);

        }

        @Override
        protected void doTaskSuccess(List<PartDTO> preParts,
                                     List<PartDTO> parts, int position, boolean hasMessage,
                                     boolean hasChangePart, List<ReturnNewsDTO> editList) {

            super.doTaskSuccess(preParts, parts, position, hasMessage,
                    hasChangePart, null);// 执行部分上拉加载
            isAutoRefresh.put(parts.get(this.position).getPartId(), true); // 栏目刷新完毕

            CommerciaFragment.this.doTaskSuccess(preParts, parts, position, hasMessage,
                    hasChangePart); // 执行整体刷新
        }

        @Override
        public void fail(String keyError) {
            super.fail(keyError);
            String datastr="";
            if ("no_net".equalsIgnoreCase(keyError)) {
                datastr="网络连接失败，请检查网络";
            }else {
                datastr ="获取数据失败";
            }
            Toast.makeText(parentActivity, datastr,0).show();
        }
    }

    /**
     * Pull-down task for one page; the refreshed part replaces the entry in partListDTO before the
     * views are rebound.
     */
    private class RefreshNewTask extends RefreshPartTask {
        public RefreshNewTask(Context context, int position,
                              List<PartDTO> parts, View mView, PullToRefreshView pull) {
            super(context, position, parts, mView, pull, CommerciaFragment.this.defaultPaperId);
        }

        @Override
        protected void doTaskSuccess(List<PartDTO> preParts,
                                     List<PartDTO> parts, int position, boolean hasMessage,
                                     boolean hasChangePart, List<ReturnNewsDTO> editList) {
            if(parts != null&&parts.size() > 0)
                partListDTO.getPartList().set(position, parts.get(position));
            setTwoLevelNotFirstIn(parts, position);
            homeClick = false;
            // 执行整体刷新
            CommerciaFragment.this.doTaskSuccess(preParts, parts, position, hasMessage,
                    hasChangePart);

            // Cleared after the first manual refresh, so the saved scroll row is applied only
            // until the user refreshes.
            currentIndexDto = null;
        }

        @Override
        public void fail(String keyError) {
            super.fail(keyError);
            String datastr="";
            if ("no_net".equalsIgnoreCase(keyError)) {
                datastr="网络连接失败，请检查网络";
            }else {
                datastr ="获取数据失败";
            }
            Toast.makeText(parentActivity, datastr,0).show();
        }
    }

    /**
     * Central bind step for all tasks. It remembers the old part id at prePosition, remaps both
     * indices by id when the part set changed, shows or hides the pager and tab strip, and binds
     * prePosition's list. That index must be valid in parts after remapping.
     */
    private void doTaskSuccess(List<PartDTO> preParts, List<PartDTO> parts,
                               int prePosition, boolean hasMessage, boolean hasChangePart) {
        String prePartId = "00000000-0000-0000-0000-000000000000";
        if (preParts != null && prePosition <preParts.size()) {
            prePartId = preParts.get(prePosition).getPartId();
        }
        // Example: old parts [A,B,C], currentIndex 2 (C), new parts [C,A]. currentIndex becomes 0,
        // and a prePosition that pointed at A becomes 1. An id missing from the new list maps to
        // 0, and the pager is reset and a debounced changeData is scheduled.
        if (hasChangePart
                && currentIndex < preParts.size()
                && turnViewPagerAdapter != null) {
            String currentPartId = preParts.get(currentIndex).getPartId();
            int currentPosition = LoadMoreNewsTask.getPartIndex(currentPartId,
                    parts);
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            turnViewPagerAdapter.setParts(parts);
            currentIndex = currentPosition;
            prePosition = LoadMoreNewsTask.getPartIndex(prePartId, parts);
            if (prePosition == -1 && parts.size() > 0) {
                prePosition = 0;
            }
            turnViewPagerAdapter.resetData(turnViewPage, currentPosition);
            turnViewPagerAdapter.notifyDataSetChanged();
            turnViewPage.setCurrentItem(currentIndex);
            handlerPager.removeMessages(lastId);
            handlerPager.sendEmptyMessageDelayed(currentIndex, 500);
            lastId = currentIndex;
        }

        if (parts == null || parts.size() == 0) {
            turnViewPage.setVisibility(View.GONE);
            mPluginScrollView.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            showContentLoadFail();
        } else {
            turnViewPage.setVisibility(View.VISIBLE);
            if (parts.size() == 1) {
                if (parts.get(0).getPartName().equals("")) {
                    linearLayout.setVisibility(View.GONE);
                    mPluginScrollView.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    mPluginScrollView.setVisibility(View.VISIBLE);
                }
            } else {
                linearLayout.setVisibility(View.VISIBLE);
                mPluginScrollView.setVisibility(View.VISIBLE);
            }
            // Rebuilds the tab entries and clamps currentIndex against the new part count.
            initMainAdapterOrListener(parts); // 初始化PluginsScrollView栏目数据
            final PartDTO part = parts.get(prePosition);
            View view = turnViewPagerAdapter.getView(prePosition);
            if (view != null) {
                newsListView = (ListView) view
                        .findViewById(R.id.home_main_pager_newslistview);
                ImageView turnTop = (ImageView) view.findViewById(R.id.huitop);
                PullToRefreshView mPullToRefreshView = (PullToRefreshView) view
                        .findViewById(R.id.home_main_pull_refresh_view);
                mPullToRefreshView.setTag(newsListView);
                initPullToRefreshTask(mPullToRefreshView);
                // Reuses the list's adapter when it has one. A pull-up only notifies it, while
                // other loads set the adapter again, which returns the list to its top.
                homeDataAdapter = (HomeDataAdapter) newsListView.getAdapter();
                if (homeDataAdapter == null) {
                    homeDataAdapter = new HomeDataAdapter(parentActivity)	;
                }
                homeDataAdapter.setDataList(part);
                if (partUpRefresh) {
                    homeDataAdapter.notifyDataSetChanged(); // 刷新
                    partUpRefresh = !partUpRefresh;
                } else
                    newsListView.setAdapter(homeDataAdapter);
                // Restores the saved scroll row when the saved part id matches the part at
                // prePosition and the adapter has more rows than the saved row index.
                if (null != currentIndexDto && null != partListDTO) {
                    if (null != partListDTO.getPartList()
                            && partListDTO.getPartList().isEmpty() == false
                            && partListDTO.getPartList().size() > currentIndexDto
                            .getCurrenIndex()) {

                        PartDTO partDTO = partListDTO.getPartList().get(
                                prePosition);
                        if (currentIndexDto.getPartDTO() != null) {
                            if (partDTO.getPartId().equals(
                                    currentIndexDto.getPartDTO()
                                            .getPartId())
                                    && homeDataAdapter.getCount() > currentIndexDto
                                    .getCurrenPostion()) {
                                newsListView.setSelection(currentIndexDto
                                        .getCurrenPostion());
                            }
                        }
                    }
                }
                if(homeClick){//点击首页时调用
                	homeClick = false;
                }	
                	
                LinearLayout ll_partnodata = (LinearLayout) view
                        .findViewById(R.id.ll_partnodata);// 无新闻显示的布局
                // A part with no default news shows the no-data view, which reloads that page when
                // tapped. Otherwise the list is shown with its scroll and click handlers attached.
                if (part == null || part.getDefaultNews() == null
                        || part.getDefaultNews().size() == 0) {
                    loading_finish(loading); // 隐藏初始加载圈
                    ll_partnodata.setVisibility(View.VISIBLE);
                    newsListView.setVisibility(View.GONE);
                    ll_partnodata
                            .setOnClickListener(new RefreshDataClickListener(
                                    prePosition, view));
                    mPullToRefreshView.setVisibility(View.GONE);
                } else {
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    ll_partnodata.setVisibility(View.GONE);
                    newsListView.setVisibility(View.VISIBLE);
                    loading_finish(loading);
                    newsListViewSetScrollListener(newsListView, turnTop);
                    newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // The guard is set back even after an exception, because the catch
                            // block swallows it.
                            if(onItemClick){
                                onItemClick=false;
                                try {
                                    int pos = position;
                                    ReturnNewsDTO returnNewsDTO = part
                                            .getDefaultNews().get(pos);
                                    Intent intent = new Intent(parentActivity, CommerciaActivity.class);
                                    intent.putExtra("ReturnNewsDTO", returnNewsDTO);
                                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                                    // started from the application context rather than from an
                                    // activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    AppSystem.getInstance().getContext()
                                            .startActivity(intent);
                                    homeDataAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                    onItemClick=true;
                                }

                            }
                    });
                }
            }
        }
    }

    /**
     * Shows the no-data view on the current page, or hides the pager when that page has no view
     * yet. It clears the paper's red point and notifies the listener with an empty part id. The
     * network-error view, which retries on tap, appears only when there are no parts at all.
     */
    private void showContentLoadFail() {
        if (turnViewPagerAdapter != null) {
            View mView = turnViewPagerAdapter.getView(currentIndex);
            if (mView != null) {
                mView.findViewById(R.id.ll_partnodata).setVisibility(View.VISIBLE);
            } else {
                turnViewPage.setVisibility(View.GONE);
            }
        }
        RedPointManagement.getInstance().removeStateByOne(defaultPaperId);
        if(parentActivity!=null&&CommerciaApplication.getInstance(parentActivity)
                .getLoadFinish()!=null) {
            CommerciaApplication.getInstance(parentActivity)
                    .getLoadFinish().RemovehasNewListener(defaultPaperId,"");
        }
        if (netnotdate != null
                && (partListDTO == null || partListDTO.getPartList() == null
                || partListDTO.getPartList().size() == 0)) {
            netnotdate.setVisibility(View.VISIBLE);
            netnotdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showContentLoadSuccess();
                    getFirstPage();
                }
            });
        }
    }

    /**
     * Reverses showContentLoadFail: hides the no-data and network-error views and shows the pager.
     */
    private void showContentLoadSuccess() {
        if (turnViewPagerAdapter != null) {
            View mView = turnViewPagerAdapter.getView(currentIndex);
            if (mView != null) {
                mView.findViewById(R.id.ll_partnodata).setVisibility(View.GONE);
            }
            if (netnotdate != null) {
                netnotdate.setVisibility(View.GONE);
            }
            turnViewPage.setVisibility(View.VISIBLE);
        } else if (netnotdate != null) {
            netnotdate.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads one page when its no-data view is tapped. The page index is fixed when the listener
     * is created, while the view is retagged with the currentIndex at click time.
     */
    private class RefreshDataClickListener implements View.OnClickListener {
        private int position;
        private View view;

        public RefreshDataClickListener(int position, View view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public void onClick(View view) {
            this.view.setTag(currentIndex);
            this.view.setTag(R.id.InLoading_ll, loading);
            showContentLoadSuccess();
            if (turnViewPagerAdapter != null) {
                View mView = turnViewPagerAdapter.getView(position);
                if (mView != null) {
                    PullToRefreshView pull = (PullToRefreshView) mView
                            .findViewById(R.id.home_main_pull_refresh_view);
                    // Puts the page's pull view into its header-refresh state and shows the page
                    // spinner.
                    pull.headerRefreshing();
                    mView.findViewById(R.id.vpItemLoading).setVisibility(
                            View.VISIBLE);
                    View loading = mView
                            .findViewById(R.id.vpItemLoadingImg);
                    Animation loadAnimation = AnimationUtils.loadAnimation(
                            AppSystem.getInstance().getContext(),
                            R.anim.loading_anim);
                    loading.startAnimation(loadAnimation);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
       // Resets the stored rotating-ad state before the fragment is destroyed.
       HomeSharedPrefreshUtil.getInstance().resetTurnAD();
        super.onDestroy();
    }

    /**
     * Returning to page 0 discards the saved position.
     */
    private void changeScrollStateChanged() {
        if (currentIndex == 0) {
            currentIndexDto = null;
        }
    }


    /**
     * Fetches the paper's part list. prepareTask shows the spinner, and doTask runs the request
     * and writes the result to the database. success or fail then rebuilds the views. Any
     * exception inside doTask is rethrown as JHException.
     */
    private class GetFirstPage extends BaseTask {
        private PartListDTO mPartListDTO;

        @Override
        public void prepareTask(Void... params) {
            super.prepareTask(params);
            loading_ing(loading);
        }

        @Override
        public void doTask() throws JHException {
            try {
                mPartListDTO = HttpRequestUtil.getPartListDTO(defaultPaperId,
                        partType);
                // A response whose paper id is null or one of the two fixed values checked here is
                // given the requested defaultPaperId, so getData can find the stored row by that
                // id.
                if(mPartListDTO != null
                        && (mPartListDTO.getPaperId() == null
                        || mPartListDTO.getPaperId().equalsIgnoreCase("") || mPartListDTO
                        .getPaperId().equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))){
                    mPartListDTO.setPaperId(defaultPaperId);
                }
                if (mPartListDTO != null) {

                    // The part list and the first part's default news are stored under that part's
                    // id; the modify time, when present, is kept per paper.
                    PartListDBHelper.getInstance().insertPartList(mPartListDTO);
                    if (mPartListDTO.getPartList() != null
                            && mPartListDTO.getPartList().size() > 0) {
                        PartDTO part = mPartListDTO.getPartList().get(0);
                        PartListDBHelper.getInstance().insertNewsIntoPart(
                                part.getDefaultNews(), part.getPartId());
                    }

                    if (mPartListDTO.getModifyTime() != null) {
                        HomeSharedPrefreshUtil.getInstance().setLastModifyTime(
                                defaultPaperId,
                                mPartListDTO.getModifyTime().getTime());
                    }
                }
            } catch (Exception e) {
                throw new JHException();
            }
        }

        protected void finish() {
            loading_finish(loading);
        }

        @Override
        public void fail(String keyError) {
            // The spinner is hidden first; the fail view is then applied over whatever
            // initMainAdapter rebuilt.
            finish();
            // On failure the adapter is still built from the current partListDTO when one exists,
            // so cached parts stay visible behind the failure view.
            if (partListDTO != null) {
                initMainAdapter();
            }
            showContentLoadFail();
            super.fail(keyError);
        }

        @Override
        public void success() {
            finish();
            // A null response becomes an empty list object, so initMainAdapter can call
            // getPartList and fall into its failure branch instead of failing.
            if (mPartListDTO == null) {
                mPartListDTO = new PartListDTO();
            }
            partListDTO = mPartListDTO;
            needRefresh = true;
            initMainAdapter();
            // 若栏目为空或者栏目没有获取到新闻主要用于界面显示判断
            if (mPartListDTO == null || mPartListDTO.getPartList() == null || mPartListDTO
                    .getPartList().isEmpty()) {
                showContentLoadFail();
            } else if (mPartListDTO.getPartList().get(0).getDefaultNews()
                    .isEmpty()) {
                showContentLoadFail();
            }
            super.success();
        }
    }

    /**
     * State 1 is ViewPager.SCROLL_STATE_DRAGGING; a drag start tells the adapter to clear its
     * recycled views.
     */
    @Override
    public void doTaskonPageScrollStateChanged(int state) {
        if (1 == state) {
            this.turnViewPagerAdapter.setClearRecycle();
        }
    }

    /**
     * Timer task that runs off the main thread and synchronizes on the fragment. When the current
     * page's list shows its top row, it registers a callback through which the adapter reports its
     * current index into currentItem. Each run then posts SWITCHIAMGE with currentItem+1, which is
     * also stored back; for example, a reported index of 3 posts 4.
     */
    private class ScrollTask extends TimerTask {

        int currentItem = 0;

        public ScrollTask() {
        }

        public int getCurrentItem() {
            return currentItem;
        }

        public void setCurrentItem(int currentItem) {
            this.currentItem = currentItem;
        }

        @Override
        public void run() {
            synchronized (CommerciaFragment.this) {
                if(turnViewPage!=null&&turnViewPage.getAdapter()!=null)
                {
                    View currentView = ((NewViewPagerAdapter)turnViewPage.getAdapter()).getView(currentIndex);
                    if(currentView!=null)
                    {
                        ListView listview = (ListView) currentView.findViewById(R.id.home_main_pager_newslistview);
                    if(listview.getAdapter() != null&&listview.getAdapter().getCount() > 0&&listview.getFirstVisiblePosition()==0){
                        if(listview.getAdapter()!=null)
                        {
                            HomeDataAdapter adapter = (HomeDataAdapter)listview.getAdapter();
                            adapter.setRefreshCurrent(new HomeDataAdapter.IRefreshCurrentIndex() {
                                @Override
                                public void refreshCurrent(int position) {
                                    ScrollTask.this.setCurrentItem(position);
                                }
                            });
                        }
                    }
                    }
                }
                currentItem = getCurrentItem();
                currentItem++;
                Message message = handler.obtainMessage();
                message.what = SWITCHIAMGE;
                message.arg1 = currentItem;
                handler.sendMessage(message);

            }
        }
    }

    /**
     * Key releases need no handling in this fragment.
     */
    @Override
    public void onKeyUp(int requestCode, KeyEvent event) {
    }
    /**
     * Posts the app id as JSON to the online-count endpoint with a 30 s connect timeout and a 90 s
     * read timeout. An uninitialised web client is reported through fail.
     */
    class QueryOnlineNumberTask extends BaseTask{
            String result = "";
            @Override
            public void doTask() throws JHException {
                try {
                    JHHttpClient client = ContextDTO.getWebClient();
                    client.setConnectTimeout(30 * 1000);
                    client.setReadTimeout(90 * 1000);
                    result = client.request(HttpUtil.QUERY_ONLINE_NUMBER,
                            "{\"appId\":\"" + AppSystem.getInstance().getAppId() + "\"}");
                } catch (ContextDTO.UnInitiateException e) {
                    this.fail(e.toString());
                    e.printStackTrace();
                }
            }
            @Override
            public void success() {
                // Only a non-empty reply with Code 200 is used; its Data integer is sent to the
                // handler as USERS_COUNT, and JSON errors are printed and dropped.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getInt("Code") == 200) {
                            int usersCount = obj.getInt("Data");
                            Message msg = handler.obtainMessage();
                            msg.what = USERS_COUNT;
                            Bundle b = new Bundle();
                            b.putInt("usercount", usersCount);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                super.success();
           }
      }
	
    /**
     * Snapshot of the selected page index, its part and the list's first visible row, in the same
     * shape the constructor parses from its model argument. It returns null when currentIndex is
     * negative or there are no parts.
     */
    @Override
    public PartCurrentIndexDto getCurrentPart() {
        PartCurrentIndexDto partCurrentIndexDto = null;
        if (currentIndex >= 0
                && null != partListDTO
                && null != partListDTO.getPartList()
                && partListDTO.getPartList().isEmpty() == false) {
            partCurrentIndexDto = new PartCurrentIndexDto();
            partCurrentIndexDto.setCurrenIndex(currentIndex);
            partCurrentIndexDto.setPartDTO(partListDTO.getPartList().get(
                    currentIndex));
            View view = turnViewPagerAdapter.getView(currentIndex);
            if (view != null) {
                ListView listView = (ListView) view
                        .findViewById(R.id.home_main_pager_newslistview);
                partCurrentIndexDto.setCurrenPostion(listView
                        .getFirstVisiblePosition());
            }
        }
        return partCurrentIndexDto;
    }

    /**
     * Submits one ad-view record per call. The device id joins the hardware id and MAC address,
     * and the anonymous flag is true when no user is logged in. adsSubmitInfos is replaced by a
     * new list on every call.
     */
    private void browseAd(int productType, String newsId) {
        // 是否匿名用户：true,匿名用户,false，非匿名用户
        AdsSubmitRequestDTO adsSubmitBean = new AdsSubmitRequestDTO(getAdDeviceId(CommerciaApplication.mInstance), newsId,
                AppSystem.getInstance().getAppId(), productType, ContextDTO.getUserId(),!ILoginService.getIntance().isUserLogin(),null,0);
        adsSubmitInfos = new ArrayList<>();
        adsSubmitInfos.add(adsSubmitBean);
        AdvertisementReflection.submitAdvertise(CommerciaApplication.mInstance,   adsSubmitInfos);
    }

    /**
     * Reports the ad rows visible on a list at most once per "partId_row" key. Keys outside the
     * visible range are dropped so those rows count again when they return to the screen. Example:
     * first visible 2, last visible 6 gives lastPosition 5; keys for rows 0-1 and 6 onward are
     * removed, and rows 2-5 are checked.
     */
    private class browseAdRunnable implements Runnable {
        private ListView mListView;
        public browseAdRunnable(ListView mListView) {
            this.mListView = mListView;
        }
        @Override
        public void run() {
            if (mListView.getAdapter() != null) {
                List<ReturnNewsDTO> list = ((HomeDataAdapter) mListView
                        .getAdapter()).getList();
                if (list == null || list.isEmpty()) {
                    return;
                }
                int firstPosition = mListView.getFirstVisiblePosition();
                int lastPosition = mListView.getLastVisiblePosition() - 1;
                for (int j = 0; j < firstPosition; j++) {
                    String param = partListDTO.getPartList()
                            .get(currentIndex).getPartId()
                            + "_" + j;
                    tempList.remove(param);
                }
                for (int j = lastPosition + 1; j < partListDTO.getPartList()
                        .get(currentIndex).getDefaultNews().size(); j++) {
                    String param = partListDTO.getPartList()
                            .get(currentIndex).getPartId()
                            + "_" + j;
                    tempList.remove(param);
                }
                for (int i = firstPosition; i <= lastPosition; i++) {
                    String param = partListDTO.getPartList()
                            .get(currentIndex).getPartId()
                            + "_" + i;
                    if (!tempList.contains(param)) {
                        ReturnNewsDTO returnNewsDTO = list.get(i);
                        // Only rows whose ad type is 22 or 23 are submitted, each with its own
                        // type. Every row checked gets a key, so it is not checked again while it
                        // stays on screen.
                        if (returnNewsDTO.getNewsAdType() == 22) {
                            browseAd(22, returnNewsDTO.getNewsId());
                        } else if (returnNewsDTO.getNewsAdType() == 23) {
                            browseAd(23, returnNewsDTO.getNewsId());
                        }
                        tempList.add(param);
                    }
                }
            } else {
                // 适配器尚未设置时重新排队等待
                handler.post(new browseAdRunnable(mListView));
            }
		}
	}
	
    /**
     * Joins the hardware device id and MAC address with an underscore.
     */
    private String getAdDeviceId(Context mContext) {
        HardwareInfo hardwareinfo = new HardwareInfo(mContext);
        return hardwareinfo.getDeviceId() + "_" + hardwareinfo.getMacAddress();
    }


    /**
     * Menu dot counts have no effect in this fragment.
     */
    @Override
    public void setMenuIconDot(int number) {

    }

}
