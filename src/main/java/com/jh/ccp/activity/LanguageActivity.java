/*
 * Shows three radio choices and saves the checked one's index for the current user through
 * StoreUtils, closing as soon as a choice is made.
 */
package com.jh.ccp.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.StoreUtils;
import com.pelmedor.commonlib.R;

/**
 * The language of the platform's screens, kept for the user as "which" (0 the system's, 1 Chinese,
 * 2 English); each screen applies it when it opens (BaseActivity).
 */
public class LanguageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * A choice's position here is the stored value, in the order 0, 1, 2.
	 */
	private static final int[] CHOICES = { R.id.rb_language_system, R.id.rb_language_zh, R.id.rb_language_en };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		RadioGroup group = (RadioGroup) findViewById(R.id.rg_language);
		int which = StoreUtils.getInstance().getButtonState(this, OrgUserInfoDTO.getInstance().getUserId());
		// A stored value past the last choice, such as 3, checks the system choice.
		group.check(CHOICES[which < CHOICES.length ? which : 0]);
		// The listener is set after the first check, so restoring the saved choice neither saves
		// it again nor closes the screen.
		group.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int which = 0; which < CHOICES.length; which++) {
			if (CHOICES[which] == checkedId) {
				StoreUtils.getInstance().saveStateButton(this, OrgUserInfoDTO.getInstance().getUserId(), which);
			}
		}
		finish();
	}
}
