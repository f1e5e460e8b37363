/*
 * Shows the organisation's department tree so the user can pick one department and send it back to
 * the calling screen. onCreate runs initView, then initData, then setListener. The tree comes from
 * the cached CCPAppinit.mDeptRoot when it has entries; otherwise the list is hidden and
 * LoadDeptListMapTask builds the tree from the DAO's rows and refreshes that cache. The check
 * listener keeps at most one department in currElement, and the confirm button returns it with
 * result code 105.
 */
package com.jh.ccp.org.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.activity.BaseActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.bean.DeptInfoDTO;
import com.jh.ccp.bean.DeptListElement;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.dao.DeptInfoDao;
import com.jh.ccp.message.DeptPositionListener;
import com.jh.ccp.org.adapter.DeptListApproveApplyAdapter;
import com.jh.ccp.org.model.ApplyOrgList;
import com.jh.ccp.utils.ContactCommUtil;
import com.jh.ccp.utils.DeptInfoComparator;
import com.jh.exception.JHException;
import com.pelmedor.commonlib.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DeptListApplyOrgActivity extends BaseActivity {

	/**
	 * The same list object is handed to the adapter and to each TreeElementIconClickListener, so
	 * changes made here show up after notifyDataSetChanged.
	 */
	private LinkedList<DeptListElement> mRootList = new LinkedList<DeptListElement>();
	private ListView lvGroup;
	private DeptListApproveApplyAdapter treeViewAdapter;
	private DeptListElement mRootElement;
	private ProgressBar mProgressBar;
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	/**
	 * Maps a parent department id to its child DTOs; LoadDeptListMapTask fills it and
	 * getAllUserOfDept reads it.
	 */
	private HashMap<String, List<DeptInfoDTO>> deptMap = new HashMap<String, List<DeptInfoDTO>>();
	int userIdCode;
	private List<DeptInfoDTO> deptChild;
	/**
	 * The single checked department, or null when none is checked; the confirm button does nothing
	 * while it is null.
	 */
	private DeptListElement currElement;
	private TextView btnConfirm;
	private DeptInfoComparator deptInfoComparator;
	/**
	 * Taken from the "position" extra (default 0) and returned unchanged in the result.
	 */
	private int position;
	private ApplyOrgList item;

	/**
	 * what 0 refreshes the list through notifyView, what 2 asks the host HomePagerActivity to
	 * reload its summaries, and any other code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				notifyView();
				break;
			case 2:
				((HomePagerActivity) mContext).reLoadSummarys();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The order matters: initAdapterData needs lvGroup from initView, and setListener needs the
	 * adapter that initData creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_dept_list_approve_apply);

		initView();

		initData();
		
		setListener();

	}

	private void initView() {
		mActionBar.setTitle(getString(R.string.str_approve_apply));
		deptInfoComparator = new DeptInfoComparator();

		lvGroup = (ListView) findViewById(R.id.list_view_approve_apply);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);


		lvGroup.setOnScrollListener(new LvScrollEvent());
		
		
		lvGroup.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	private void initData() {

		initAdapterData();
		Intent intent=getIntent();
		position=intent.getIntExtra("position", 0);
		item=(ApplyOrgList)intent.getSerializableExtra("agreeitem");

	}

	/**
	 * With a non-empty cache, only its first root is shown. It is marked collapsed, then the
	 * adapter's icon click handler is called directly with no view, so the tree opens in the state
	 * that handler gives a collapsed root.
	 */
	private void initAdapterData() {
		treeViewAdapter = new DeptListApproveApplyAdapter(mContext, mRootList);
		lvGroup.setAdapter(treeViewAdapter);
		treeViewAdapter.setPositionListener(positionListener);
		Log.e("applyorg", ""+System.currentTimeMillis());
		if (CCPAppinit.mDeptRoot != null && CCPAppinit.mDeptRoot.size() != 0) {
			DeptListElement element = null;
			element = CCPAppinit.mDeptRoot.get(0).copyElement(null);
			if(element!=null){
			mRootList.add(element);
			treeViewAdapter.notifyDataSetChanged();
			
			DeptListApproveApplyAdapter.TreeElementIconClickListener mtest = treeViewAdapter.new TreeElementIconClickListener(
					mContext, mRootList, treeViewAdapter, positionListener);

			mRootList.get(0).setExpanded(false);
			mtest.onClick(null);
			}
		} else {
			// With no cache, the progress bar shows and the list waits until the task has built
			// the tree.
			hideSomeView();
			excuteTask(new LoadDeptListMapTask());
		}
	Log.e("applyorg", ""+System.currentTimeMillis());
		
	}

	private void hideSomeView() {
		mProgressBar.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the list's layout space while loading.
		lvGroup.setVisibility(View.INVISIBLE);
	}

	private void showSomeView() {
		mProgressBar.setVisibility(View.GONE);
		lvGroup.setVisibility(View.VISIBLE);
	}
	
	private void setListener(){
		treeViewAdapter
		.setElementCheckListener(new OnElementCheckListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void OnElementCheck(View v, DeptListElement element,
					RadioButton radioButton) {
				if (element != null && element.getObject() != null) {
					// Only department rows can be checked; taps on other rows just refresh the
					// list.
					if (element.getObject() instanceof DeptInfoDTO) {
						// Toggles the tapped department; a newly checked one replaces and
						// unchecks the previous currElement, and unchecking it clears currElement.
						boolean isChecked = element.isChecked();
						radioButton.setChecked(!isChecked);
						element.setChecked(isChecked ? false : true);
						// Example: tapping A checks A and sets current to A; tapping B unchecks A,
						// checks B and sets current to B; tapping B again unchecks it and sets
						// current to null.
						if (!isChecked) {
							if (currElement != null && currElement != element) {
								currElement.setChecked(false);
							}
							currElement = element;
						} else if (currElement == element) {
							currElement = null;
						}
					}
					// Redraws both the tapped row and the row that was just unchecked.
					treeViewAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Posting through the activity's handler runs the refresh on the thread that created it.
	 */
	private void notifyView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				treeViewAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Precomputed hash of "0" used as a cheap first test in getAllUserOfDept.
	 */
	private final int ZeroHashCode = "0".hashCode();

	/**
	 * Recursively attaches each department's children from deptMap, sorted with
	 * deptInfoComparator, below the given element. Rows whose parent id is "0" are not added as
	 * children. Parent links must form a tree, since the recursion follows them with no visited
	 * set.
	 */
	public void getAllUserOfDept(DeptListElement element) {

		List<DeptInfoDTO> dtos = deptMap.get(element.getId());
		DeptListElement childElement = null;
		if (dtos != null) {
			// Sorts the list stored in deptMap in place.
			Collections.sort(dtos, deptInfoComparator);
			Iterator<DeptInfoDTO> dIt = dtos.iterator();
			while (dIt.hasNext()) {
				DeptInfoDTO deptDto = dIt.next();
				// Equal strings share a hash, so this test is true exactly when the parent id is
				// not "0"; the hash compare only skips equals in most cases.
				if (deptDto.getParentId().hashCode() != ZeroHashCode
						|| !deptDto.getParentId().equals("0")) {
					childElement = new DeptListElement(deptDto.getDeptId(),
							deptDto.getDeptName(), true, false, element,
							deptDto, false);
					element.addChild(childElement);
				}
				if (childElement != null) {
					getAllUserOfDept(childElement);
				}
			}
		}
	}
	
	
	/**
	 * Replaces the global cache with a list holding only mRootElement, or with an empty list when
	 * it is null.
	 */
	private void setCacheData() {

		LinkedList<DeptListElement> tempList = new LinkedList<DeptListElement>();
		if (mRootElement != null) {
			tempList.add(mRootElement);
		}
		CCPAppinit.mDeptRoot = tempList;
	}
	
	
	private DeptPositionListener positionListener = new DeptPositionListener() {

		@Override
		public void onMyPositionChange(int position) {
			// Negative positions are ignored; with one header view, position 3 selects list row 4.
			if (lvGroup != null && position > -1) {
				lvGroup.setSelection(lvGroup.getHeaderViewsCount() + position);
			}
		}
	};
	
	
	public interface OnElementCheckListener {
		public void OnElementCheck(View v, DeptListElement element,
				RadioButton chechBox);
	}
	
	
		/**
		 * Home closes the screen without setting a result; returning true marks every item as
		 * handled.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			if (item.getItemId() == android.R.id.home) {
				finish();
			}
			return true;
		}
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {

			// The menu's action view supplies the button, relabelled as confirm.
			getSupportMenuInflater().inflate(R.menu.menu_publish_notice, menu);
			LinearLayout ll = (LinearLayout) menu.findItem(R.id.menu_publish_notice).getActionView();

			btnConfirm = (TextView) ll.findViewById(R.id.menu_btn_send);
			btnConfirm.setText(getString(R.string.str_confirm));
			btnConfirm.setOnClickListener(confirmListener);
			return true;
		}
		
		
		/**
		 * Returns the department name and id, the position and the received item with its click
		 * flag set, under result code 105.
		 */
		private View.OnClickListener confirmListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				if(currElement!=null){
					Intent intent=new Intent();
					
					intent.putExtra("deptname", currElement.getCaption());
					intent.putExtra("deptid", currElement.getId());
					intent.putExtra("position", position);
					item.setClick(true);
					intent.putExtra("agreeitem", item);
					setResult(105,intent);
					finish();
				}
			}
		};
		
	/**
	 * A fling sets the adapter's isScroll flag; when scrolling stops after a fling the flag is
	 * cleared and the list is refreshed once.
	 */
	class LvScrollEvent implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (treeViewAdapter.isScroll) {
					treeViewAdapter.isScroll = false;
					notifyView();
				}

				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				treeViewAdapter.isScroll = true;

				break;
			}

		}

	}


	/**
	 * 加载部门数据map task.
	 */
	class LoadDeptListMapTask extends BaseTask {

		/**
		 * The department whose parent id is "0"; if several match, the last one read wins.
		 */
		private DeptListElement element;

		@Override
		public void doTask() throws JHException {

			List<DeptInfoDTO> deptList = DeptInfoDao.getInstance(mContext).getDeptInfo();
			if (deptList != null && deptList.size() > 0) {
				deptMap.clear();
				if (deptChild != null) {
					deptChild.clear();
				}

				// Groups rows by parent id. Example: A(parent "0"), B(parent A), C(parent A) gives
				// {"0": [A], "A": [B, C]}.
				for (int i = 0; i < deptList.size(); i++) {
					DeptInfoDTO dept = deptList.get(i);
					String parentId = dept.getParentId();
					if (parentId.equals("0")) {
						element = new DeptListElement(dept.getDeptId(),
								dept.getDeptName(), true, false, null, dept,
								false);
					}
					if (deptMap.get(parentId) != null) {
						deptChild = deptMap.get(parentId);
						deptChild.add(dept);
					} else {
						deptChild = new LinkedList<DeptInfoDTO>();
						deptChild.add(dept);
					}
					deptMap.put(parentId, deptChild);
				}
			}

			// The tree is built under element, and copyElement(null)'s result becomes the new
			// cache through setCacheData.
			if (element != null) {
				userIdCode = OrgUserInfoDTO.getInstance().getUserId().hashCode();
				getAllUserOfDept(element);
			    mRootElement = element.copyElement(null);
			}
			if (mRootElement != null) {
				setCacheData();
			}

		}

		@Override
		public void fail(String errorMessage) {
		}
		
		

		@Override
		public void success() {
			// If no top-level department was found, nothing changes and the progress bar stays
			// visible.
			if (element != null) {
				showSomeView();
				// Clearing first leaves exactly one root in the list.
				mRootList.clear();
				mRootList.add(element);

				DeptListApproveApplyAdapter.TreeElementIconClickListener mtest = treeViewAdapter.new TreeElementIconClickListener(
						mContext, mRootList, treeViewAdapter, positionListener);

				mRootList.get(0).setExpanded(false);
				mtest.onClick(null);
				notifyView();
			}

		}

	}

	/**
	 * load dept task.
	 */
	class LoadDeptListTask extends BaseTask {
		private DeptListElement element;

		@Override
		public void doTask() throws JHException {

			List<DeptInfoDTO> deptList = DeptInfoDao.getInstance(mContext).getDeptInfo("0");
			if (deptList != null && deptList.size() > 0) {
				element = new DeptListElement(deptList.get(0).getDeptId(),
						deptList.get(0).getDeptName(), true, false, null,
						deptList.get(0), false);

				ContactCommUtil.getEelement2(mContext, element,deptInfoComparator);

				mRootElement = element.copyElement(null);
				if (mRootElement != null) {
					setCacheData();
				}
			}
		}

		@Override
		public void fail(String errorMessage) {

			// Shows the list again on failure so the progress bar does not stay on screen.
			showSomeView();
		}

		@Override
		public void success() {
			if (element != null) {
				showSomeView();
				// Appends without clearing, unlike LoadDeptListMapTask.success.
				mRootList.add(element);
				treeViewAdapter.notifyDataSetChanged();

				DeptListApproveApplyAdapter.TreeElementIconClickListener mtest = treeViewAdapter.new TreeElementIconClickListener(
						mContext, mRootList, treeViewAdapter, positionListener);

				mRootList.get(0).setExpanded(false);
				mtest.onClick(null);

			}

		}

	}

}
