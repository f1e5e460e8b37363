/*
 * Lets a user report a news item and sends that report to the feedback service. The item's id and
 * title come from the launching intent, and the text comes from the report box. On send, the
 * network is checked first. A single upload task is then created on the first tap and reused on
 * later taps. Its doTask builds a feedback record with app, device and user details and posts it
 * as JSON, storing the reply in serverRresult. success and fail then show a toast, and a
 * successful reply closes the screen.
 */
package com.jh.commercia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.commercia.bean.ReturnInfoDTOExt;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.FeedBackDTO;
import com.jh.common.bean.FeedbackInfoDTO;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.util.GsonUtil;
import com.pelmedor.commonlib.R;

public class CommerciaReportActivity extends BaseActivity {
	private Button include_nav_comment_return;
	private TextView include_nav_textview_title;
	private Button include_nav_save_button_save;
	private EditText report_content;

	/**
	 * Built once per activity instance from the configured feedback address; doTask appends the
	 * method name to form the request URL.
	 */
	private String serverAddress = AddressConfig.getInstance()
			.getFeedBackAddress() + "Pelmedor.AMP.UFM.SV.AppFeedbackSV.svc/";

	private String newsId, newsTitle;
	private BaseActivityTask uploadReportTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra, and these values go into the record
		// unchanged.
		newsId = intent.getStringExtra("NewsID");
		newsTitle = intent.getStringExtra("NewsTitle");
		setContentView(R.layout.activity_report_news);
		include_nav_comment_return = (Button) findViewById(R.id.include_nav_save_button_return);
		include_nav_textview_title = (TextView) findViewById(R.id.include_nav_textview_title);
		include_nav_save_button_save = (Button) findViewById(R.id.include_nav_save_button_save);
		report_content = (EditText) findViewById(R.id.report_content);
		include_nav_textview_title.setText(R.string.report_news);
		include_nav_save_button_save.setText(R.string.send);

		include_nav_comment_return
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		include_nav_save_button_save
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						/**
						 * 
						 * 判断是否有网络的提示
						 */
						if (!NetStatus.hasNet(CommerciaReportActivity.this)) {
							showToast("网络连接失败，请检查网络");
							return;
						} else {
							// The task is built only on the first tap; later taps run the same
							// object again, so serverRresult is shared between runs.
							if (uploadReportTask == null) {
								uploadReportTask = new BaseActivityTask(
										CommerciaReportActivity.this,
										getString(R.string.sending_)) {

									// Written by doTask and read by success; null marks a local
									// failure that success reports without parsing.
									String serverRresult = null;

									@Override
									public void doTask() throws JHException {

										try {
											JHHttpClient client = ContextDTO
													.getWebClient();
											FeedbackInfoDTO feedbackInfoDTO = new FeedbackInfoDTO();
											feedbackInfoDTO.setAppId(AppSystem
													.getInstance().getAppId());
											feedbackInfoDTO
													.setAppPackageId(AppSystem
															.getInstance()
															.getAppPackageId());
											Context context = AppSystem
													.getInstance().getContext();
											// Flag 0 asks only for basic package info; versionName
											// supplies the client version sent to the server.
											PackageInfo info = context
													.getPackageManager()
													.getPackageInfo(
															context.getPackageName(),
															0);
											feedbackInfoDTO
													.setClientVersion(info.versionName);
											// Trimmed text is sent, so surrounding whitespace
											// never reaches the server.
											feedbackInfoDTO.setDescription(report_content
													.getText().toString()
													.trim());
											feedbackInfoDTO.setPhoneModel(Build.MODEL);
											feedbackInfoDTO.setPhoneOS("android "
													+ android.os.Build.VERSION.RELEASE);
											feedbackInfoDTO.setProcessState("0");
											feedbackInfoDTO
													.setUserId(ContextDTO
															.getUserId());
											String userName = ContextDTO
													.getUserName();
											// An empty or missing session user name falls back to
											// the account stored in shared preferences.
											if (userName == null
													|| userName.equals("")) {
												userName = SharedPreferencesUtil
														.getInstance()
														.getAccount();
											}
											feedbackInfoDTO
													.setUserName(userName);
											feedbackInfoDTO
													.setOpinionInfoType(1);
											feedbackInfoDTO.setNewsId(newsId);
											feedbackInfoDTO
													.setNewsTitle(newsTitle);

											String client_url = serverAddress
													+ "SubmitAppFeekback";
											// The connect limit is 30 s (30*1000 ms) and the read
											// limit is 90 s.
											client.setConnectTimeout(30*1000);
											client.setReadTimeout(90*1000);
											FeedBackDTO back = new FeedBackDTO();
											back.setFeedbackInfoDTO(feedbackInfoDTO);
											// The info record is wrapped in a FeedBackDTO before
											// serialising. A JHException from request is not
											// caught here and leaves doTask.
											serverRresult = client.request(
													client_url, GsonUtil.format(back));
										} catch (ContextDTO.UnInitiateException e) {
											serverRresult = null;
										} catch (PackageManager.NameNotFoundException e) {
											serverRresult = null;
											e.printStackTrace();
										}
									}

									@Override
									public void fail(String exception) {
										super.fail(exception);
										BaseToast
												.show(CommerciaReportActivity.this,
														R.string.send_falied);
									}

									@Override
									public void success() {
										super.success();
										// The null check must come before parsing, since the
										// result is null whenever doTask hit one of its caught
										// exceptions.
										if (serverRresult == null) {
											BaseToast
													.show(CommerciaReportActivity.this,
															R.string.send_falied);
											return;
										}
										ReturnInfoDTOExt result = GsonUtil
												.parseMessage(serverRresult,
														ReturnInfoDTOExt.class);
										// Only a reply whose success flag is set closes the
										// screen; otherwise the screen stays open with the typed
										// text, so the user can tap send again.
										if (result.isIsSuccess()) {
											BaseToast
													.show(CommerciaReportActivity.this,
															R.string.report_success);
											finish();
										} else {
											BaseToast
													.show(CommerciaReportActivity.this,
															R.string.send_falied);
										}

									}
								};
							}
							// Runs either the new task or the one kept from an earlier tap.
							excuteTask(uploadReportTask);
						}
					}
				});
	}
}
