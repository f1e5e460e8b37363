/*
 * Switches between two pages whose views and tab labels share an index in mPages and mTabs, and
 * keeps the conversations view and the tab badges current. onResume re-reads the conversations and
 * installs a receiver that updates a row and the unread badge. The contact component's messages
 * arrive through an observer that is added in onCreate and removed in onDestroy. Other screens
 * call the public badge and reload methods.
 */
package com.jh.ccp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jh.ccp.bean.MicroShareDTO;
import com.jh.ccp.contact.view.NPCMessageViewNew;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.message.CCPMessageLisener;
import com.jh.contact.service.MessageControler;
import com.jh.publicContactinterface.callback.MessageObserver;
import com.jh.publicContactinterface.model.MessageBody;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * The chat platform's home: the conversations tab (with the unread total) and the explore tab
 * (with its new-notice mark); "home_tab_index" picks the tab.
 */
public class HomePagerActivity extends BaseActivity implements View.OnClickListener, MessageObserver {
	/**
	 * The tab constants are also the positions in mPages and mTabs.
	 */
	public static final int TAB_MESSAGE = 0;
	public static final int TAB_EXPLORE = 1;

	private View[] mPages;
	private TextView[] mTabs;
	private TextView mTotalCount;
	private TextView mShareTag;

	/**
	 * Opens the home on the tab (a screen already open is brought back to it).
	 */
	public static void startHomePageActivityFilter(Context context, int index, boolean isCallBack) {
		Intent intent = new Intent(context, HomePagerActivity.class);
		intent.putExtra("home_tab_index", index);
		intent.putExtra("isCallBack", isCallBack);
		// CLEAR_TOP with SINGLE_TOP delivers the intent to an existing home screen through
		// onNewIntent; NEW_TASK is required when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_pager);
		mPages = new View[] { findViewById(R.id.home_page_message), findViewById(R.id.home_page_explore) };
		mTabs = new TextView[] { (TextView) findViewById(R.id.home_tab_message),
				(TextView) findViewById(R.id.home_tab_explore) };
		mTotalCount = (TextView) findViewById(R.id.home_total_count);
		mShareTag = (TextView) findViewById(R.id.home_share_tag);
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}
		// A missing extra opens the conversations tab.
		setTabSelected(getIntent().getIntExtra("home_tab_index", TAB_MESSAGE));
		// The contact component's messages (the visitors' among them) fold into the assistant's row.
		MessageControler.getInstance().addObserver(this);
		// An org member's colleagues and departments, for the contact cards and the department pickers.
		if (com.jh.chatPlatformInterface.constants.ChatPlatformConstants.isOrgUser) {
			com.jh.ccp.CCPAppinit.getInstance(this).loadUserInfoList(this);
		}
	}

	/**
	 * The conversations are read again each time the home is shown; a message that arrives while
	 * it is shown updates its row and the unread total.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		final NPCMessageViewNew sessions = (NPCMessageViewNew) findViewById(R.id.home_message_view);
		sessions.notifyMessageView();
		sessions.onNetRemind();
		// Each resume replaces the receiver; its onMessage updates that chat's row and passes the
		// returned total to the badge, and the other push kinds are ignored here.
		CCPMessageHandler.getInstance().setOnMessageReceiver(new CCPMessageLisener.OnMessageReceiver() {
			public void onMessage(String chatid) {
				setTotalCount(sessions.onMessage(chatid));
			}

			public void onEBCUser(String type, List<String> users) {
			}

			public void onModifUser(String user) {
			}

			public void onShare(MicroShareDTO shareDTO) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		MessageControler.getInstance().removeObserver(this);
		super.onDestroy();
	}

	public boolean onMessage(List<MessageBody> messages) {
		((NPCMessageViewNew) findViewById(R.id.home_message_view)).refreshSessionList(messages);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new extras.
		setIntent(intent);
		setTabSelected(intent.getIntExtra("home_tab_index", TAB_MESSAGE));
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than the explore tab selects the conversations tab.
		setTabSelected(v == mTabs[TAB_EXPLORE] ? TAB_EXPLORE : TAB_MESSAGE);
	}

	public void setTabSelected(int index) {
		// Any index other than TAB_EXPLORE falls back to conversations; 5, for example, shows the
		// conversations page.
		if (index != TAB_EXPLORE) {
			index = TAB_MESSAGE;
		}
		for (int i = 0; i < mPages.length; i++) {
			mPages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
			mTabs[i].setSelected(i == index);
		}
	}

	/**
	 * Reads the conversations again.
	 */
	public void reLoadSummarys() {
		// Posted to the UI thread so any thread may call it; it also switches to the conversations
		// tab.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTabSelected(TAB_MESSAGE);
				((NPCMessageViewNew) findViewById(R.id.home_message_view)).notifyMessageView();
			}
		});
	}

	/**
	 * Shows the number of unread messages on the conversations tab.
	 */
	public void setTotalCount(final int totalCount) {
		// Posted to the UI thread for callers off it; 0 hides the badge, 42 shows 42, 150 shows
		// 99+.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTotalCount.setVisibility(totalCount > 0 ? View.VISIBLE : View.GONE);
				mTotalCount.setText(totalCount > 99 ? "99+" : String.valueOf(totalCount));
			}
		});
	}

	/**
	 * Shows the number of new notices on the explore tab.
	 */
	public void setShareTag(int count) {
		// Touches the view directly, unlike setTotalCount, so it must run on the UI thread; 100
		// shows 99+.
		mShareTag.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		mShareTag.setText(count > 99 ? "99+" : String.valueOf(count));
	}

	/**
	 * Marks the explore tab as having something new.
	 */
	public void setShateTag() {
		// Visible with empty text: a plain mark rather than a number.
		mShareTag.setVisibility(View.VISIBLE);
		mShareTag.setText("");
	}

	public void cancelShareTag() {
		// Hides the mark set by either setShareTag or setShateTag.
		mShareTag.setVisibility(View.GONE);
	}
}
