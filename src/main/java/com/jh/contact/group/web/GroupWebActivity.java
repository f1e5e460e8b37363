/*
 * Shows a page in a full-screen WebView under a title chosen by the caller. startGroupWebActivity
 * packs the title, url and group id as extras, and onCreate reads back the title and url.
 */
package com.jh.contact.group.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jh.contact.ccp.activity.BaseActivity;

/**
 * The groups' web pages (the user's groups, a group's detail), in the app.
 */
public class GroupWebActivity extends BaseActivity {

	public static void startGroupWebActivity(Context context, String title, String url, String groupId) {
		Intent intent = new Intent(context, GroupWebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("groupId", groupId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		WebView web = new WebView(this);
		// Without a WebViewClient, links would open in an outside browser; the default client
		// keeps navigation inside this view.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
		setContentView(web);
	}
}
