/*
 * Shows a screen where the user chooses who can see a notice: everyone, nobody else, or a set of
 * ticked groups. The groups come from VisualGroupDao and are shown through VisualRangeAdapter,
 * which is given the same groups and cacheCheckBox lists that the activity edits before each
 * notifyDataSetChanged call. Ticked rows are kept as list positions stored as strings, and setData
 * remaps them by group id whenever the list is reloaded. The radio buttons and the ticked rows
 * exclude each other: checking a radio clears the ticks, and ticking a row clears the radio.
 * finish always returns the choice to the caller under the "public" and "group" extras.
 */
package com.jh.ccp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.adapter.VisualRangeAdapter;
import com.jh.ccp.bean.VisualRangeGroup;
import com.jh.ccp.dao.VisualGroupDao;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

public class VisualRangeActivity extends BaseActivity {
    
        private RadioGroup mRadioGroup;
        private RadioButton mRadioPublic, mRadioPrivate;
        private View mSetGroup, mLlVisualGroup;   
        private ListView mListView;
        private VisualRangeAdapter adapter;
        
        private ArrayList<VisualRangeGroup> groups = new ArrayList<VisualRangeGroup>();
        /**
         * Positions of ticked rows in groups, held as decimal strings such as "0" or "3"; an empty
         * list means no group is chosen.
         */
        private ArrayList<String> cacheCheckBox = new ArrayList<String>();   
    	/**
    	 * Changed only by the radio listener; finish uses it only when no row is ticked, returning
    	 * 1 for true and 2 for false.
    	 */
    	private boolean isPublic = false;
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            setContentView(R.layout.activity_notice_visual_range);
            
