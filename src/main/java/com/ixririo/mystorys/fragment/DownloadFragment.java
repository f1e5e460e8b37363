/*
 * Shows the current user's downloaded stories, with unfinished downloads followed by finished
 * ones, both read from the download database into one list that backs the adapter. The list and
 * database service are made in onCreate, and onCreateView wires the ListView and loads at once. A
 * static flag, cleared on each load and set in onPause, makes onResume reload only after the
 * fragment has been paused. A long press stores the pressed story in myOperateStory and opens a
 * bottom menu whose delete and move actions then act on that stored story. Deleting removes the
 * story's database row, its download-cache entry and its list item.
 */
package com.ixririo.mystorys.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.download.DownloadDBCache;
import com.jh.common.login.ILoginService;
import com.ixririo.mystorys.adapter.MyDownloadStoryAdapter;
import com.ixririo.mystorys.view.StoryMoveDialog;
import com.ixririo.mystorys.view.StoryOperateDialog;
import com.ixririo.publiccomponent.db.DownloadDBService;
import com.ixririo.publiccomponent.entity.MyDowloadStoryDTO;
import com.ixririo.publiccomponent.filetransfer.Constants;
import com.ixririo.publiccomponent.fragment.BaseFragment;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载的故事集合.
 * 
 */
public class DownloadFragment extends BaseFragment implements AdapterView.OnItemLongClickListener , AdapterView.OnItemClickListener {
	/**
	 * Static, so it is shared by every instance: any instance's onPause sets it and any
	 * getDownloadlist clears it. onCreateView loads whatever its value.
	 */
	private static boolean reFreshing = true ;
	/**
	 * 下载故事list
	 */
	private List<MyDowloadStoryDTO> mDownloadList;
	/**
	 * 故事list的显示对象
	 */
	private ListView mListView;
	/**
	 * 故事列表数据为空时的提示文字
	 */
	private TextView mEmtpyView;
	/**
	 * 故事列表的适配器
	 */
	private MyDownloadStoryAdapter mAdapter;
	/**
	 * 故事操作按钮菜单
	 */
	private StoryOperateDialog mStoryDialog;
	/**
	 * 故事移动提示框
	 */
	private StoryMoveDialog moveDialog;
	/**
	 * 当前点击的故事信息
	 */
	private MyDowloadStoryDTO myOperateStory;
	
