/*
 * Hosts one of several personal story lists (publish, favorites, downloads, recent and custom
 * playlists, audit, paid files, specials, simple publish) in a single container, chosen by an
 * integer type id carried in the launching Intent. The static startActivity methods put that id
 * and an optional title into the Intent. onCreate reads them, wires the top bar and calls
 * switchContent, which maps the id to a fragment class and tag. Fragments already hosted here can
 * swap the visible list through the static switchContent, which routes back to the instance
 * method.
 */
package com.ixririo.mystorys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixririo.mystorys.fragment.DownloadFragment;
import com.ixririo.mystorys.fragment.MyAuditFragment;
import com.ixririo.mystorys.fragment.MyBuyApecialFragment;
import com.ixririo.mystorys.fragment.MyBuyFileFragment;
import com.ixririo.mystorys.fragment.MyCustomPlayListFragment;
import com.ixririo.mystorys.fragment.MyFavoriteFragment;
import com.ixririo.mystorys.fragment.MyPlayListFragment;
import com.ixririo.mystorys.fragment.MyStoryFragment;
import com.ixririo.mystorys.fragment.MyStorySimpleFragment;
import com.ixririo.publiccomponent.activity.MVPBaseFragmentActivity;
import com.pelmedor.commonlib.R;

/**
 * @Description: 我的上传，我的收藏，我的播放列表等
 */
public class MyStoryActivity extends MVPBaseFragmentActivity implements View.OnClickListener {
	
	/**故事类型：1.我的发布 2.我的收藏 3.我的下载 4.最近播放列表 5.我的自定义列表 6.我的审核 7.我的付费文件 8.我的专题 9.简单顶部的我的上传*/
	public enum MyStoryListType{
		/**
		 * These int values are what travels in the "typeId" extra and what switchContent compares
		 * against, so renumbering one changes which fragment an existing caller gets.
		 */
		myPublish(1),myCollect(2),myDownload(3),myRecentPlay(4),myCustom(5),myAudit(6),myPayMedia(7),mySpecial(8),mySimplePublish(9);
		
		private int value;
		
		MyStoryListType(int value){
			this.value = value;
		}
		
		public int value(){
			return this.value;
		}
	}
	
	/**
	 * Raw id read from the Intent; it is 1 (myPublish) when the extra is absent.
	 */
	private int typeId;
	private String typeName;
	
