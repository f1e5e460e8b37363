/*
 * Shows a news item's comments in an expandable list and posts new ones. Each load refills the
 * shared comment list in place and refreshes the adapter, and a successful post empties the field
 * and reloads. Both back paths return the list and its count with COMMERCIARESULT.
 */
package com.jh.commercia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.commercia.adapter.CommentAndReplyListDetailAdapter;
import com.jh.commercia.bean.ReturnCommentDTO;
import com.jh.commercia.bean.ReturnNewsDTO;
import com.jh.commercia.utils.HttpRequestUtil;
import com.jh.exception.JHException;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;

/**
 * The comments of a news item, where the reader adds one; going back hands the comments and their
 * count to the news item's page.
 */
public class CommerciaCommentListActivity extends BaseActivity {
	private ReturnNewsDTO news;
	/**
	 * The adapter is given this same list object, which is refilled in place and never replaced.
	 */
	private final ArrayList<ReturnCommentDTO> comments = new ArrayList<ReturnCommentDTO>();
	/**
	 * The comment count the server reports; it stays 0 until a load succeeds.
	 */
	private int count;
	private CommentAndReplyListDetailAdapter adapter;
	private EditText content;

	public static void startActivityWithNameForResult(Activity activity, ReturnNewsDTO news, int requestCode) {
		Intent intent = new Intent(activity, CommerciaCommentListActivity.class);
		// This key must match the one onCreate reads.
		intent.putExtra("ReturnNewsDTO", news);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_comment_list);
		news = (ReturnNewsDTO) getIntent().getSerializableExtra("ReturnNewsDTO");
		((TextView) findViewById(R.id.include_nav_textview_title)).setText(R.string.news_comment);
		findViewById(R.id.include_nav_save_button_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed, so this button also returns the comments.
				onBackPressed();
			}
		});
		Button send = (Button) findViewById(R.id.include_nav_save_button_save);
		send.setText(R.string.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		content = (EditText) findViewById(R.id.comment_content);
		ExpandableListView list = (ExpandableListView) findViewById(R.id.comment_list);
		adapter = new CommentAndReplyListDetailAdapter(this, comments, news.getNewsId(), list, 1);
		list.setAdapter(adapter);
		loadComments();
	}

	private void loadComments() {
		news.queryMoreNewsCommentList(this, new Runnable() {
			@Override
			public void run() {
				// The callback reads the result stored on the news object; when that load failed,
				// the comments shown stay as they were.
				if (news.getReturnCommentsDTO().isResult()) {
					comments.clear();
					comments.addAll(news.getReturnCommentsDTO().getNewsInfoDTOs());
					count = news.getReturnCommentsDTO().getCommentCount();
					adapter.notifyListInfo(comments);
				}
			}
		}, true, true);
	}

	private void send() {
		// The text is trimmed, so a comment of only spaces counts as empty and is not sent.
		final String text = content.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			showToast(getString(R.string.news_comment_empty));
			return;
		}
		excuteTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				HttpRequestUtil.addNewsComment(news.getNewsId(), text);
			}

			@Override
			public void success() {
				// Reloads the whole list so that the new comment and the count come from the
				// server.
				content.setText("");
				loadComments();
			}

			@Override
			public void fail(String errorMessage) {
				// On failure the text stays in the field, so it can be sent again.
				showToast(getString(R.string.send_falied));
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("commentlist", comments);
		data.putExtra("count", count);
		// The result code is COMMERCIARESULT, not RESULT_OK, so the caller must test for it; the
		// default back handling is not called, only finish.
		setResult(CommerciaActivity.COMMERCIARESULT, data);
		finish();
	}
}
