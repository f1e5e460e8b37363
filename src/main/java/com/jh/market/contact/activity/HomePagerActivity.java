package com.jh.market.contact.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.chatPlatformInterface.constants.ChatPlatformConstants;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dialog.ProgressDialog;
import com.jh.component.Components;
import com.jh.contact.adapter.HomePagerAdapter;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.group.callback.IGroupNoticeNotify;
import com.jh.contact.group.message.GroupMessageHandler;
import com.jh.contact.group.message.GroupMessageObserver;
import com.jh.contact.group.model.GroupNoticeMessage;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.AdvertiseMessageHandler;
import com.jh.contact.service.MessageControler;
import com.jh.contact.task.GetSceneTask;
import com.jh.contact.task.GetUserStatusTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.ContactActivityManager;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.callback.PrecisionMessageHandler;
import com.jh.market.contact.view.VisitorContactView;
import com.jh.market.contact.view.VisitorMessageView;
import com.jh.net.NetStatus;
import com.jh.publicContactinterface.callback.MessageObserver;
import com.jh.publicContactinterface.model.MessageBody;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HomePagerActivity extends BaseActivity implements View.OnClickListener,
		AdvertiseMessageHandler, MessageObserver,IGroupNoticeNotify{
	/**
	 * One shared AdvertiseSetting instance holds the per-user new-message flag that onResume,
	 * onMessage and hasMessage all clear.
	 */
	private static final AdvertiseSetting setting = AdvertiseSetting.getInstance();
	private ViewPager mPager;
	private List<View> listViews;
	private ImageView ivCursor;
	private int currentIndex = 0;
	private RelativeLayout rlMessage;
	private RelativeLayout rlContact;
	private TextView tvMessage;
	private TextView tvContact;
	private ActionBar mActionBar;
	private static float unitWidth;
	private static int tabNum = 2;
	private Menu mMenu;
	private boolean loadContact = false;
	private ConcurrenceExcutor mExcutor = new ConcurrenceExcutor(10);
	private boolean booleanExtra;
	private String stringExtra;
	private ProgressDialog mProgressDialog;
	private TextView tvTotal;
	private TextView tvRemindNum;
	private TextView tvRemind;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// long overload of the action bar library
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		ContactActivityManager.addActivity(this);
		setContentView(R.layout.cc_activity_home_pager);
		// The spinner starts hidden and is shown only while a contact refresh runs, from
		// onOptionsItemSelected until setRefreshMenuVisible.
		setSupportProgressBarIndeterminateVisibility(false);
		// Each of these registrations is undone in onDestroy, so a destroyed activity stops
		// receiving message callbacks.
		MessageControler.getInstance().addObserver(this);
		MessageManager.getInstance().addHandler(this);
		SquareMessageHandler.getInstance().addObserver(this);
		GroupMessageHandler.getInstance().addObserver(this);
		PrecisionMessageHandler.getInstance().addObserver(this);
		GroupMessageObserver.getInstance().addObserver(this);
		registerConnctionReceiver();
		initActionBar();
		booleanExtra = getIntent().getBooleanExtra("setTheme", false);
		stringExtra = getIntent().getStringExtra("title");
		// Tab views and the progress dialog are set up before the pager, because the page listener
		// and setCursor use the tab TextViews and the cursor image.
		initTabView();
		initViewPager();
		// This runs after initViewPager because both read booleanExtra. When it is true only one
		// page exists and the tab switcher is hidden.
		setTheme(booleanExtra);
		// tabNum is static, so it is reset here from the page count of this instance before
		// setCursorWidth divides the window width by it.
		tabNum = listViews.size();
		setCursorWidth();
		if (!Components
				.hasComponent(ChatPlatformConstants.ChatPlatform_COMPONENT_NAME)) {
			findViewById(R.id.contact).setVisibility(View.GONE);
			findViewById(R.id.netnotdate).setVisibility(View.VISIBLE);
		}
	}

	private void initActionBar() {
		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setLogo(android.R.color.transparent);
			mActionBar.setIcon(android.R.color.transparent);
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setTitle(getString(R.string.app_name));
		}
	}

	private void setTheme(boolean setTheme) {
		if (setTheme) {
			String title = stringExtra;
			if (mActionBar != null) {
				mActionBar.setTitle(title);
			}

			findViewById(R.id.switch_layout).setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);
		}
	}

	/**
	 * The contact page is added only when the "setTheme" extra is false, so the list size tells
	 * whether index 1 may be cast to VisitorContactView.
	 */
	private boolean hasVisitorContactView() {
		return listViews.size() > 1;
	}

	private void registerConnctionReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Integer.MAX_VALUE asks for the highest priority this filter can take among receivers of
		// the same broadcast.
		mFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mReceiver, mFilter);
	}

	/**
	 * Page 0 is always a VisitorMessageView, so this receiver can cast index 0 on every
	 * connectivity change without checking the page count.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				VisitorMessageView view = (VisitorMessageView) listViews.get(0);
				view.onNetRemind();

			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent, so the "home_tab_index" extra of a
		// relaunch selects the page. A missing extra selects page 0.
		setIntent(intent);
		int index = getIntent().getIntExtra("home_tab_index", 0);
		setHomePagerIndex(index);
	}

	public void setHomePagerIndex(int index) {
		if (mPager != null) {
			mPager.setCurrentItem(index);
		}
	}

	@Override
	protected void onResume() {
		// The contact page reloads its square list from cache on every resume, only when that page
		// exists.
		if (hasVisitorContactView()) {
			VisitorContactView contactView = (VisitorContactView) listViews.get(1);
			contactView.getSquareListFromCache();
		}
		NotificationUtilAdviews.getInstance().cancelNotification();
		// The user is now looking at the home screen, so the stored new-message flag for the
		// current user is cleared along with the notification.
		setting.setHasNewMessage(ContextDTO.getCurrentUserId(), false);
		showNotReadCount();
		super.onResume();
	}

	/**
	 * The unread messages that the contact component received and stored, on the message tab.
	 */
	private void showNotReadCount() {
		setTotalCount(NewlyContactsHelper.getInstance().queryNotReadCount(ContextDTO.getCurrentUserId()));
	}

	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		listViews.add(new VisitorMessageView(this));
		if (!booleanExtra) {
			VisitorContactView contactView = new VisitorContactView(this);
			contactView.setHomeMenu(new VisitorContactView.HomeSetMenu() {
				@Override
				public void setMenuVisible() {
					setRefreshMenuVisible();
				}
			});
			listViews.add(contactView);
		}
		mPager.setAdapter(new HomePagerAdapter(listViews));
		mPager.setOnPageChangeListener(new HomeOnPageChangeListener());
		// Scenes and user status are fetched only when the network is up. GetUserStatusTask goes
		// through the executor, which was created with a limit of 10.
		if (NetStatus.hasNet(mContext)) {
			GetSceneTask.getScenes();
			mExcutor.appendTask(new GetUserStatusTask());
		}
	}

	private void initTabView() {
		rlMessage = (RelativeLayout) findViewById(R.id.rl_message);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvMessage.setSelected(true);
		rlContact = (RelativeLayout) findViewById(R.id.rl_contact);
		tvContact = (TextView) findViewById(R.id.tv_contact);
		tvTotal = (TextView) findViewById(R.id.tv_total);
		tvRemind = (TextView) findViewById(R.id.tv_remind);
		tvRemindNum = (TextView) findViewById(R.id.tv_remind_num);
		initProgressDialog();
		rlMessage.setOnClickListener(this);
		rlContact.setOnClickListener(this);
		ivCursor = (ImageView) findViewById(R.id.cursor);
	}

	public class HomeOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// The refresh item is hidden on every page change and shown again only on page 1.
			// While a contact load runs (loadContact true), it stays as it is.
			if(!loadContact && mMenu != null){
				mMenu.findItem(R.id.menu_refresh).setVisible(false);
			}
			if (position == 0) {
				VisitorMessageView view = (VisitorMessageView) listViews.get(0);
				view.notifyListView();

			} else if (position == 1) {
				if(!loadContact && mMenu != null){
					mMenu.findItem(R.id.menu_refresh).setVisible(true);
				}
				VisitorContactView contactView = (VisitorContactView) listViews.get(1);
				contactView.showNoContact(true);
			}
			setCursor(position);
		}

		@Override
		@SuppressLint("NewApi")
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onClick(View v) {
		if (rlMessage == v) {
			mPager.setCurrentItem(0);
		} else if (rlContact == v) {
			mPager.setCurrentItem(1);
		}
	}

	/**
	 * This is called back by the contact view when its load ends. It clears the loading state and
	 * shows refresh again only if page 1 is still on screen.
	 */
	private void setRefreshMenuVisible(){
		loadContact = false;
		setSupportProgressBarIndeterminateVisibility(false);
		if(mPager.getCurrentItem() == 1){
			mMenu.findItem(R.id.menu_refresh).setVisible(true);
		}
	}

	public void setTabSelected(int i) {
		if (i == 0) {
			tvMessage.setSelected(true);
			tvContact.setSelected(false);
		} else {
			tvMessage.setSelected(false);
			tvContact.setSelected(true);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		MessageControler.getInstance().removeObserver(this);
		MessageManager.getInstance().removeHandler(this);
		SquareMessageHandler.getInstance().removeObserver(this);
		GroupMessageHandler.getInstance().removeObserver(this);
		PrecisionMessageHandler.getInstance().removeObserver(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.cc_menu_refresh, menu);
		mMenu = menu;
		// The 10 ms post lets the hide happen after the menu is fully built, so refresh starts
		// hidden until page 1 is selected.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mMenu.findItem(R.id.menu_refresh).setVisible(false);
			}
		}, 10);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.menu_refresh) {
			if (hasVisitorContactView()) {
				VisitorContactView contactView = (VisitorContactView) listViews.get(1);
				setSupportProgressBarIndeterminateVisibility(true);
				// Refresh is hidden and loadContact is set, so page changes do not bring the item
				// back until setRefreshMenuVisible runs.
				mMenu.findItem(R.id.menu_refresh).setVisible(false);
				loadContact = true;
				contactView.loadingData();
			}
		}else if (android.R.id.home == itemId) {
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(2) returns the task list with the current task first. When this activity
		// is the only one in that task, backing out would leave no screen, so the configured home
		// class is started instead.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(2);
		if (runningTaskInfos == null || runningTaskInfos.isEmpty() || runningTaskInfos.get(0).numActivities <= 1) {
			String userAppClass = setting.getHomePaper();
			if (!TextUtils.isEmpty(userAppClass)) {
				try {
					// The home class comes from AdvertiseSetting as a class name. If that name
					// cannot be loaded, the activity only finishes.
					Class<?> forName = Class.forName(userAppClass);
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(this, forName);
					startActivity(intent);
				} catch (ClassNotFoundException e) {
				}

			}
		}
		// finish runs on every path, whether or not a home activity was started.
		finish();
	}

	public void setShareTag(int count) {
		if (count == 0) {
			tvRemindNum.setVisibility(View.GONE);
		} else {
			tvRemindNum.setVisibility(View.VISIBLE);
			tvRemind.setVisibility(View.GONE);
			// Counts above 99 are capped and shown as "99". For example, 150 shows "99" and 7
			// shows "7".
			tvRemindNum.setText(count > 99 ? "99" : "" + count);
		}
	}

	public void cancelShareTag() {
		tvRemind.setVisibility(View.GONE);
	}
	
	public void setShateTag() {
		tvRemind.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * This may be called off the UI thread, so the view update is posted to it. For example, 0
	 * hides the badge and 120 shows "99+".
	 */
	public void setTotalCount(final int totalCount) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvTotal.setText(totalCount > 99 ? "99+" : "" + totalCount);
				tvTotal.setVisibility(totalCount > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@SuppressLint("NewApi")
	private void setCursor(int toIndex) {
		setTabSelected(toIndex);
		TranslateAnimation animation = null;
		switch (toIndex) {
		case 0:
			if (currentIndex == toIndex) {
				// The cursor moves by whole tab widths: from index i it slides from i * unitWidth
				// to the target tab's offset. With a 1080 px window and two tabs, moving from tab
				// 1 to tab 0 slides from 540 to 0.
				animation = new TranslateAnimation(currentIndex * unitWidth, 0, 0, 0);
			} else if (currentIndex == 1) {
				animation = new TranslateAnimation(currentIndex * unitWidth, 0, 0, 0);
			} else if (currentIndex == 2) {
				animation = new TranslateAnimation(currentIndex * unitWidth, 0, 0, 0);
			}
			break;
		case 1:
			if (currentIndex == toIndex) {
				animation = new TranslateAnimation(currentIndex * unitWidth, unitWidth,
						0, 0);
			} else if (currentIndex == 0) {
				animation = new TranslateAnimation(currentIndex * unitWidth, unitWidth,
						0, 0);
			} else if (currentIndex == 2) {
				animation = new TranslateAnimation(2 * unitWidth,
						unitWidth, 0, 0);
			}
			break;
		case 2:
			if (currentIndex == toIndex) {
				animation = new TranslateAnimation(currentIndex, unitWidth * 2, 0, 0);
			} else if (currentIndex == 0) {
				animation = new TranslateAnimation(currentIndex, unitWidth * 2, 0, 0);
			} else if (currentIndex == 1) {
				animation = new TranslateAnimation(unitWidth, unitWidth * 2, 0, 0);
			}
			break;
		default:
			break;
		}
		// currentIndex is updated before the animation starts, so the next call starts from this
		// target.
		currentIndex = toIndex;
		animation.setDuration(500);
		animation.setFillEnabled(true);
		// With fill-after enabled, the cursor stays where the animation ends instead of jumping
		// back to its layout position.
		animation.setFillAfter(true);
		ivCursor.startAnimation(animation);
	}

	private void setCursorWidth() {
		if (hasVisitorContactView()) {
			// The cursor width is one tab wide. For example, 1080 px over 2 tabs gives 540 px.
			// With a single page, the cursor is hidden instead.
			int width = getWindowWidth() / tabNum;
			unitWidth = getWindowWidth() / tabNum;
			int height = (int) getResources().getDimension(R.dimen.distance_small);
			ViewGroup.LayoutParams params = ivCursor.getLayoutParams();
			params.height = height;
			params.width = width;
			ivCursor.setLayoutParams(params);
		} else {
			ivCursor.setVisibility(View.GONE);
		}

	}

	public int getWindowWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * The dialog is dismissed and the toast is shown on the UI thread, so this is safe to call
	 * from worker callbacks.
	 */
	public void showToastOnUiThread(final int resid) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.dismiss();
				showToast(resid);
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(getString(R.string.str_add_group));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	@Override
	public boolean onMessage(List<MessageBody> data) {
		// The session list is refreshed only after listViews has been built. This method always
		// returns true.
		if (listViews != null && listViews.size() > 0) {
			VisitorMessageView view = (VisitorMessageView) listViews.get(0);
			setting.setHasNewMessage(ContextDTO.getCurrentUserId(), false);
			view.refreshSessionList(data);
			showNotReadCount();
		}
		return true;

	}

	@Override
	public boolean hasMessage(final AdvertiseMessageDto dto) {
		if (dto != null) {
			setting.setHasNewMessage(ContextDTO.getCurrentUserId(), false);
			// The callback can arrive off the UI thread, so the view update is posted to it.
			// Returning false is part of the AdvertiseMessageHandler contract.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VisitorMessageView view = (VisitorMessageView) listViews.get(0);
					view.hasMessage(dto);
				}
			});
		}
		return false;
	}

	@Override
	public void groupNoticeNotify(GroupNoticeMessage message) {
		VisitorMessageView view = (VisitorMessageView) listViews.get(0);
		view.refreshSessionList(NewlyContactsHelper.getInstance().groupMessage2NewlyContactsDTO(message));
		showNotReadCount();
	}

}
