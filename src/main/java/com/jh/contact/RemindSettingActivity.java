/*
 * Shows one switch bound to AdvertiseSetting's receive flag for the current user and for the
 * square named in the intent.
 */
package com.jh.contact;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.util.AdvertiseSetting;

/**
 * Do-not-disturb of a square or group (extra squareId): while it is on, the square's messages are
 * not received.
 */
public class RemindSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("消息免打扰");
		final String squareId = getIntent().getStringExtra("squareId");
		final String userId = ContextDTO.getCurrentUserId();
		Switch quiet = new Switch(this);
		quiet.setText("消息免打扰");
		// The switch shows the inverse of the flag. It is set before the listener is attached, so
		// this first setChecked writes nothing.
		quiet.setChecked(!AdvertiseSetting.getInstance().isReceiveSquareMsg(userId, squareId));
		quiet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Every toggle is stored at once: checked true stores receive false.
				AdvertiseSetting.getInstance().setReceiveSquareMsg(userId, squareId, !checked);
			}
		});
		setContentView(quiet);
	}
}
