/*
 * Builds its view in code: one padded TextView inside a ScrollView, so long text scrolls, with web
 * addresses turned into links and emoji codes drawn through EmojiUtil.
 */
package com.jh.ccp.activity;

import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jh.ccp.utils.EmojiUtil;
import com.pelmedor.commonlib.R;

/**
 * The whole text of a notice (extra "content") whose links can be followed.
 */
public class NoticeTextLinkActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(R.string.str_details);
		TextView text = new TextView(this);
		text.setPadding(20, 20, 20, 20);
		// The mask is set before setText because links are found when the text is set.
		text.setAutoLinkMask(Linkify.WEB_URLS);
		text.setText(EmojiUtil.getInstace().getEmoji(this, getIntent().getStringExtra("content")));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
