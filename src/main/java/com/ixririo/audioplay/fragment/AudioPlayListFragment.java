/*
 * Shows the play controller's current list in a pull-to-refresh list with pulling turned off, and
 * turns a tap on a row into playback. A tap first checks the item's category. A restricted
 * category shows a no-authority toast to logged-in users, or opens the login screen otherwise. An
 * open category goes through the category decryption dialog; on success itemClickDeal repeats that
 * check, asks PayManager to verify the play, and for audio sets the controller's current media and
 * opens the player screen. The list is filled once, when the view is created.
 */
package com.ixririo.audioplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jh.common.collect.BaseCollectFragment;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.ixririo.audioplay.activity.AudioPlayActivity;
import com.ixririo.audioplay.adapter.AudioPlayListAdapter;
import com.ixririo.audioplay.playcontrol.PlayController;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.rightsmanage.CategoryAuthManage;
import com.ixririo.publiccomponent.rightsmanage.CategoryEncryptedDialog;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放列表
 */
public class AudioPlayListFragment extends BaseCollectFragment implements AdapterView.OnItemClickListener{

    private AudioPlayListAdapter mAdapter;
    /**
     * Backing list shared with the adapter; onCreateView replaces it before building the adapter,
     * so the adapter and this field hold the same list.
     */
    private List<MediaDTO> mStorys;
    private RefreshableListView refreshListView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStorys = new ArrayList<MediaDTO>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audioplaylistfragmentlayout, null);
        refreshListView = (RefreshableListView) view.findViewById(R.id.audioplaylist_fragment);
        // Pulling is disabled and the indicator hidden, so the refreshable view behaves as a plain
        // list.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setShowIndicator(false);
        ListView listView = refreshListView.getRefreshableView();
        mStorys = new ArrayList<MediaDTO>();
        mAdapter = new AudioPlayListAdapter(getActivity(), mStorys);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        initData();
        return view;
    }

    private void initData() {
    	// Copies the controller's entries into the adapter's list; a null list leaves it empty,
    	// and the copy is taken only here.
    	List<MediaDTO> dtos = PlayController.getInstance().getCurrentPlayList();
    	if(dtos != null){
    		mStorys.addAll(dtos);
    	}
    	mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Row positions include list header views, so the header count is subtracted to index
        // mStorys; with one header, position 3 maps to mStorys.get(2).
        final MediaDTO s = mStorys.get(position - refreshListView.getRefreshableView().getHeaderViewsCount());

        // A true status means the category is restricted for this user, so the item is not played.
        boolean isAuthStatus = CategoryAuthManage.getInstance(getActivity()).getCategoryAuthStatus(s.getCategoryId());
        if (isAuthStatus) {
            if (ILoginService.getIntance().isUserLogin()) {
                Toast.makeText(getActivity(), R.string.no_authority_look, Toast.LENGTH_SHORT).show();
            } else {
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            }

        } else {
            // Play only continues from the decryption callback; onError is empty, so a failed
            // decryption leaves the tap with no effect.
            CategoryEncryptedDialog.getInstance(getActivity()).categoryDecryption(getActivity(), s.getCategoryId(), new CategoryEncryptedDialog.DecryptionCallBack() {
                @Override
                public void onOk() {
                    itemClickDeal(s);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * 真正执行点击条目之后的事件监听
     */
    public void itemClickDeal(final MediaDTO dto) {
        // A null dto is ignored. Runs the same restriction and decryption check as onItemClick
        // before handing the play to PayManager.
        if(dto != null){
    		boolean isAuthStatus = CategoryAuthManage.getInstance(getActivity()).getCategoryAuthStatus(dto.getCategoryId());
            if (isAuthStatus) {
                if (ILoginService.getIntance().isUserLogin()) {
                    Toast.makeText(getActivity(), R.string.no_authority_look, Toast.LENGTH_SHORT).show();
                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                }

            } else {
                CategoryEncryptedDialog.getInstance(getActivity()).categoryDecryption(getActivity(), dto.getCategoryId(), new CategoryEncryptedDialog.DecryptionCallBack() {
                    @Override
                    public void onOk() {
                	    // PayManager decides whether the media may play; only its sucess callback
                	    // continues, and only media type 0 (audio) sets the current media and
                	    // opens the player, so other types do nothing here.
                	    PayManager.getInstance().storyPlayDeal(AudioPlayListFragment.this.getActivity(),dto.getCategoryId(), dto.getName(), dto.getCoverUrl(),dto.getId(), dto.getMediaType(), new PayManager.PayVerify() {
                			
                            @Override
                            public void sucess() {
                            	// 0 表示音频
                            	if(dto.getMediaType() == 0){
                            		PlayController.getInstance().setCurrentPlayMedia(dto);
                                    AudioPlayActivity.startActivity(AudioPlayListFragment.this.getActivity());
	                            }
                            }
                		}, false);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
    	}
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
