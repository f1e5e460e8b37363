/*
 * Shows the user's profile header and a pull-to-refresh list of story playlists: four system lists
 * first, then the user's custom lists, then an "add" entry. The list is always rebuilt from the
 * local database by initCacheStoryTypes. Server fetches, creates, renames and deletes first write
 * the database and then call initCacheStoryTypes again. Long-press actions on custom lists are
 * passed through mHandler messages that carry the clicked position, and the handler opens the
 * rename dialog or starts the delete. A static reFreshing flag, set in onPause and cleared by each
 * cache reload, decides whether onResume reloads the header and list.
 */
package com.ixririo.mystorys.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.ixririo.mystorys.activity.MyStoryActivity;
import com.ixririo.mystorys.adapter.MyFragmentAdapter;
import com.ixririo.mystorys.netapi.DeleteExtPlaylistAPI;
import com.ixririo.mystorys.netapi.GetExtPlaylistsAPI;
import com.ixririo.mystorys.netapi.UpdateExtPlaylistAPI;
import com.ixririo.mystorys.view.MyStoryTypeCreateDialog;
import com.ixririo.mystorys.view.MyStoryTypeEditDialog;
import com.ixririo.mystorys.view.RecordTypeSelectDialog;
import com.ixririo.publiccomponent.db.MyCustomStorysDBService;
import com.ixririo.publiccomponent.db.MyDbService;
import com.ixririo.publiccomponent.entity.ExtPlayList;
import com.ixririo.publiccomponent.entity.UpdateStoryEntity;
import com.ixririo.publiccomponent.fragment.BaseFragment;
import com.ixririo.publiccomponent.netapi.CreateExtPlaylistAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.CacheRefreshManager;
import com.ixririo.publiccomponent.util.Helpers;
import com.ixririo.publiccomponent.util.NetworkUtils;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.pelmedor.commonlib.R;
import com.pelmedor.gold.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的界面
 */
