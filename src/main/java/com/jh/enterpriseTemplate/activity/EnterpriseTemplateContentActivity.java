/*
 * Shows one fragment chosen from a SideiItemDto that arrives in the launching intent under the key
 * "fragment". onCreate inflates the frame and wires the back button. If the extra is present, it
 * asks ImplerControl for the IShowFragment implementation named by the item's component, obtains a
 * fragment from it, swaps that fragment into content_frame and sets the title. The current
 * fragment is kept in a static field, so every instance of this activity shares it, and it is
 * passed to the next getFragment call as the previous fragment.
 */
package com.jh.enterpriseTemplate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.component.getImpl.ImplerControl;
import com.jh.fragment.JHFragmentActivity;
import com.jh.templateinterface.interfaces.BaseFragment_;
import com.jh.templateinterface.interfaces.IActivityLayout;
import com.jh.templateinterface.interfaces.IShowFragment;
import com.jh.templateinterface.model.SideiItemDto;
import com.pelmedor.commonlib.R;

public class EnterpriseTemplateContentActivity extends JHFragmentActivity implements View.OnClickListener, IActivityLayout{
	private LinearLayout activityView;
	private TextView title;
	private Button btnBack;
	public static BaseFragment_ baseFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprise_template_content_frame);
		// initView must run after setContentView because it looks up views in that layout; without
		// it the title and back button would be null.
		initView();
		SideiItemDto mSideiItemDto = (SideiItemDto) getIntent().getSerializableExtra("fragment");
		if(mSideiItemDto != null) switchRightFragment(mSideiItemDto);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * If no IShowFragment implementation is found for the component name, nothing changes: the
	 * fragment and the title both stay as they were.
	 */
	public void switchRightFragment(SideiItemDto itemDto) {
		IShowFragment fragment = (IShowFragment)ImplerControl.getInstance().getImpl(itemDto.getComponentName(), "IShowFragment", null);
		if (fragment != null) {
			BaseFragment_  showFrag = fragment.getFragment(itemDto, baseFragment);
			SwitchingNavigation(showFrag);
			setTitle(itemDto.getPartName());
		}
	}
	
	private void initView() {
		activityView = (LinearLayout) this.findViewById(R.id.activityView);
		title = (TextView) this.findViewById(R.id.defaultpapertitle);
		btnBack = (Button)this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		}
	}
	
	public void setTitle(String text){		
		title.setText(text);
	}
	
	/**
	 * fragmentExit is called on the outgoing fragment before the replace, and the ImageLoader's
	 * pending work is cleared before the new fragment is recorded. If any step throws, the error
	 * is logged only when it has a message, and baseFragment keeps its old value.
	 */
	public void SwitchingNavigation(BaseFragment_ fragment) {
		try {
			if (baseFragment != null) {
				baseFragment.fragmentExit();
			}
			getSupportFragmentManager().beginTransaction().remove(baseFragment);

			ImageLoader.getInstance(this).clearTmpImageView(this);
			ImageLoader.getInstance(this).clearLoad();
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			baseFragment = fragment;
		} catch (Exception e) {
			if(e.getMessage() != null){
				Log.e("EnterpriseTemplateContentActivity", e.getMessage());
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void addActivityView(View view) {
		activityView.addView(view);
	}
	
}