	private LinearLayout topnav_left_area;
	private LinearLayout topnav_right_area;
	private TextView topnav_center_area_txt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mystorylayout);
		
		if(getIntent() != null){
			// A missing typeId extra yields 1, so the screen falls back to the publish list.
			typeId = getIntent().getIntExtra("typeId", MyStoryListType.myPublish.value());
			typeName = getIntent().getStringExtra("typeName");
		}
		
		topnav_left_area = (LinearLayout) findViewById(R.id.topnav_left_area);
		topnav_right_area = (LinearLayout) findViewById(R.id.topnav_right_area);
		topnav_center_area_txt = (TextView) findViewById(R.id.topnav_center_area_txt);
		
		topnav_left_area.setOnClickListener(this);
		topnav_right_area.setOnClickListener(this);
		
		switchContent(typeId);
		
		if(typeId == MyStoryListType.mySimplePublish.value()){
			// INVISIBLE hides the right area but keeps its layout space, while the separator uses
			// GONE and gives up its space.
			topnav_right_area.setVisibility(View.INVISIBLE);
			findViewById(R.id.topnav_right_separator).setVisibility(View.GONE);
		}
		
		// The title is replaced only for a non-empty name; otherwise the layout's own title text
		// stays.
		if(!TextUtils.isEmpty(typeName)){
			topnav_center_area_txt.setText(typeName);
		}
	}
	
	/**
	 * 
	 * @param typeId 1.我的发布 2.我的收藏 3.我的下载 4.最近播放列表 5.我的自定义列表 6.我的审核 7.我的付费文件 8.我的专题 9.简单顶部的我的上传
	 */
	private void switchContent(int typeId){
		
		// These defaults cover an id outside 1 to 9: for example 0 or 10 matches no branch below
		// and still shows MyStoryFragment under the tag "MyStoryFragment".
		String tag = "MyStoryFragment";
		String classPath = MyStoryFragment.class.getName();
		
		if(typeId == MyStoryListType.myPublish.value()){//我的发布
			tag = "MyStoryFragment";
			classPath = MyStoryFragment.class.getName();
		}else if(typeId == MyStoryListType.myCollect.value()){// 我的收藏
			tag = "MyFavoriteFragment";
			classPath = MyFavoriteFragment.class.getName();
		}else if(typeId == MyStoryListType.myDownload.value()){ // 我的下载
			tag = "DownloadFragment";
			classPath = DownloadFragment.class.getName();
		}else if(typeId == MyStoryListType.myRecentPlay.value()){ // 最近播放列表
			tag = "MyPlayListFragment";
			classPath = MyPlayListFragment.class.getName();
		}else if(typeId == MyStoryListType.myCustom.value()){ //我的自定义列表
			tag = "MyCustomPlayListFragment";
			classPath = MyCustomPlayListFragment.class.getName();
		}else if(typeId == MyStoryListType.myAudit.value()){ // 待我审核的列表
			tag = "MyAuditFragment";
			classPath = MyAuditFragment.class.getName();
		}else if(typeId == MyStoryListType.myPayMedia.value()){ // 我的付费附件
			tag = "MyBuyFileFragment";
			classPath = MyBuyFileFragment.class.getName();
		}else if(typeId == MyStoryListType.mySpecial.value()){ // 我的专题
			tag = "MyBuyApecialFragment";
			classPath = MyBuyApecialFragment.class.getName();
		}else if(typeId == MyStoryListType.mySimplePublish.value()){ // 简单顶部的我的上传
			tag = "MyStorySimpleFragment";
			classPath = MyStorySimpleFragment.class.getName();
		}
		
		// Each list type has its own tag, so a fragment already added for this type is found and
		// attached again instead of being created a second time.
		Fragment currentFragment  = getSupportFragmentManager().findFragmentByTag(tag);
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		if(currentFragment == null){
			// Created from the class name through its no-argument constructor, then added to the
			// mystory_content container under the tag so later lookups find it.
			currentFragment = Fragment.instantiate(this, classPath);
			transaction.add(R.id.mystory_content, currentFragment,tag);
		}else{
			transaction.attach(currentFragment);
		}
		
		// Permits the commit even after the activity's state has been saved, at the cost that this
		// change may be lost if that saved state is restored.
		transaction.commitAllowingStateLoss();
		
		// 立即执行挂起的事务
		getSupportFragmentManager().executePendingTransactions();
	}
	
	/**
	 * Lets a hosted fragment switch the visible list; it does nothing when the fragment has no
	 * activity, the activity is finishing, or the host is some other activity.
	 */
	public static void switchContent(Fragment fragment,MyStoryListType typeId){
		Activity activity = fragment.getActivity();
		if(activity == null || activity.isFinishing())return;
		
		if(activity instanceof MyStoryActivity){
			MyStoryActivity fca = (MyStoryActivity) activity;
			fca.switchContent(typeId.value());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topnav_left_area) {
			// 标题栏的返回按钮
			backDeal();
		} else if (v.getId() == R.id.topnav_right_area) {
			
		}
	}

	/**
	 * System back and the top bar's left area both go through backDeal, so both simply finish this
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		backDeal();
	}
	
	private void backDeal(){
		finish();
	}

	/**
	 * 
	 * @param context
	 * @param typeId 1.我的发布 2.我的收藏 3.我的下载 4.最近播放列表 5.我的自定义列表 6.我的审核 7.我的付费文件 8.我的专题 9.简单顶部的我的上传
	 * @param playlistId 播放列表id
	 * @param playlistName 传一个名称显示，不传则不显示。
	 */
	public static void startActivity(Activity context,MyStoryListType typeId,String playlistId,String playlistName) {
		// FLAG_ACTIVITY_CLEAR_TOP means that if a MyStoryActivity is already in the task, the
		// activities above it are closed; playlistName becomes the title only when it is
		// non-empty.
		Intent intent = new Intent();
		intent.setClass(context, MyStoryActivity.class);
		intent.putExtra("typeId", typeId.value());
		intent.putExtra("playlistId", playlistId);
		intent.putExtra("typeName", playlistName);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}


	/**
	 *
	 * @param context
	 * @param typeId 1.我的发布 2.我的收藏 3.我的下载 4.最近播放列表 5.我的自定义列表 6.我的审核 7.我的付费文件 8.我的专题 9.简单顶部的我的上传
	 * @param playlistId 播放列表id
	 * @param playlistName 传一个名称显示，不传则不显示。
	 * @param isPlayTag 以"isPlayTag"传入Intent
	 */
	public static void startActivity(Activity context,MyStoryListType typeId,String playlistId,String playlistName,boolean isPlayTag) {
		// Builds the same Intent as the four-argument starter and also stores isPlayTag under the
		// key "isPlayTag".
		Intent intent = new Intent();
		intent.setClass(context, MyStoryActivity.class);
		intent.putExtra("typeId", typeId.value());
		intent.putExtra("playlistId", playlistId);
		intent.putExtra("typeName", playlistName);
		intent.putExtra("isPlayTag",isPlayTag);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
