/*
 * Shows the user's story categories as a pull-to-refresh list with an upload bar on top, and turns
 * taps on that list into navigation, login prompts or category edits. onCreateView builds the list
 * and adapter over the shared myStoryList, shows cached categories and asks the service only when
 * CacheRefreshManager reports a refresh is due. Taps and long presses both use 1-based list
 * positions: the first four rows and the last four rows are fixed entries, and every row between
 * them is a user-made category. Renames and deletes are not done here but posted to mHandler as
 * messages 2 and 3 carrying the position.
 */
package com.ixririo.mystorys.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.ixririo.mystorys.activity.MyStoryActivity;
import com.ixririo.mystorys.activity.MyStoryActivity.MyStoryListType;
import com.ixririo.mystorys.adapter.MyTwoFragmentAdapter;
import com.ixririo.mystorys.view.MyStoryTypeCreateDialog;
import com.ixririo.mystorys.view.MyStoryTypeEditDialog;
import com.ixririo.mystorys.view.UploadAllView;
import com.ixririo.publiccomponent.entity.ExtPlayList;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.ixririo.publiccomponent.util.CacheRefreshManager;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;

public class MyTwoFragment extends MyBaseFragment {
    /**
     * Upload bar from the layout; it gets the activity once at creation and the current user on
     * every resume.
     */
    private UploadAllView mUploadView;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_my2, null);  
		
		// Only the centre title area of the top bar is used here; both side areas and their
		// separators are hidden.
		view.findViewById(R.id.topnav_left_area).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_right_area).setVisibility(View.GONE);
		
		view.findViewById(R.id.topnav_left_separator).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_right_separator).setVisibility(View.GONE);
		
		view.findViewById(R.id.topnav_center_area).setVisibility(View.VISIBLE);
		mUploadView = (UploadAllView)view.findViewById(R.id.upload_all);
		mUploadView.setActivity(getActivity());
		titleView = (TextView)view.findViewById(R.id.topnav_center_area_txt);
		titleView.setText(getString(R.string.tab_my_ower));
		mListViewControl = (RefreshableListView)view.findViewById(R.id.tab_my_listview);
		mListView = mListViewControl.getRefreshableView();
		// The pull-to-refresh list's own header row, which the 1-based positions below count.
		mListView.addHeaderView(new View(getActivity()), null, false);
		mListViewControl.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);
		// The adapter and both click handlers read this same list object, so its size decides
		// which positions count as the trailing fixed entries.
		myStoryList = new ArrayList<ExtPlayList>();
		mAdapter = new MyTwoFragmentAdapter(mContext, myStoryList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// Cached categories are shown first; the service is queried only when needRefresh_My()
		// returns true.
		initCacheStoryTypes();
		if(CacheRefreshManager.getInstance().needRefresh_My()) 
			getStoryTypesFromService();
		return view;
	}
	
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Read again on each resume so the upload bar reflects a login or logout that happened
		// while the fragment was hidden.
		UserInfo mUser = UserManager.getInstance().getUserInfo();
		mUploadView.setUserInfo(mUser);
	}




	/**
	 * Does nothing; the fragment reacts only to list item clicks and long clicks.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// the first four system entries, the audit, special and paid-media entries and the trailing "create" entry cannot be edited
		if(position == 1 || position == 2 || position == 3 || position == 4 || position == myStoryList.size()-3 || position == myStoryList.size()-2 || position == myStoryList.size()-1 || position == myStoryList.size()){
			// Returning false leaves the long press unconsumed, so releasing on a fixed row still
			// delivers its normal item click.
			return false;
		}
		// A new edit dialog is built for each long press; position is final so every callback
		// reports the row that was pressed.
		final MyStoryTypeEditDialog dialog = new MyStoryTypeEditDialog(mContext);
		dialog.setCancleClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setUpdateClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rename is handed to mHandler as message 2, with the 1-based row position in the
				// bundle under "position".
				Message message = new Message();
				message.what = 2;
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				message.setData(bundle);
				mHandler.sendMessage(message);
				dialog.dismiss();
			}
		});
		
		dialog.setDeleteClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Delete needs a second confirmation; the edit dialog is dismissed first so only
				// the alert remains.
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
						// Only the positive button posts message 3, so cancelling the alert leaves
						// the category as it was.
						Message message = new Message();
						message.what = 3;
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						message.setData(bundle);
						mHandler.sendMessage(message);
						dialog.dismiss();
					}
				});
					
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				
			}
		});
		
		// The edit dialog is anchored to the bottom of the screen with the bottom enter and exit
		// animation style.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);  
		window.setWindowAnimations(R.style.dialog_bottom_enterandout); 
		dialog.show();
		// Returns true after showing the dialog, so the long click is reported as consumed.
		return true;
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion,
			long id) {
		// The size check together with get(postion-1) turns the 1-based position into a list
		// index; with 9 entries, position 9 reads index 8.
		if(myStoryList!=null && myStoryList.size() >= postion){
			ExtPlayList ext = myStoryList.get(postion-1);
			// Branches are tested in order, so the four leading rows win over the tail checks:
			// with 9 entries, rows 1-4 open the system lists, 5 a custom category, 6 audit, 7
			// special, 8 paid media and 9 the create dialog; with 7 entries, row 4 also equals
			// size-3 but still opens recent play.
			if(postion == 1){				
				MyStoryActivity.startActivity(mContext, MyStoryListType.myPublish,ext.getId(), ext.getName());
			}else if(postion == 2){				
				MyStoryActivity.startActivity(mContext, MyStoryListType.myCollect,ext.getId(), ext.getName());
			}else if(postion == 3){				
				MyStoryActivity.startActivity(mContext, MyStoryListType.myDownload,ext.getId(), ext.getName());
			} else if (postion==4){				
				MyStoryActivity.startActivity(mContext, MyStoryListType.myRecentPlay,ext.getId(), ext.getName());
			} else if(postion == myStoryList.size()-3){				
				//获取用户登陆信息
				if(ILoginService.getIntance().isUserLogin()){
					// Audit, special and paid-media lists need a logged-in user and open with an
					// empty id and a title from resources; without login only the login screen
					// opens.
					MyStoryActivity.startActivity(mContext, MyStoryListType.myAudit, "", mContext.getResources().getString(R.string.my_audit));
				}else{
					getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
				}				
			} else if(postion == myStoryList.size()-2){				
				//获取用户登陆信息
				if(ILoginService.getIntance().isUserLogin()){
					MyStoryActivity.startActivity(mContext, MyStoryListType.mySpecial, "", mContext.getResources().getString(R.string.my_apecial));
				}else{
					getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
				}		
			} else if(postion == myStoryList.size()-1){				
				//获取用户登陆信息
				if(ILoginService.getIntance().isUserLogin()){
					MyStoryActivity.startActivity(mContext, MyStoryListType.myPayMedia, "", mContext.getResources().getString(R.string.my_file));
				}else{
					getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
				}		
			}else if(postion == myStoryList.size()){
				
				// The create dialog is built once and kept in createTypeDialog; later taps reuse
				// it with the same listeners and width.
				if(createTypeDialog == null){
					createTypeDialog = new MyStoryTypeCreateDialog(mContext);
					createTypeDialog.setCancleClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							createTypeDialog.dismiss();
						}
					});
					
					createTypeDialog.setOKClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Null, empty and whitespace-only names are rejected with a toast, and
							// the dialog stays open.
							if(TextUtils.isEmpty(createTypeDialog.getNewName()) || TextUtils.isEmpty(createTypeDialog.getNewName().trim())){
								Toast.makeText(mContext, getString(R.string.create_extplaylist_name_empty), Toast.LENGTH_SHORT).show();
							} else {
								// The duplicate check compares the untrimmed name against every
								// entry, system rows included; a match shows a toast and returns
								// without saving.
								for (ExtPlayList dto : myStoryList) {
									if(dto.getName().equals(createTypeDialog.getNewName())){
										Toast.makeText(mContext, getString(R.string.create_extplaylist_exist), Toast.LENGTH_SHORT).show();
										return;
									}
								}
							
								// The id is "MyCreate" plus the current millisecond time, for
								// example "MyCreate1700" when that time is 1700.
								long curTime = System.currentTimeMillis();
								String createId = "MyCreate"+curTime;
								ExtPlayList ext = new ExtPlayList();
								ext.setCount(0);
								ext.setId(createId);
								ext.setIsSystem(0);
								ext.setIsUpload(0);
								ext.setName(createTypeDialog.getNewName());
								// Stored under the last logged-in user id with zero count and
								// not-system, not-uploaded flags, then added to the visible list
								// through addMyStoryType with the same id.
								dbService.insertMyStoryType(ext,ILoginService.getIntance().getLastUserId());
								addMyStoryType(createTypeDialog.getNewName(), createId);
								createTypeDialog.dismiss();
							}
						}
					});
					
					// Width is the screen width minus padding_large on each side; a 1080-pixel
					// screen with 24-pixel padding gives 1032 pixels.
					DisplayMetrics dm = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
					int screenWidth = dm.widthPixels;
					
					WindowManager.LayoutParams wmlp = createTypeDialog.getWindow().getAttributes();
			        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			        int w = (int)getResources().getDimension(R.dimen.padding_large);
			        wmlp.width = screenWidth - w*2;
			        createTypeDialog.getWindow().setAttributes(wmlp);	
				}
				// Cleared before each show, since the reused dialog would otherwise keep the last
				// typed name.
				createTypeDialog.setEditText("");
				createTypeDialog.show();
			}else {
				// Any row between the leading and trailing fixed entries opens that custom
				// category by its own id and name.
				MyStoryActivity.startActivity(mContext, MyStoryListType.myCustom,ext.getId(), ext.getName());
			}
		}
	}

	
}