            mActionBar.setTitle(getString(R.string.str_visual_range));
            // initView must run first, because initData and setData use the views and the adapter
            // that it creates.
            initView();
            initData();
        }
        
        private void initData() {
        	
        	// Loads groups before the extras are read, so the incoming group ids can be matched to
        	// list positions.
        	setData();
        	
        	Bundle bundle = this.getIntent().getExtras();
        	
        	int value = -1;
        	
        	if(bundle != null) {
        		
        		// Bundle.getInt returns 0 when "type" is absent, so a bundle without it selects
        		// public.
        		value = bundle.getInt("type");
        		
            	if(value == 0) {
            		mRadioGroup.check(mRadioPublic.getId());
            	} else if(value == 1) {
            		mRadioGroup.check(mRadioPrivate.getId());
            	} else if(value == 2) {
            		ArrayList<VisualRangeGroup> selectGroup = (ArrayList<VisualRangeGroup>) bundle.getSerializable("group");
            		if(selectGroup != null && selectGroup.size() > 0) {
            			// clearCheck reports id -1 to the radio listener, which matches neither
            			// button, so the ticks added below are not cleared.
            			mRadioGroup.clearCheck();
            			for(VisualRangeGroup g : selectGroup) {
            				String id = g.getId();
            				for(VisualRangeGroup group : groups) {
        						if(id.equals(group.getId())) {
        							// Stores the row position of the matching group; for example,
        							// a passed id equal to the id of groups' third entry adds "2".
        							cacheCheckBox.add(String.valueOf(groups.lastIndexOf(group)));
        						}
        					}
            			}
            			adapter.notifyDataSetChanged();
            		}
            	}
        	} 
        }

		@Override
		protected void onResume() {
			
			// Reloads groups after returning from the group editor. Saved positions are
			// remapped by group id.
			setData();
			
			super.onResume();
		}

		private void setData() {
			
			// When the DAO returns null, groups and the ticks are left as they were and only the
			// view is refreshed.
			List<VisualRangeGroup> user = VisualGroupDao.getInstance(mContext).getNoticeVisualGroup();
        	if(user != null) {
        		// Ids are read from the old list before it is replaced. For example, ticks "0" and
        		// "2" over [A,B,C] give ids A and C; a reload to [C,B] leaves cacheCheckBox as
        		// ["0"].
        		ArrayList<String> checkedIds = new ArrayList<String>();
        		for (String p : cacheCheckBox) {
        			int i = Integer.parseInt(p);
        			if (i >= 0 && i < groups.size()) {
        				checkedIds.add(groups.get(i).getId());
        			}
        		}
        		groups.clear();
        		groups.addAll(user);
        		cacheCheckBox.clear();
        		for (int i = 0; i < groups.size(); i++) {
        			if (checkedIds.contains(groups.get(i).getId())) {
        				cacheCheckBox.add(String.valueOf(i));
        			}
        		}
        		if (!checkedIds.isEmpty() && cacheCheckBox.isEmpty()) {
        			// All ticked groups are gone, so fall back to public.
        			mRadioPublic.setChecked(true);
        		}
        	}
        	adapter.notifyDataSetChanged();
			// Hides the group section entirely when there are no groups to choose from.
			if(groups.size() > 0) {
				mLlVisualGroup.setVisibility(View.VISIBLE);
			} else {
				mLlVisualGroup.setVisibility(View.GONE);
			}
			
		}
        
        private void initView() {
            mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
            mRadioPublic = (RadioButton)findViewById(R.id.rb_public);
            mRadioPrivate = (RadioButton)findViewById(R.id.rb_private); 
            mSetGroup = findViewById(R.id.tv_set_group);
            mSetGroup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// On return from this screen, onResume runs setData, so any groups edited
					// there are picked up.
					Intent intent = new Intent(mContext, VisualGroupActivity.class);    				 
					startActivity(intent);
				}
			});
            mLlVisualGroup = findViewById(R.id.ll_visual_group);
            mListView = (ListView)findViewById(R.id.lv_group);
            mRadioGroup.setOnCheckedChangeListener(mRadiolistener);
           
            adapter = new VisualRangeAdapter(groups, cacheCheckBox, VisualRangeActivity.this);
            mListView.setAdapter(adapter);
            
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Unchecks both radios first; the listener gets -1 and leaves cacheCheckBox
					// alone, so the toggle below is not wiped.
					mRadioGroup.clearCheck();
					
					// Tapping a ticked row unticks it; unticking the last one checks public, which
					// also sets isPublic to true.
					if(cacheCheckBox.contains(String.valueOf(position)) ) {
						cacheCheckBox.remove(String.valueOf(position));
						if(cacheCheckBox.size() == 0) {
							mRadioPublic.setChecked(true);
						}
					} else {
						cacheCheckBox.add(String.valueOf(position));
					}
					
					adapter.notifyDataSetChanged();
				}
            });
            mListView.setFocusable(false);
            
            // The listener is already attached, so this default choice also sets isPublic to true
            // and clears any ticks.
            mRadioPublic.setChecked(true);
        }   

        private RadioGroup.OnCheckedChangeListener mRadiolistener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	
            	// Only a real radio id clears the ticks; the -1 sent by clearCheck falls through
            	// and only refreshes the list.
            	if(checkedId == mRadioPublic.getId()) {
            		isPublic = true;
                	cacheCheckBox.clear();
            	} else if(checkedId == mRadioPrivate.getId()){
            		isPublic = false;
                	cacheCheckBox.clear();
            	}
            		
				adapter.notifyDataSetChanged();
            }
        };       
        
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Leaving through the home button goes through the overridden finish, so the
                    // choice is still returned.
                    finish();
                    break;

                default:
                    break;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * The result is built here and not in the callers, so every path that closes the activity
         * through finish reports the selection.
         */
        @Override
        public void finish() {
            Intent intent = new Intent();
            // Ticked groups take priority over the radio state. For example, ticks ["1"] over
            // [A,B] return public=0 and group=[B].
            if (cacheCheckBox.size() > 0) {
				intent.putExtra("public", 0);
				ArrayList<VisualRangeGroup> selectGroup = new ArrayList<VisualRangeGroup>();
				for (String dataPosition : cacheCheckBox) {
					int position = Integer.parseInt(dataPosition);
					// Positions that no longer fit the current list are skipped rather than
					// returned.
					if(position >= 0 && position < groups.size()) {
							selectGroup.add(groups.get(position));
					}
				}
				intent.putExtra("group", selectGroup);
				
			}else {
				intent.putExtra("public", isPublic ? 1 : 2);
				
			}
            setResult(RESULT_OK, intent);
            super.finish();
        }
}
