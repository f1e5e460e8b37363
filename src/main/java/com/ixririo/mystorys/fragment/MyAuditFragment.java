/*
 * Lists stories awaiting audit, fetched from the network in pages of up to 10 and only for a
 * logged-in user whose info grants media-creation permission. The first request, made at view
 * creation while the list is empty, uses type 0 and no last id. Each pull-up uses type 1 and
 * passes the last loaded story's id so the next page is returned. Results are appended to
 * mAuditList, which backs the adapter, and the refresh indicator is completed on every path. Two
 * helpers copy a story's fields into the DTO types used elsewhere.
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
import com.ixririo.mystorys.adapter.MyAuditStoryAdapter;
import com.ixririo.mystorys.entity.AuditStoryListsDTO;
import com.ixririo.mystorys.netapi.GetAppAuditStoryListAPI;
import com.ixririo.publiccomponent.db.StoryDBService;
import com.ixririo.publiccomponent.entity.AudioPlayStoryDTO;
import com.ixririo.publiccomponent.entity.AuditStoryDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.fragment.BaseFragment;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.LogUtils;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 审核的故事集合fragment.
 * 
 */
public class MyAuditFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	/**
	 * Log tag passed to LogUtils in the lifecycle methods.
	 */
	private static final String TAG = "MyAuditFragment";

	/** 审核故事list */
	private List<AuditStoryDTO> mAuditList;

	/**
	 * 故事列表数据为空时的提示文字
	 */
	private TextView mEmtpyView;

	/**
	 * 故事list的显示对象
	 */
	private ListView mListView;

	/**
	 * 可上拉刷新的故事列表控件
	 */
	private RefreshableListView mListViewControl;

	/**
	 * 故事列表的适配器
	 */
	private MyAuditStoryAdapter mAdapter;

	/**
	 * 故事数据库操作对象
	 */
	private StoryDBService sDBService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.getInst().logD(TAG, "onCreate");
		// Made in onCreate, so it outlives view recreation; a new adapter built in onCreateView
		// wraps this same list.
		mAuditList = new ArrayList<AuditStoryDTO>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.getInst().logD(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_my_audit, null);
		mListViewControl = (RefreshableListView) view.findViewById(R.id.pull_refresh_list);
		mListView = mListViewControl.getRefreshableView();
		// Only pull-up is enabled, so the gesture always asks for the next page and never reloads
		// from the top.
		mListViewControl.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);
		mAdapter = new MyAuditStoryAdapter(getActivity(), mAuditList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mEmtpyView = (TextView) view.findViewById(R.id.empty);
		mListView.setEmptyView(mEmtpyView);
		// Fetches only when nothing is loaded yet, so a view recreated after data arrived shows
		// the retained list without a request.
		if (mAuditList.isEmpty()) {
			getDataFromService(0);
		}
		return view;

	}

	/**
	 * 界面操作执行--请求网络数据
	 */
	private void getDataFromService(final int type) {
		// A user who is not logged in gets null info and is treated as having no permission,
		// ending in the audit_empty toast.
		UserInfo userInfo = ILoginService.getIntance().isUserLogin() ? UserManager.getInstance().getUserInfo() : null;
		boolean isVisiteUser = userInfo != null && userInfo.ismMVPCreateMediaPermission();
		if (isVisiteUser) {
			if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
				Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
				// Completing the refresh here stops the pull indicator left running by the
				// gesture.
				mListViewControl.onRefreshComplete();
			} else {
				// Shows the indicator for the first load too, not only for a pull.
				mListViewControl.setRefreshing();
				String laststoryId = null;
				// Type 0 or an empty list sends a null last id, asking for the first page; type 1
				// with 10 loaded stories sends the id of index 9.
				if (mAuditList != null && mAuditList.size() > 0 && type == 1) {
					AuditStoryDTO lastStory = mAuditList.get(mAuditList.size() - 1);
					laststoryId = lastStory.getId();
				}
				String userId = ILoginService.getIntance().getLastUserId();
				// Requests at most 10 stories after laststoryId for this app id.
				GetAppAuditStoryListAPI api = new GetAppAuditStoryListAPI(AppSystem.getInstance().getAppId(), laststoryId, 10);
				BasicResponse.APIFinishCallback apiFinishCallback = new BasicResponse.APIFinishCallback() {@Override
				public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					GetAppAuditStoryListAPI.GetAppAuditStoryListResponse res = (GetAppAuditStoryListAPI.GetAppAuditStoryListResponse) response;
					// A null response or a false status leaves the list unchanged.
					if (res != null && res.getStatus()) {
						AuditStoryListsDTO dto = res.getDto();
						List<AuditStoryDTO> storyList = dto.getStoryList();
						// An empty or null page changes neither the list nor the adapter.
						if (storyList != null && storyList.size() > 0) {
							mAuditList.addAll(storyList);
							mAdapter.notifyDataSetChanged();
						}
					}
					// Runs on success and failure alike, so the indicator always stops.
					mListViewControl.onRefreshComplete();
				}};
				new BBStoryHttpResponseHandler(api, apiFinishCallback);
				BBStoryRestClient.execute(api);
			}
		} else {
			Toast.makeText(getActivity(), R.string.audit_empty, Toast.LENGTH_SHORT).show();
			mListViewControl.onRefreshComplete();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Type 1 requests the page after the last loaded story.
		getDataFromService(1);
	}

	@Override
	public String getNavigationTag() {
		return "tag0_my_story";
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Copies nine fields; every other StoryExpandDTO field keeps the value the new object was
	 * built with.
	 */
	public StoryExpandDTO changeToStoryExpandDTO(AuditStoryDTO story) {
		StoryExpandDTO curStory = new StoryExpandDTO();
		curStory.setCategoryName(story.getCategoryName());
		curStory.setCreatorNickName(story.getCreatorNickName());
		curStory.setId(story.getId());
		curStory.setMediaType(story.getMediaType());
		curStory.setName(story.getName());
		curStory.setStatus(story.getStatus());
		curStory.setCoverUrl(story.getCoverUrl());
		curStory.setMediaUrl(story.getMediaUrl());
		curStory.setHtml(story.getHtml());
		return curStory;

	}

	/**
	 * Copies only id, name, status, cover URL, media URL and html.
	 */
	public AudioPlayStoryDTO changeToAudioPlayStoryDTO(AuditStoryDTO story) {
		AudioPlayStoryDTO dto = new AudioPlayStoryDTO();
		dto.setId(story.getId());
		dto.setName(story.getName());
		dto.setStatus(story.getStatus());
		dto.setCoverUrl(story.getCoverUrl());
		dto.setMediaUrl(story.getMediaUrl());
		dto.setHtml(story.getHtml());
		return dto;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts header rows so the position indexes mAuditList; header presses are ignored.
		if (position >= mListView.getHeaderViewsCount()) {
			position = position - mListView.getHeaderViewsCount();
			AuditStoryDTO story = mAuditList.get(position);
		}
	}

}