public class MyFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Message codes for mHandler; the long-press dialogs send these with a "position" extra
     * holding the clicked list position.
     */
    private static final int ITEM_NAME_UPDATE = 2;
    private static final int ITEM_NAME_DELETE = 3;
    /**
     * MSG_ERROR only tells the adapter to redraw from myStoryList as it is.
     */
    private static final int MSG_ERROR = 1;
    /**
     * Request code that onActivityResult checks before reloading the cached playlists on
     * RESULT_OK.
     */
    private static final int REQ_CODE_DETAIL = 100;

    private Activity mContext;
    private RefreshableListView mListViewControl;
    private ListView mListView;
    private TextView titleView;

    /**
     * Backing list for mAdapter; it is created once in onCreateView and afterwards only changed in
     * place with clear and addAll.
     */
    private List<ExtPlayList> myStoryList;
    private MyStoryTypeCreateDialog createTypeDialog;
    private MyFragmentAdapter mAdapter;
    private Handler mHandler;
    private String errorMsg = null;

    private MyDbService dbService = null;
    /**
     * Set to true after a rename is confirmed and reset to false when a server fetch succeeds.
     */
    private boolean isUpdateStoryList;//是否更新我的列表
    private MyStoryTypeCreateDialog updateTypeDialog;
    /**
     * Static, so every instance of this fragment shares it: onPause sets it, initCacheStoryTypes
     * clears it, and onResume reloads only while it is set.
     */
    private static boolean reFreshing = true;
    private ImageView headView, recordView;
    private TextView userNameView;

    private RecordTypeSelectDialog dialog;
    private TextView recordTitleView;

    /**
     * Minimum free external storage required before recording: 100 * 1024 * 1024 = 104,857,600
     * bytes.
     */
    private long RECORD_AVALIABLE_BYTES = 100 * 1024 * 1024;

    @Override
    public String getNavigationTag() {
        return "tag0_my";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because dialogs, toasts, the adapter and the database service all need
        // an Activity context.
        mContext = getActivity();

        // The database service is built here, before any view exists, because onCreateView reads
        // it at once through initCacheStoryTypes.
        dbService = new MyDbService(mContext);
        //删除上次登陆数据库中用户名的缓存数据
        dbService.deleteOldCache(ILoginService.getIntance().getLastUserId());
        //用于同步离线扩展播放列表
        StoryOperateUtils.synOffLinExtPlayLists();
        // The handler must exist before the list can be long-pressed, because the edit dialogs
        // send their messages to it.
        initMyHandle();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view is later fetched from this layout through
        // RefreshableListView.getRefreshableView.
        View view = inflater.inflate(R.layout.fragment_my, null);

        // Only the centre of the shared top navigation bar is used, for the title; the side areas
        // and separators are hidden.
        view.findViewById(R.id.topnav_left_area).setVisibility(View.GONE);
        view.findViewById(R.id.topnav_right_area).setVisibility(View.GONE);
        view.findViewById(R.id.topnav_left_separator).setVisibility(View.GONE);
        view.findViewById(R.id.topnav_right_separator).setVisibility(View.GONE);
        view.findViewById(R.id.topnav_center_area).setVisibility(View.VISIBLE);

        headView = (ImageView) view.findViewById(R.id.my_fragment_heandphoto);
        userNameView = (TextView) view.findViewById(R.id.my_fragment_username);
        recordView = (ImageView) view.findViewById(R.id.my_fragment_record);
        recordTitleView = (TextView) view.findViewById(R.id.my_fragment_record_title);

        headView.setOnClickListener(this);
        recordView.setOnClickListener(this);

        // The header avatar and nickname are filled only when a user object exists and the value
        // is not empty; otherwise the layout's defaults stay.
        UserInfo mUser = UserManager.getInstance().getUserInfo();
        if (mUser != null) {

            if (!TextUtils.isEmpty(mUser.getmHeadPicUrl())) {
                // The stored head picture value is put into the
                // UrlHelpers.PUBLIC_IMAGE_ORIGINAL_PATH format string to form the image URI.
                String photoUri = String.format(UrlHelpers.PUBLIC_IMAGE_ORIGINAL_PATH, mUser.getmHeadPicUrl());
                PhotoManager.getInstance().loadPhoto(headView, photoUri,
                        PhotoManager.DefaultPhotoType.categoryPhoto, PhotoManager.PhotoShapeType.fillet);
            }

            if (!TextUtils.isEmpty(mUser.getmNickName())) {
                userNameView.setText(mUser.getmNickName());
            }
        }

        titleView = (TextView) view.findViewById(R.id.topnav_center_area_txt);
        titleView.setText(getString(R.string.tab_my_ower));

        mListViewControl = (RefreshableListView) view.findViewById(R.id.tab_my_listview);
        mListView = mListViewControl.getRefreshableView();

        // Only pull-down refresh is enabled, and it is served by onPullDownToRefresh.
        mListViewControl.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mListViewControl.setOnRefreshListener(this);
        mListViewControl.setShowIndicator(false);

        // The list and adapter must be created before initCacheStoryTypes runs, because it fills
        // this list and notifies this adapter.
        myStoryList = new ArrayList<ExtPlayList>();
        mAdapter = new MyFragmentAdapter(mContext, myStoryList);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // The list is filled from the database first, so it shows cached entries even when the
        // server is not asked.
        initCacheStoryTypes();

        // The server is asked only when CacheRefreshManager reports that this page needs a
        // refresh; a pull-down always asks.
        if (CacheRefreshManager.getInstance().needRefresh_My()) {
            getStoryTypesFromService();
        }
        return view;
    }

    private void initMyHandle() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each case reads the list position from the message's "position" extra and
                // subtracts one to get the myStoryList index.
                switch (msg.what) {
                case MSG_ERROR: {

                    mAdapter.notifyDataSetChanged();
                    break;
                }
                case ITEM_NAME_UPDATE: {

                    int position = msg.getData().getInt("position");
                    // The rename dialog is built and sized only once; later renames reuse it and
                    // only change the prefilled text.
                    if (updateTypeDialog == null) {
                        updateTypeDialog = new MyStoryTypeCreateDialog(mContext);

                        updateTypeDialog.setDialogTitle(getString(R.string.update_extplaylist_title));
                        updateTypeDialog.setDialogEditHit(getString(R.string.update_extplaylist_hint));

                        updateTypeDialog.setCancleClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateTypeDialog.dismiss();
                            }

                        });

                        updateTypeDialog.setOKClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (TextUtils.isEmpty(updateTypeDialog.getNewName())) {
                                    Toast.makeText(mContext, getString(R.string.update_extplaylist_name_empty),
                                            Toast.LENGTH_SHORT).show();
                                } else {

                                    // A name that equals the old one after trimming is not a
                                    // change, so the dialog just closes without a network call.
                                    if (!TextUtils.isEmpty(updateTypeDialog.getOldName())
                                            && updateTypeDialog.getOldName().equals(
                                                    updateTypeDialog.getNewName().trim())) {
                                        updateTypeDialog.dismiss();
                                        return;
                                    }

                                    //search the name if repeated
                                    for (ExtPlayList dto : myStoryList) {
                                        if (dto.getName().equals(updateTypeDialog.getNewName())) {
                                            Toast.makeText(mContext, getString(R.string.update_extplaylist_exist),
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }

                                    // updateMyStoryType runs its request in the background, and
                                    // the server list is fetched right after it is started, not
                                    // after it finishes.
                                    updateMyStoryType(updateTypeDialog.getOldName(), updateTypeDialog.getNewName());
                                    isUpdateStoryList = true;
                                    getStoryTypesFromService();
                                    updateTypeDialog.dismiss();
                                }
                            }
                        });

                        DisplayMetrics dm = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        WindowManager.LayoutParams wmlp = updateTypeDialog.getWindow().getAttributes();
                        wmlp.gravity = Gravity.CENTER;

                        // Dialog width is the screen width minus padding_large on each side; for
                        // example, a 1080 px screen with 32 px padding gives 1080 - 64 = 1016 px.
                        int w = (int) getResources().getDimension(R.dimen.padding_large);
                        wmlp.width = screenWidth - w * 2;

                        updateTypeDialog.getWindow().setAttributes(wmlp);
                    }
                    // Prefills the editor with the selected entry's current name; position 5 maps
                    // to myStoryList index 4.
                    updateTypeDialog.setEditText(myStoryList.get(position - 1).getName());
                    updateTypeDialog.show();
                    break;
                }
                case ITEM_NAME_DELETE: {

                    // The delete path maps the position to myStoryList the same way as the rename
                    // path, by subtracting one.
                    int pos = msg.getData().getInt("position");
                    //删除扩展播放列表（已上传的需走网络操作）
                    deleteMyStoryType(myStoryList.get(pos - 1).getId());
                    break;
                }
                default:
                    break;
                }
                super.handleMessage(msg);
            }

        };

    }

    @Override
    public void onResume() {
        // reFreshing is cleared by the initCacheStoryTypes call in onCreateView, so the first
        // resume after view creation does not reload; after onPause sets it, the next resume
        // reloads the header and the list.
        if (reFreshing) {
            UserInfo mUser = UserManager.getInstance().getUserInfo();
            if (mUser != null) {

                if (!TextUtils.isEmpty(mUser.getmHeadPicUrl())) {
                    String photoUri = String.format(UrlHelpers.PUBLIC_IMAGE_ORIGINAL_PATH, mUser.getmHeadPicUrl());
                    PhotoManager.getInstance().loadPhoto(headView, photoUri,
                            PhotoManager.DefaultPhotoType.categoryPhoto, PhotoManager.PhotoShapeType.fillet);
                }

                if (!TextUtils.isEmpty(mUser.getmNickName())) {
                    userNameView.setText(mUser.getmNickName());
                }
            }

            initCacheStoryTypes();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Marks that the page must be reloaded on the next resume, because the user or the
        // playlists may have changed while it was paused.
        reFreshing = true;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {

        // Positions 1 to 4 are the system lists and the last position equals myStoryList.size(),
        // the "add" entry; these get no edit menu and the event is not consumed. Example: with 7
        // entries, only positions 5 and 6 open the dialog.
        if (position != 1 && position != 2 && position != 3 && position != 4 && position != myStoryList.size()) {
            final MyStoryTypeEditDialog dialog = new MyStoryTypeEditDialog(mContext);
            dialog.setCancleClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setUpdateClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The dialog does not rename anything itself; it posts ITEM_NAME_UPDATE with
                    // the position so the handler can open the rename editor.
                    Message message = new Message();
                    message.what = ITEM_NAME_UPDATE;
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                    dialog.dismiss();
                }
            });

            dialog.setDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit menu closes first, and the delete is only posted to the handler
                    // after the user confirms in an AlertDialog.
                    dialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.record_back_prop_title);
                    builder.setMessage(getString(R.string.play_list_delete_confirm));
                    builder.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Message message = new Message();
                            message.what = ITEM_NAME_DELETE;
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            message.setData(bundle);
                            mHandler.sendMessage(message);

                            dialog.dismiss();
                        }

                    });
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            final Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_bottom_enterandout);
            dialog.show();
            return true;
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int postion, long id) {
        // The guard allows positions 1 through size. Each position p selects myStoryList index p -
        // 1, and the first four are the system lists in the fixed order publish, collect,
        // download, recent play.
        if (myStoryList != null && myStoryList.size() >= postion) {
            ExtPlayList ext = myStoryList.get(postion - 1);
            if (postion == 1) {
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myPublish, ext.getId(),
                        ext.getName());
            } else if (postion == 2) {
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myCollect, ext.getId(),
                        ext.getName());
            } else if (postion == 3) {
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myDownload, ext.getId(),
                        ext.getName());
            } else if (postion == 4) {
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myRecentPlay, ext.getId(),
                        ext.getName());
            } else if (postion == myStoryList.size()) { //add
                // The create dialog is built and sized once, like the rename dialog, and is
                // cleared before each show.
                if (createTypeDialog == null) {
                    createTypeDialog = new MyStoryTypeCreateDialog(mContext);

                    createTypeDialog.setCancleClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createTypeDialog.dismiss();
                        }

                    });
                    createTypeDialog.setOKClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Names that are empty or only whitespace are rejected before the
                            // duplicate check.
                            if (TextUtils.isEmpty(createTypeDialog.getNewName())
                                    || TextUtils.isEmpty(createTypeDialog.getNewName().trim())) {
                                Toast.makeText(mContext, getString(R.string.create_extplaylist_name_empty),
                                        Toast.LENGTH_SHORT).show();
                            } else {

                                //search the name if repeated
                                for (ExtPlayList dto2 : myStoryList) {
                                    if (dto2.getName().equals(createTypeDialog.getNewName())) {
                                        Toast.makeText(mContext, getString(R.string.create_extplaylist_exist),
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }

                                long curTime = System.currentTimeMillis();
                                // New lists get a temporary local id made from the current time in
                                // milliseconds, for example "MyCreate12345"; addMyStoryType later
                                // looks the row up by this id to replace it with the server id.
                                String createId = "MyCreate" + curTime;
                                //write to db
                                ExtPlayList ext = new ExtPlayList();
                                ext.setCount(0);
                                ext.setId(createId);
                                ext.setIsSystem(0);
                                ext.setIsUpload(0);
                                ext.setName(createTypeDialog.getNewName());
                                // The row is written as not uploaded (isUpload 0) before any
                                // network call, so the list survives when there is no connection.
                                dbService.insertMyStoryType(ext, ILoginService.getIntance().getLastUserId());
                                addMyStoryType(createTypeDialog.getNewName(), createId);
                                createTypeDialog.dismiss();
                            }
                        }
                    });

                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    WindowManager.LayoutParams wmlp = createTypeDialog.getWindow().getAttributes();
                    wmlp.gravity = Gravity.CENTER;

                    int w = (int) getResources().getDimension(R.dimen.padding_large);
                    wmlp.width = screenWidth - w * 2;

                    createTypeDialog.getWindow().setAttributes(wmlp);
                }
                createTypeDialog.setEditText("");
                createTypeDialog.show();

            } else {
                // 自定义扩展播放列表
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myCustom, ext.getId(),
                        ext.getName());
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down refresh always fetches from the server; getStoryTypesFromService ends the
        // refresh indicator in every branch.
        getStoryTypesFromService();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    private void initCacheStoryTypes() {
        // Clearing reFreshing here means any cache reload, including the one from onCreateView,
        // stops the next onResume from reloading again.
        reFreshing = false;
        List<ExtPlayList> types = dbService.getMyStoryTypes(ILoginService.getIntance().getLastUserId());
        // The list is replaced only when the database returns more than three rows; with three or
        // fewer the old contents stay on screen. Example: 4 system rows and 2 custom rows become 7
        // entries once the "add" entry is appended.
        if (types != null && types.size() > 3) {

            // The trailing "add" entry has no id and isSystem 2; onItemClick and onItemLongClick
            // find it by its position, which equals the list size.
            ExtPlayList ext = new ExtPlayList();
            ext.setName(mContext.getString(R.string.tab_my_add));
            ext.setIsSystem(2);
            types.add(ext);
            myStoryList.clear();
            myStoryList.addAll(types);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 从服务器获取的扩展播放列表名字和id
     */
    private void getStoryTypesFromService() {

        // Without a network the refresh indicator is closed at once and only a toast is shown; the
        // cached list stays.
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            mListViewControl.onRefreshComplete();
        } else {
            // Records that this page has now been refreshed, so CacheRefreshManager.needRefresh_My
            // can report no need to refresh later.
            CacheRefreshManager.getInstance().refresh_My();
            mListViewControl.setRefreshing();
            GetExtPlaylistsAPI api = new GetExtPlaylistsAPI(AppSystem.getInstance().getAppId());
            BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api,
                    new BasicResponse.APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse responsebase, String displayErrMessage) {

                    // When the response is missing or has a failed status, the database and list
                    // are left unchanged and only the refresh indicator is closed.
                    if (responsebase != null && responsebase.getStatus()) {
                        GetExtPlaylistsAPI.MyGetExtPlaylistsAPI response = (GetExtPlaylistsAPI.MyGetExtPlaylistsAPI) responsebase;
                        List<ExtPlayList> types = response.getPlayListId();
                        // Rows are written only when the server returns more than three lists, the
                        // same minimum that initCacheStoryTypes needs to show anything.
                        if (types != null && types.size() > 3) {

                            for (int i = 0; i < types.size(); i++) {
                                // The first four server lists get fixed prefixes in the order
                                // speak, collect, download, recent play; for example, server id
                                // "abc" at index 1 becomes "MyCollect_abc".
                                if (i == 0) {
                                    types.get(i).setId("MySpeak_" + types.get(i).getId());
                                } else if (i == 1) {
                                    types.get(i).setId("MyCollect_" + types.get(i).getId());
                                } else if (i == 2) {
                                    types.get(i).setId("MyDownload_" + types.get(i).getId());
                                } else if (i == 3) {
                                    types.get(i).setId("MyRecentPlay_" + types.get(i).getId());
                                }

                                // Index 0 to 3 are marked as system lists (1) and the rest as user
                                // lists (0); every row is marked uploaded because it came from the
                                // server.
                                if (i < 4) {
                                    types.get(i).setIsSystem(1);
                                } else {
                                    types.get(i).setIsSystem(0);
                                }
                                types.get(i).setIsUpload(1);
                            }

                            //先删除服务器数据，插入新的
                            dbService.deleteUploadMyStoryTypes(ILoginService.getIntance().getLastUserId());
                            dbService.insertMyStoryTypes(types, ILoginService.getIntance().getLastUserId());
                        }
                        initCacheStoryTypes();
                        isUpdateStoryList = false;

                    }
                    // The view may already be gone when the callback arrives, so the null check
                    // comes before ending the refresh.
                    if (mListViewControl != null)
                        mListViewControl.onRefreshComplete();
                }
            });
            BBStoryRestClient.execute(api);
        }
    }

    /**
     * 创建扩展播放列表
     * @param typeName
     * @param typeId
     */
    private void addMyStoryType(String typeName, final String typeId) {

        // With no network the local row inserted by onItemClick stays marked not uploaded, and the
        // list is simply reloaded to show it.
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            initCacheStoryTypes();
        } else {
            ViewUtil.showProgressView(mContext, R.string.playlist_add_new);
            // The request sends the temporary id with the name and a null story list.
            CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(), typeName, typeId,
                    null);
            BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api,
                    new BasicResponse.APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse responsebase, String displayErrMessage) {
                    if (responsebase != null && responsebase.getStatus()) {
                        CreateExtPlaylistAPI.MyCreateExtPlaylistAPI response = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) responsebase;

                        // On success the row with the temporary id is updated with the server play
                        // id and an upload flag of 1.
                        dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(), typeId,
                                response.getPlayId(), 1);
                        initCacheStoryTypes();

                    } else {
                        // On failure the locally inserted row is removed, so the list goes back to
                        // what it was before the create.
                        dbService.deleteMyStoryType(typeId, ILoginService.getIntance().getLastUserId());
                        Toast.makeText(mContext, mContext.getString(R.string.create_extplaylist_error), Toast.LENGTH_SHORT)
                                .show();
                        initCacheStoryTypes();
                    }
                    // The progress view shown before the request is dismissed on both success and
                    // failure.
                    ViewUtil.dimissProgressView(getActivity());
                }
            });
            BBStoryRestClient.execute(api);
        }

    }

    /**
     * 删除扩展播放列表
     * @param playlistId
     */
    private void deleteMyStoryType(final String playlistId) {
        // Lists never uploaded exist only in the database and are deleted at once; uploaded ones
        // need the server to delete them first.
        boolean isUpload = dbService.checkPlayListIsUpload(ILoginService.getIntance().getLastUserId(), playlistId);
        if (!isUpload) {
            dbService.deleteMyStoryType(playlistId, ILoginService.getIntance().getLastUserId());
            Toast.makeText(mContext, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
            initCacheStoryTypes();
        } else {
            // For an uploaded list, no network means only a toast is shown and nothing is deleted.
            if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
                Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                DeleteExtPlaylistAPI api = new DeleteExtPlaylistAPI(AppSystem.getInstance().getAppId(), playlistId);
                BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api,
                        new BasicResponse.APIFinishCallback() {
                    @Override
                    public void onRemoteApiFinish(BasicResponse responsebase, String displayErrMessage) {
                        // The local row is removed only after the server reports success; a failed
                        // response leaves the list and shows no message.
                        if (responsebase != null && responsebase.getStatus()) {
                            dbService.deleteMyStoryType(playlistId, ILoginService.getIntance().getLastUserId());
                            initCacheStoryTypes();
                        }

                    }
                });
                BBStoryRestClient.execute(api);
            }
        }
    }

    private void updateMyStoryType(String oldName, final String newName) {

        // Renaming always needs a network, even for lists that were never uploaded, because both
        // paths below call the server.
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            // The list id is found by its old name, so this relies on names being unique per user,
            // which the create and rename dialogs check.
            final String newTypeId = dbService.getTypeIdByTypeName(ILoginService.getIntance().getLastUserId(), oldName);
            boolean isUpload = dbService
                    .checkPlayListIsUpload(ILoginService.getIntance().getLastUserId(), newTypeId);
            // Uploaded lists are renamed on the server and then locally, and the list reloads only
            // on success.
            if (isUpload) {
                //直接更新
                UpdateExtPlaylistAPI api = new UpdateExtPlaylistAPI(AppSystem.getInstance().getAppId(), newTypeId,
                        newName);
                BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api,
                        new BasicResponse.APIFinishCallback() {
                    @Override
                    public void onRemoteApiFinish(BasicResponse responsebase, String displayErrMessage) {
                        if (responsebase != null && responsebase.getStatus()) {
                            dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(), newTypeId, newName);
                            initCacheStoryTypes();
                            Toast.makeText(getActivity(), R.string.update_extplaylist_success, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getActivity(), R.string.update_extplaylist_error, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
                BBStoryRestClient.execute(api);
            } else {
                //获取扩展列表中已上传的故事列表添加到重新修改名字的扩展列表中
                List<UpdateStoryEntity> entities = dbService.getUpdateStoryEntities(ILoginService.getIntance()
                        .getLastUserId(), newTypeId);

                //先创建扩展播放列表，onfinish执行故事添加到此列表中
                final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(), newName,
                        newTypeId, entities);
                BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api,
                        new BasicResponse.APIFinishCallback() {
                    @Override
                    public void onRemoteApiFinish(BasicResponse responsebase, String displayErrMessage) {
                        if (responsebase != null && responsebase.getStatus()) {
                            CreateExtPlaylistAPI.MyCreateExtPlaylistAPI response = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) responsebase;

                            // After the server create, the local id is replaced by the returned
                            // play id with an upload flag of 1. The name update is keyed by that
                            // new id, so the two calls must run in this order.
                            dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(),
                                    api.getOldPlayListId(), response.getPlayId(), 1);
                            dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(),
                                    response.getPlayId(), newName);
                            //将旧扩展播放列表下的故事改到新的播放列表id下
                            MyCustomStorysDBService db = new MyCustomStorysDBService(mContext);
                            // Stories saved under the old local id are moved to the server id so
                            // they stay in the renamed list.
                            db.updateStoryPlayListId(ILoginService.getIntance().getLastUserId(), api.getOldPlayListId(),
                                    response.getPlayId());

                            initCacheStoryTypes();
                            Toast.makeText(getActivity(), R.string.update_extplaylist_success, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getActivity(), R.string.update_extplaylist_error, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
                BBStoryRestClient.execute(api);
            }
        }
    }

    /**
     * Builds the four system lists (speak, collect, download, recent play) with fixed ids, zero
     * counts and isSystem 1, in the same order as the first four positions of the list.
     */
    private List<ExtPlayList> getSystemStoryTypes() {
        List<ExtPlayList> storyTypes = new ArrayList<ExtPlayList>();

        ExtPlayList typeSpeak = new ExtPlayList();
        typeSpeak.setCount(0);
        typeSpeak.setId("tab_my_story");
        typeSpeak.setName(getString(R.string.tab_my_speak));
        typeSpeak.setIsSystem(1);
        storyTypes.add(typeSpeak);

        ExtPlayList typeCollect = new ExtPlayList();
        typeCollect.setCount(0);
        typeCollect.setId("tab_my_favorite");
        typeCollect.setName(getString(R.string.tab_my_collect));
        typeCollect.setIsSystem(1);
        storyTypes.add(typeCollect);

        ExtPlayList typeDowload = new ExtPlayList();
        typeDowload.setCount(0);
        typeDowload.setId("tab_download");
        typeDowload.setName(getString(R.string.tab_my_download));
        typeDowload.setIsSystem(1);
        storyTypes.add(typeDowload);

        ExtPlayList typeNewPlay = new ExtPlayList();
        typeNewPlay.setCount(0);
        typeNewPlay.setId("tab_my_play_list");
        typeNewPlay.setName(getString(R.string.tab_my_newplay));
        typeNewPlay.setIsSystem(1);
        storyTypes.add(typeNewPlay);
        return storyTypes;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity act = getActivity();
        // Only a successful result from the REQ_CODE_DETAIL request reloads the list from the
        // database.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_DETAIL) {
            initCacheStoryTypes();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_fragment_heandphoto) {
            // Tapping the avatar opens the login screen only when no user is logged in; otherwise
            // it does nothing.
            if (!ILoginService.getIntance().isUserLogin()) {
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            }

        } else if (v.getId() == R.id.my_fragment_record) {

            // The selection dialog is built on first use and then shown each time.
            initRecordTypeSelectPopup();
            dialog.show();

        }

    }

    private void initRecordTypeSelectPopup() {
        // The dialog and all its listeners are built only once, and every later tap reuses the
        // same dialog.
        if (dialog == null) {
            dialog = new RecordTypeSelectDialog(getActivity());

            dialog.setRecordAudioClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    File root = Environment.getExternalStorageDirectory();
                    // 看看手机存贮空间还够不够
                    if (Helpers.getAvailableBytes(root) < RECORD_AVALIABLE_BYTES) {
                        Toast.makeText(getActivity(), R.string.record_check, Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
            });

            dialog.setUpLoadAudioClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.setRecordVideoClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    File root = Environment.getExternalStorageDirectory();
                    // 看看手机存贮空间还够不够
                    if (Helpers.getAvailableBytes(root) < RECORD_AVALIABLE_BYTES) {
                        Toast.makeText(getActivity(), R.string.record_check, Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
            });

            dialog.setUpLoadVideoClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.setUpLoadPitureClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            // Besides touches outside the dialog, the dialog's own outside-area listener below
            // also dismisses it.
            dialog.setCanceledOnTouchOutside(true);

            dialog.setOutSideClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }
}