	/**
	 * Built in onCreate from the activity; getDownloadlist queries through it and deleteMyStory
	 * deletes through it.
	 */
	private DownloadDBService db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made once and handed to the adapter in onCreateView; each reload clears and refills this
		// same object, so the adapter keeps seeing current data.
		mDownloadList = new ArrayList<MyDowloadStoryDTO>();
		db = new DownloadDBService(getActivity());
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_download, null); 
		mListView = (ListView) view.findViewById(R.id.story_list);	
		mEmtpyView = (TextView) view.findViewById(R.id.empty);
		mAdapter = new MyDownloadStoryAdapter(getActivity(), mDownloadList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setEmptyView(mEmtpyView);
		// 从数据库获取数据
		getDownloadlist();
		return view;
	}
	/**
	 * 从数据库获取下载列表
	 */
	private void getDownloadlist() {
		// Cleared here, so the onResume that follows view creation does not load a second time;
		// only a later onPause sets it again.
		reFreshing = false ;

		mDownloadList.clear();
		// Both queries use the last logged-in user id, and a null result from either is skipped
		// rather than added.
		List<MyDowloadStoryDTO> unDownList = db.queryUnDownloadStorys(
				ILoginService.getIntance().getLastUserId());//未下载完成的故事
		List<MyDowloadStoryDTO> unLoadList = db.queryDownloadedStorys(
				ILoginService.getIntance().getLastUserId());//已完成下载的故事
		// 将两个list合并
		if (unDownList != null) {
			mDownloadList.addAll(unDownList);
		}
		if (unLoadList != null) {
			mDownloadList.addAll(unLoadList);
		}
		
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 数据更改
	 */
	private void notifyDataSetChanged() {
		// Refreshes only while the fragment is attached, since deleteMyStory runs from a dialog
		// button callback.
		if(isAdded()){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() {		
		// Reloads only if the fragment was paused since the last load.
		if (reFreshing) {
			getDownloadlist();
		}
		super.onResume();
		
	}	
	@Override
	public void onPause() {		
		reFreshing = true ;
		super.onPause();
	}
		
	@Override
	public String getNavigationTag() {
		return "tag0_my_story";
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean isForbidden = false;
		// A press on a header row returns false, so it is not consumed. Otherwise, with one
		// header, position 3 maps to mDownloadList index 2.
		if (position < mListView.getHeaderViewsCount()) {
			isForbidden = false;
		} else {
			position = position - mListView.getHeaderViewsCount();
			myOperateStory = mDownloadList.get(position);
			// 弹出故事操作菜单
			if (mStoryDialog == null ) {
					mStoryDialog = new StoryOperateDialog(getActivity());
			}			
			mStoryDialog.setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal() {						
				@Override
				public void share() {
				}						
				@Override
				public void edit() {	
				}						
				@Override
				public void delete() {
					showDeleteDialog();
					mStoryDialog.dismiss();
				}						
				@Override
				public void cancle() {
					mStoryDialog.dismiss();
				}						
				@Override
				public void addTo() {
					AddToOtherPlayList();	
					mStoryDialog.dismiss();
				}
			});
			// Bottom gravity and the enter/exit animation are set before each show.
			Window window = mStoryDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialog_bottom_enterandout);
			mStoryDialog.show();
			// Returning true consumes the long press.
			isForbidden = true;
		}
		return isForbidden;	
	}
	/**
	 * 添加到其他播放列表
	 */
	private void AddToOtherPlayList(){
		// The dialog is reused; the story is set and a refresh forced each time so it reflects the
		// story just pressed.
		if (moveDialog == null ) {
			moveDialog = new StoryMoveDialog(getActivity());
		}
		moveDialog.setStoryExpandDTO(myOperateStory);
		moveDialog.forseRefresh();
		moveDialog.show();
	}
	/**
	 * 删除故事
	 */
	private void showDeleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete_story);
		builder.setMessage(R.string.delete_story_msg);
		builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Only the positive button deletes; the negative one just dismisses.
		builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteMyStory();
			}
		});		
		builder.show();
	}
	/**
	 * Acts on myOperateStory, set by the last long press.
	 */
	private void deleteMyStory() {
		String userId = ILoginService.getIntance().getLastUserId();
		// A download status of exactly 200 selects the downloaded table; any other value selects
		// the undownloaded table.
		if(myOperateStory.getDownloadStatus()!=200)
		{
		  db.deleteUnDownloadStory(userId,
				myOperateStory.getId());		
		}else{		  
		  db.deleteDownloadedStory(userId,
		             myOperateStory.getId());
		}
		// The cache entry is found by the full media URL, rebuilt here from the story's media URL
		// and a prefix chosen by media type and, for non-video, by the app's package name.
		DownloadDBCache dbCache = DownloadDBCache.getInstance(AppSystem.getInstance().getContext()); 
		String httpUrl;
		if(myOperateStory.getMediaType()==StoryUtil.MediaType.video.value()){
			httpUrl = Constants.VIDEO_DOWNLOAD_BASE_URL +myOperateStory.getMediaUrl();
		}else{
		    if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory"))
		    {
			httpUrl = Constants.PUBLIC_DOWNLOAD_URL_PREFIX+myOperateStory.getMediaUrl();
		    }
		    else {
			httpUrl = Constants.AUDIO_DOWNLOAD_URL_PREFIX+myOperateStory.getMediaUrl();
	            }
		}
		dbCache.deleteTable(httpUrl);
		// Removes the item by object equality from the list the adapter shows, then refreshes the
		// view.
		mDownloadList.remove(myOperateStory);
		notifyDataSetChanged();
		Toast.makeText(AppSystem.getInstance().getContext(), R.string.delete_success,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= mListView.getHeaderViewsCount()) {
			position = position - mListView.getHeaderViewsCount();
		}
	}
	 @Override
	    public void onDestroyView() {
	    	mAdapter.cancelListener();
	    	super.onDestroyView();
	    }
}
