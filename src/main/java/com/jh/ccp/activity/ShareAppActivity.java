/*
 * Shows a share panel and, when the ShareView asks for content, fetches the app's share info in a
 * background task queued on ConcurrenceExcutor. The JSON reply is parsed into GetShareInfoDTO,
 * turned into a per-target content map by ShareAppContentController and handed back to the
 * ShareView, which then shares it. A progress dialog is open while the task runs, and cancelling
 * it cancels the task.
 */
package com.jh.ccp.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.chatPlatformInterface.model.CCPAppConfig;
import com.jh.common.about.service.AboutService;
import com.jh.common.about.view.ShareReq;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.share.Control.ShareAppContentController;
import com.jh.common.share.ShareView;
import com.jh.exception.JHException;
import com.jh.publicshareinterface.callback.ShareContentEvent;
import com.jh.publicshareinterface.model.GetShareInfoDTO;
import com.jh.util.GsonUtil;
import com.pelmedor.commonlib.R;

import java.util.HashMap;

public class ShareAppActivity extends BaseActivity {

	private ProgressDialog progressDialog;
	private ConcurrenceExcutor excutor;
	private TextView tvShateFriend;
	private ShareView shareView;
	/**
	 * Holds only the latest fetch task; each request replaces it, so cancelAllTask reaches only
	 * the most recent one.
	 */
	private BaseTask getShareContentTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_share));
		setContentView(R.layout.activity_share_app);
		initProgressDialog();
		initView();

	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(getString(R.string.str_share_start));
		progressDialog.setCanceledOnTouchOutside(false);
		// Fires when the user cancels the dialog and also when the task's own success or fail
		// calls cancel(), so cancelAllTask runs after a finished task too.
		progressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				cancelAllTask();

			}
		});
	}

	private void cancelAllTask() {
		if (getShareContentTask != null) {
			getShareContentTask.cancelTask();
		}
	}

	private void initView() {
		excutor = ConcurrenceExcutor.getInstance();
		tvShateFriend = (TextView) findViewById(R.id.tv_share_friend);
		shareView = (ShareView) findViewById(R.id.qrcode_shareview);
		// The app name is filled into the format string, so the invite text names this app.
		String msg = String.format(getString(R.string.str_share_to_friend_text), getString(R.string.app_name));
		tvShateFriend.setText(msg);

		shareView.setBackgroundColor(0);
		shareView.setBackgroundResource(R.drawable.papernormal_white);
		shareView.setShareTitleVisibility(View.GONE);
		shareView.setShareDownLineVisibility(View.GONE);
		shareView.setShareUpLineVisibility(View.GONE);
		shareView.setCancleButtonVisibile(false);
		shareView.setGridView(3, 10);
		// The ShareView calls back here each time it needs content, and each call starts a new
		// network fetch.
		shareView.setShareContentEvent(new ShareContentEvent() {

			@Override
			public void getShareContent() {
				getShareContentFromWeb();
			}
		});
	}

	public void getShareContentFromWeb() {

		getShareContentTask = new BaseTask() {
			String sharecontent = null;

			@Override
			public void doTask() throws JHException {
				AboutService aboutServer = new AboutService();
				ShareReq reqInfo = new ShareReq();
				reqInfo.setAppId(CCPAppConfig.getAppId());
				// The raw reply is kept as a string and parsed only in success, which runs after
				// doTask.
				sharecontent = aboutServer.getShareContent(null, reqInfo);

			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				progressDialog.cancel();
			}

			@Override
			public void success() {
				super.success();
				progressDialog.cancel();
				// An empty or null reply closes the dialog with no share and no toast.
				if (!TextUtils.isEmpty(sharecontent)) {
					GetShareInfoDTO dto = GsonUtil.parseMessage(sharecontent, GetShareInfoDTO.class);
					if (dto != null) {
						String sharContent = "";
						// Falls back to the topic when no body is given; for example, an empty
						// content with topic "Try it" shares "Try it" as the text.
						if (TextUtils.isEmpty(dto.getShareContent()))
							sharContent = dto.getShareTopic();
						else
							sharContent = dto.getShareContent();

						try {

							String webPageUrl = dto.getShareGotoUrl();
							String title = dto.getShareTopic();
							ShareAppContentController controller = new ShareAppContentController();
							// The same URL, topic, text, "shareApp" tag and source name feed both
							// this content map and setShareContentMap below.
							HashMap<Integer, String> content = controller.getShareContentForNews(
									dto.getShareGotoUrl(), dto.getShareTopic(), sharContent, "shareApp",
									dto.getShareMessSrc());
							String imageUrl = dto.getIcon();
							String message = "shareApp";
							String shareAppName = dto.getShareMessSrc();
							shareView.setShareContentMap(webPageUrl, title, content, imageUrl, message, shareAppName, 3);
							shareView.shareContentToOthers();
						} catch (Exception e) {
							// Any exception while building or starting the share shows the
							// share-failed toast.
							showToast(R.string.str_toast_share_fail);
						}
					} else {
						showToast(R.string.str_toast_share_fail);
					}
				}
			}

			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
				// The dialog opens when the task is prepared, before doTask runs.
				progressDialog.show();
			}
		};
		// The task runs on the shared ConcurrenceExcutor singleton set up in initView.
		excutor.appendTask(getShareContentTask);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		// Every menu item returns true, so all are marked as handled; only the home button does
		// anything, closing this screen.
		if (i == android.R.id.home) {
			finish();
		}
		return true;
	}
}
