/*
 * Lists files from the image and thumbnail cache folders, newest first, so the user can select and
 * delete them while seeing phone storage totals in a list header. Selection state lives in the
 * static map returned by ClearListAdapter.getIsSelected, keyed by list index. The activity keeps a
 * running selected byte total in filesize and a selected count in mCheckNum. Item taps, the
 * select-all menu item and the delete button all update these together. The menu title toggles
 * between select all and deselect all depending on whether mCheckNum equals the list size.
 */
package com.jh.ccp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.Constants;
import com.jh.ccp.adapter.ClearListAdapter;
import com.jh.ccp.bean.ClearItemInfo;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.utils.DataCleanManager;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.MemorySpaceCheck;
import com.pelmedor.commonlib.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ClearCacheActivity extends BaseActivity implements View.OnClickListener{
    private ListView mListview;
    private ClearListAdapter mListClearAdapter;
    private ArrayList<ClearItemInfo> mList;
    private Button mDelete;
    private Context mContext;
    /**
     * Cache directories set in addData and reused by checkboxChecked to measure folder size.
     */
    private File file_iamge;
    private File file_thumbnail;
    private MenuItem mRightTitle;
    private TextView mTextView;
    /**
     * Selected bytes shown in mFileSize; reset to 0 after a delete or a full deselect.
     */
    private long filesize;
    /**
     * Number of selected items; compared with mList.size() to choose the menu title.
     */
    private int mCheckNum;
    private TextView mFileSize;
    private TextView mPhoneStorageSpace;
    private TextView mCanUseSpace;

    /**
     * 判定此pathname是否应该包含在某个路径名列表中。
     */
    @SuppressLint("DefaultLocale")
    public FileFilter fileFilter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            // Names are compared in lower case, so only files ending in .mov or .jpg, in any
            // letter case, are accepted.
            String tmp = file.getName().toLowerCase();
            if (tmp.endsWith(".mov")
                    || tmp.endsWith(".jpg")) {
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        // Set before initView and initData so the adapter and ImageLoader receive this activity as
        // their context.
        mContext = this;
        initView();
        initData();

    }

    private void initView() {
        mListview = (ListView) findViewById(R.id.clear_list);
        mTextView = (TextView)findViewById(R.id.clear_text);
        View headerView = getLayoutInflater().inflate(R.layout.list_clear_header, null);
        mPhoneStorageSpace = (TextView) headerView.findViewById(R.id.phone_storage_space);
        mCanUseSpace = (TextView) headerView.findViewById(R.id.can_use_space);
        // The header is disabled and not clickable, but it still occupies list position 0, so item
        // positions run one ahead of mList indices.
        mListview.addHeaderView(headerView);
        headerView.setEnabled(false);
        headerView.setClickable(false);
        mFileSize = (TextView) findViewById(R.id.file_size);
        mDelete = (Button) findViewById(R.id.bt_deleteall);
    }

    private void initData() {
        // The header shows total and available storage, each formatted by
        // MemorySpaceCheck.autoConvertSize.
        mPhoneStorageSpace.setText(getString(R.string.str_phone_storage_space)+MemorySpaceCheck.autoConvertSize(MemorySpaceCheck.getSDTotalSize()));
        mCanUseSpace.setText(getString(R.string.str_phone_can_use_space)+MemorySpaceCheck.autoConvertSize(MemorySpaceCheck.getSDAvailableSize()));
        mList = new ArrayList<ClearItemInfo>();
        // The list must be filled before the adapter is built from it.
        addData();
        mListClearAdapter = new ClearListAdapter(mList,mContext);
        mListview.setAdapter(mListClearAdapter);
        mDelete.setOnClickListener(this);
        mListview.setOnItemClickListener(new listViewOnItemClickListener());
        mListview.setOnScrollListener(new LvScrollEvent());
    }

    private void addData() {
        file_iamge = new File(Constants.STORAGE_PATH_CACHE_IMAGE);
        file_thumbnail = new File(Constants.STORAGE_PATH_CACHE_THUMBNAIL);
        // listFiles returns null when the path is not a readable directory; that folder then
        // contributes no items.
        File[] files = file_iamge.listFiles();
        if (files != null) {
            for (File item : files) {
                long size = item.length();
                String path = item.getPath();
                long time = item.lastModified();
                ClearItemInfo mClearItem = new ClearItemInfo(time, path, size);
                mList.add(mClearItem);
            }
        }
        // Thumbnail entries are appended after the images; the sort below interleaves both by
        // time.
        files = file_thumbnail.listFiles();
        if (files != null) {
            for (File item : files) {
                long size = item.length();
                String path = item.getPath();
                long time = item.lastModified();
                ClearItemInfo mClearItem = new ClearItemInfo(time, path, size);
                mList.add(mClearItem);
            }
        }
        Collections.sort(mList,new FileComparator());
        // The empty-state text is shown when neither folder holds any file.
        if(mList.size() == 0){
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every press also deletes all notices through NoticeMainDao, whatever is selected.
        NoticeMainDao.getInstance(mContext).deleteAllNotice();
        ArrayList<ClearItemInfo> delList = new ArrayList<ClearItemInfo>();
        // Selected entries are collected and removed only after the loop, so indices stay aligned
        // with the selection map while iterating. Each selected file is deleted from disk and its
        // flag is cleared.
        for(int i=0; i<mList.size(); i++) {
            if(ClearListAdapter.getIsSelected().get(i)) {
                ClearListAdapter.getIsSelected().put(i, false);
                delList.add(mList.get(i));
                File file = new File(mList.get(i).getPath());
                file.delete();
            }
        }
        mList.removeAll(delList);
        if(mList.size() == 0){
            mTextView.setVisibility(View.VISIBLE);
        }
        mListClearAdapter.notifyDataSetChanged();
        // After a delete nothing remains selected, so the title, the total and the count are
        // reset.
        mRightTitle.setTitle(getString(R.string.str_select_all));
        filesize = 0;
        mFileSize.setText(getString(R.string.str_selected_file_size)+MemorySpaceCheck.autoConvertSize(filesize));
        mCheckNum = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_group_count, menu);
        mRightTitle = menu.findItem(R.id.menu_group_count);
        mRightTitle.setTitle(getString(R.string.str_select_all));
        mRightTitle.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                checkboxChecked();
                return true;
            }

        });
        return true;
    }

    protected void checkboxChecked() {
        // Counts the current selections to decide whether this press selects everything or clears
        // everything.
        int checkNum = 0;
        for(int i=0; i<mList.size(); i++) {
            if(ClearListAdapter.getIsSelected().get(i)) {
                checkNum++;
            }
        }
        // When every item is selected, everything is cleared; with an empty list, 0 equals 0 and
        // this branch runs. For example, 3 items with 2 selected go to the else branch, and all 3
        // become selected.
        if(checkNum == mList.size()){
            for(int i =0; i<mList.size(); i++){
                ClearListAdapter.getIsSelected().put(i, false);
            }
            mRightTitle.setTitle(getString(R.string.str_select_all));
            filesize = 0;
            mFileSize.setText(getString(R.string.str_selected_file_size)+MemorySpaceCheck.autoConvertSize(filesize));
            mCheckNum = 0;
        }else{
            for(int i=0; i<mList.size(); i++) {
                ClearListAdapter.getIsSelected().put(i, true);
            }
            mRightTitle.setTitle(getString(R.string.str_deselect_all));
            try{
                // The select-all total is measured from the two folders through DataCleanManager
                // rather than summed from list rows; if measuring throws, filesize keeps its
                // previous value.
                filesize = DataCleanManager.getFolderSize(file_iamge)+DataCleanManager.getFolderSize(file_thumbnail);
            }catch (Exception e){
                e.printStackTrace();
            }
            mFileSize.setText(getString(R.string.str_selected_file_size)+MemorySpaceCheck.autoConvertSize(filesize));
            mCheckNum = mList.size();
        }
        // Redraws the rows so their checkboxes reflect the updated map.
        mListClearAdapter.notifyDataSetChanged();
    }

    class LvScrollEvent implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // During a fling the shared ImageLoader scroll flag is set. When scrolling stops it is
            // cleared and the rows are rebound. Touch scrolling leaves the flag unchanged.
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    ImageLoader.getInstance(mContext).setScroll(false);
                    mListClearAdapter.notifyDataSetChanged();
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case SCROLL_STATE_FLING:
                    ImageLoader.getInstance(mContext).setScroll(true);
                    break;
            }

        }
    }

    class listViewOnItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each row view carries its ClearListAdapter.ViewHolder as its tag.
            ClearListAdapter.ViewHolder holder = (ClearListAdapter.ViewHolder) view.getTag();
            // 位置0是列表头
            if(position > 0){
                holder.checkbox.toggle();
                // position - 1 turns the list position into the mList index, e.g. the first file
                // row at position 1 maps to key 0.
                ClearListAdapter.getIsSelected().put(position - 1, holder.checkbox.isChecked());
                // The size is parsed back from the row's displayed size text, so the running total
                // follows that text's precision. The compound += and -= convert the float sum back
                // to long.
                float size = MemorySpaceCheck.autoFileSzie(holder.tv_size.getText().toString());
                if (holder.checkbox.isChecked() == true) {
                    filesize += size;
                    mCheckNum++;
                }else {
                    filesize -= size;
                    mCheckNum--;
                }
                mFileSize.setText(getString(R.string.str_selected_file_size)+MemorySpaceCheck.autoConvertSize(filesize));
                // The title offers deselect all only when every item is selected.
                if(mCheckNum == mList.size()){
                    mRightTitle.setTitle(getString(R.string.str_deselect_all));
                } else {
                    mRightTitle.setTitle(getString(R.string.str_select_all));
                }

            }
        }

    }

    private class FileComparator implements Comparator<ClearItemInfo>{
        // 时间越新越靠前
        @Override
        public int compare(ClearItemInfo file1, ClearItemInfo file2) {
            Long one =file1.getTime();
            Long two =file2.getTime();
            // Comparing the second item to the first gives descending time order; for example,
            // times 100 and 200 sort as 200, then 100.
            return two.compareTo(one);

        }
    }

}
