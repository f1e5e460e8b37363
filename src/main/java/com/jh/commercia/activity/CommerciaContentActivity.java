/*
 * Loads the given url in a WebView under a title bar. The bar's save button becomes a call button
 * that hands the number to DialogUtils.callDialog, and it is hidden when the number is null or
 * empty.
 */
package com.jh.commercia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jh.commercia.bean.ReturnNewsDTO;
import com.jh.commercia.utils.DialogUtils;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * A page that a news item links to, such as a shop's introduction, with a button that calls the
 * shop when it has a phone number.
 */
public class CommerciaContentActivity extends BaseActivity {

	public static void startNewsContentActivity(Context context, List<ReturnNewsDTO> news, int position,
			String title, String fromWhere, int requestCode, String url, String phone) {
		Intent intent = new Intent(context, CommerciaContentActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("phone", phone);
		// From an activity, the page is started for a result with requestCode. From any other
		// context Android requires NEW_TASK, and the request code goes unused.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commercial);
		// Declared final so the click listener below can use it.
		final String phone = getIntent().getStringExtra("phone");
		((TextView) findViewById(R.id.include_nav_textview_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.include_nav_save_button_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without setResult, so a caller waiting for a result gets RESULT_CANCELED.
				finish();
			}
		});
		Button call = (Button) findViewById(R.id.include_nav_save_button_save);
		if (TextUtils.isEmpty(phone)) {
			call.setVisibility(View.GONE);
		} else {
			call.setText(R.string.news_call);
			call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.callDialog(CommerciaContentActivity.this, phone);
				}
			});
		}
		WebView web = (WebView) findViewById(R.id.webview_commercia);
		// Without a WebViewClient, links would leave this page for an outside browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
