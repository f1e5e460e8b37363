/*
 * Shows the current user's purchased albums in a pull-to-refresh list backed by a per-user
 * database table. onCreateView fills the list from the database first. It then asks the server for
 * a full reload when CacheRefreshManager reports one is due. Pulling down repeats that full
 * reload, and pulling up asks for albums after the last one shown. Each successful, non-empty
 * server reply is written to the album table and the id table, PayManager's cache is refreshed,
 * and the list is reloaded from the database, so mBuySpecialList is only ever filled from stored
 * rows.
 */
package com.ixririo.mystorys.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.ixririo.category.activity.CategoryStoryActivity;
import com.ixririo.mystorys.adapter.MyBuySpecialAdapter;
import com.ixririo.publiccomponent.db.CategoryDBService;
import com.ixririo.publiccomponent.entity.MediaCategoryDTO;
import com.ixririo.publiccomponent.fragment.BaseFragment;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.pay.db.MyPaySSIDBServices;
import com.ixririo.publiccomponent.pay.db.MyPaySpecailDBService;
import com.ixririo.publiccomponent.pay.entity.MyPaySpecialDTO;
import com.ixririo.publiccomponent.pay.entity.MyPaySpecialShowDTO;
import com.ixririo.publiccomponent.pay.net.PaySpecialAPI;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.util.CacheRefreshManager;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：已购专辑
 */
public class MyBuyApecialFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {
    private static final String TAG = "MyBuyApecialFragment";
    protected String categoryId = null;
    private RefreshableListView mBuyListViewControl;
    private ListView mListView;
    /**
     * Backing list handed to the adapter in onCreateView; it is changed in place and followed by
     * notifyDataSetChanged, so it must remain the same instance.
     */
    private List<MyPaySpecialShowDTO> mBuySpecialList;
    private List<MediaCategoryDTO> mCategory;
    private MyBuySpecialAdapter mAdapter;
    private TextView mEmtpyView;
    /**
     * Per-user album store; every read, delete and insert keys on ILoginService's last user id.
     */
    private MyPaySpecailDBService bDBService;
    private CategoryDBService dbCategory;
    /**
     * Id table for the user's purchased albums, written after each non-empty server reply.
     */
    private MyPaySSIDBServices ssidDBservice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.getInst().logD(TAG, "onCreate");
        // Lists and database helpers are created here because onCreateView hands mBuySpecialList
        // to the adapter and reads bDBService straight away.
        mBuySpecialList = new ArrayList<MyPaySpecialShowDTO>();
        bDBService = new MyPaySpecailDBService(getActivity());
        mCategory = new ArrayList<MediaCategoryDTO>();
        ssidDBservice = new MyPaySSIDBServices(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.getInst().logD(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_my_special, null);

        mBuyListViewControl = (RefreshableListView) view.findViewById(R.id.fragment_my_special);
        mListView = mBuyListViewControl.getRefreshableView();
        // The pull-to-refresh list's own header row, which the 1-based positions below count.
        mListView.addHeaderView(new View(getActivity()), null, false);

        // BOTH enables pull-down and pull-up, which arrive at onPullDownToRefresh and
        // onPullUpToRefresh below.
        mBuyListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
        mBuyListViewControl.setOnRefreshListener(this);
        mBuyListViewControl.setShowIndicator(false);

        mAdapter = new MyBuySpecialAdapter(getActivity(), mBuySpecialList);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        mEmtpyView = (TextView) view.findViewById(R.id.empty);
        mListView.setEmptyView(mEmtpyView);

        // Stored albums are shown first so the list is filled without waiting for the network; the
        // server request only runs when the refresh manager says it is due.
        getLocalBuySpecial();

        if (CacheRefreshManager.getInstance().needRefresh_MyPaySpecial()) {
            getDataService(0);
        }

        return view;
    }

    /**
     * Replaces the list contents with the stored albums for the last logged-in user; when the
     * query returns null or nothing, the list is left untouched, so rows already on screen stay
     * visible.
     */
    private void getLocalBuySpecial() {
        List<MyPaySpecialShowDTO> dtos = bDBService.getMyPaySpecials(ILoginService.getIntance().getLastUserId());
        if (dtos != null && dtos.size() > 0) {
            mBuySpecialList.clear();
            mBuySpecialList.addAll(dtos);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @param type 0 full refresh (clears the local cache), 1 newer than the first item, 2 older than the last item
     */
    private void getDataService(final int type) {
        // With no network the request is skipped, but onRefreshComplete is still called so a pull
        // gesture does not leave the refresh indicator running.
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            mBuyListViewControl.onRefreshComplete();
        } else {
            mBuyListViewControl.setRefreshing();
            String lastId = null;

            // lastId stays null for type 0 or an empty list; example: with albums A, B, C listed,
            // type 1 sends A's category id and type 2 sends C's.
            if (mBuySpecialList != null && mBuySpecialList.size() > 0) {
                if (type == 1) {// 请求最新的数据
                    lastId = mBuySpecialList.get(0).getCategoryId();
                } else if (type == 2) {// 请求更老的数据
                    lastId = mBuySpecialList.get(mBuySpecialList.size() - 1).getCategoryId();
                }
            }
            // The refresh manager is told about the refresh before the request is sent, whether or
            // not the request later succeeds.
            CacheRefreshManager.getInstance().refresh_MyPaySpecial();
            PaySpecialAPI api = new PaySpecialAPI(AppSystem.getInstance().getAppId(), 20, lastId);
            BasicResponse.APIFinishCallback callback = new BasicResponse.APIFinishCallback() {

                @Override
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    PaySpecialAPI.PaySpecialResponse res = (PaySpecialAPI.PaySpecialResponse) response;
                    if (res != null && res.getStatus()) {
                        List<MyPaySpecialDTO> buySpecialList = res.getCategoryList();
                        // A full reload drops the user's stored albums first, so the insert below
                        // rebuilds the table instead of adding to old rows; if the reply then
                        // holds no albums, the table stays empty but the list on screen is not
                        // reloaded.
                        if (type == 0) {
                            bDBService.deleteSpecials(ILoginService.getIntance().getLastUserId());
                        }

                        if (buySpecialList != null && buySpecialList.size() > 0) {
                            bDBService.insertSpecials(ILoginService.getIntance().getLastUserId(), buySpecialList);
                            // Collects each returned album's id so the id table is updated
                            // together with the album rows.
                            List<String> ids = new ArrayList<>();
                            for (MyPaySpecialDTO dto : buySpecialList) {
                                ids.add(dto.getId());
                            }
                            ssidDBservice.inserSpecailIds(ILoginService.getIntance().getLastUserId(), ids);
                            PayManager.getInstance().refreshCache();
                            getLocalBuySpecial();
                        }
                    }
                    // Runs after success, failure and a null response alike, ending the indicator
                    // started by setRefreshing.
                    mBuyListViewControl.onRefreshComplete();
                }
            };

            new BBStoryHttpResponseHandler(api, callback);
            BBStoryRestClient.execute(api);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down is a full reload that clears stored albums on success.
        getDataService(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up requests albums older than the last one listed.
        getDataService(2);
    }

    @Override
    public String getNavigationTag() {
        // Fixed navigation tag for this screen; MyBuyFileFragment returns null instead.
        return "tag0_my_story";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header row: tapping the first album gives position 1 and reads index 0;
        // the header was added with isSelectable false, so position 0 does not reach this method.
        MyPaySpecialShowDTO buyStory = mBuySpecialList.get(position - 1);
        CategoryStoryActivity.startActivity(getActivity(), buyStory.getCategoryId(), buyStory.getCategoryName(), 1);
    }

}
