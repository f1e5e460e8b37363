/*
 * Shows one commercial news item's detail page in a WebView, with its comment list below. onCreate
 * picks the item from intent extras, builds the views, shows a loading dialog when online, and
 * loads the item's detail URL. When page progress reaches 100 the comments are fetched and bound
 * into an expandable list. Page script calls back into several bridge objects for praise/step
 * voting, dialing, shop detail and image viewing, and the activity answers by loading javascript:
 * URLs. All of these share the returnNewsDTO field, and edits made in the comment list screen come
 * back through onActivityResult.
 */
package com.jh.commercia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivityTask;
import com.jh.commercia.CommerciaApplication;
import com.jh.commercia.adapter.CommentAndReplyListDetailAdapter;
import com.jh.commercia.bean.ReturnCommentDTO;
import com.jh.commercia.bean.ReturnNewsDTO;
import com.jh.commercia.db.NewsPraiseStepDBHelper;
import com.jh.commercia.task.AddFavoriteTask;
import com.jh.commercia.task.InitPraiseTask;
import com.jh.commercia.task.interfac.IAddResult;
import com.jh.commercia.utils.DialogUtils;
import com.jh.commercia.utils.HttpRequestUtil;
import com.jh.commercia.utils.Utils;
import com.jh.commercia.view.CustomExListview;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.exception.JHException;
import com.jh.net.NetworkUtils;
import com.jh.persistence.db.DBExecutorHelper;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class CommerciaActivity extends BaseActivity {


	/**
	 * Passed as the fromWhere argument when the shop detail bridge opens CommerciaContentActivity.
	 */
	public static final String FROM_COMMERCIA = "from_commercia";
	/**
	 * Message code for the handler below, which resizes the comment list after its contents
	 * change.
	 */
	public static final int SET_EXLV_HEIGHT = 529;
	/**
	 * Intent extra keys that onCreate reads and the two getIntentDetail builders write; both sides
	 * must use the same values.
	 */
	private static final String COLUMNNAME = "columnName";
	private static final String ALLNEWS = "allnews";
	private static final String POSTION = "position";
	private static final String FROMWHERE = "fromWhere";

	/**
	 * Request code used when opening the comment list and content screens; onActivityResult also
	 * accepts it as a result code.
	 */
	public static final int COMMERCIAREQUEST = 290;

	public static final int COMMERCIARESULT = 291;
	/**
	 * The value "fromNote" sends onCreate down the list-plus-position branch.
	 */
	public String fromWhere;
	private WebView commerciaweb;
	private TextView commercicomment;
	private List<ReturnNewsDTO> sourceNewsList;
	private ReturnNewsDTO returnNewsDTO;
	private List<ReturnCommentDTO> newsCommentList;
	private Context context;
	/**
	 * Built lazily by the first openImage call and reused by every later tap.
	 */
	private ArrayList<String> imglist = null;
	private int currentIndex = -1;
	private RelativeLayout comment;
	private String columnName = "";
	private ProgressDialog loadingDialog;
	/**
	 * Last known vote state: 1 praised, 2 stepped, anything else neither.
	 */
	protected int praiseAndStepState;
	private LinearLayout nodata;
	private View viewline;

	/**
	 * Resolves returnNewsDTO from the extras, then builds the UI. Later steps read that field,
	 * starting with the title bar, so the extras must yield an item.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commercial);
		context = this;
		Intent it = getIntent();
		fromWhere = it.getStringExtra(FROMWHERE);
		// In this branch the whole list and a position arrive together. An out-of-range position
		// leaves returnNewsDTO unset; for example, position 3 with a 2-item list selects nothing.
		if (fromWhere != null && fromWhere.equals("fromNote")) {
			if (sourceNewsList == null) {
				sourceNewsList = new ArrayList<ReturnNewsDTO>();
			}
			currentIndex = it.getIntExtra(POSTION, 0);
			if (sourceNewsList == null) {
				sourceNewsList = new ArrayList<ReturnNewsDTO>();
			}
			sourceNewsList.clear();
			sourceNewsList
					.addAll((List<ReturnNewsDTO>) it.getSerializableExtra(ALLNEWS));
			if (currentIndex < sourceNewsList.size()) {
				returnNewsDTO = sourceNewsList.get(currentIndex);
			}
			columnName = it.getStringExtra(COLUMNNAME);
		} else {
			// A single DTO under "ReturnNewsDTO" is preferred. Otherwise the code falls back to
			// list plus position with a range check, which is the path intents from
			// getIntentDetail take, always at index 0.
			returnNewsDTO = (ReturnNewsDTO) it
					.getSerializableExtra("ReturnNewsDTO");
			if (returnNewsDTO == null) {
				List<ReturnNewsDTO> allNews = (List<ReturnNewsDTO>) it
						.getSerializableExtra(ALLNEWS);
				int index = it.getIntExtra(POSTION, 0);
				if (allNews != null && index >= 0 && index < allNews.size()) {
					returnNewsDTO = allNews.get(index);
				}
			}
		}
		// Must run before loadDialog and initWebView, which use the nodata panel and the WebView
		// found here.
		initView();
		// When offline, the retry panel is shown instead of the dialog. The WebView is still set
		// up, so a tap on the panel can reload it.
		if (NetworkUtils.isNetworkAvailable(this)) {
			loadDialog();
		} else {
			nodata.setVisibility(View.VISIBLE);
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}
		initWebView();
		initData(returnNewsDTO);
	}

	/**
	 * Sets up the client callbacks and JavaScript bridges only when a detail URL exists. The
	 * bridge names are the globals that page script calls. Every call also forces single-column
	 * layout and no caching, and clears cache, history and form data, so a retry from the nodata
	 * panel starts fresh.
	 */
	private void initWebView() {
		String url = returnNewsDTO.getDetailUrl();
		if (!TextUtils.isEmpty(url)) {
			commerciaweb.setWebChromeClient(new WebChromeClient());
			commerciaweb.setWebViewClient(webViewClient);
			// This client replaces the plain one set just above; its progress callback is what
			// triggers the comment query.
			commerciaweb.setWebChromeClient(webChromeClient);
			commerciaweb.getSettings().setJavaScriptEnabled(true);
			commerciaweb.loadUrl(url);
			commerciaweb.addJavascriptInterface(
					new JavacriptInterfaceInitpraise(), "Init");
			commerciaweb.addJavascriptInterface(
					new JavascriptInterfacePraisesAndStep(), "tw");
			commerciaweb.addJavascriptInterface(new JavacriptInterfacePhone(),
					"phone");
			commerciaweb.addJavascriptInterface(
					new JavacriptInterfaceShopDetail(), "ShopDetail");
			commerciaweb.addJavascriptInterface(new JavascriptInterface(
					context), "imagelistenerv1");
		}

		commerciaweb.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		commerciaweb.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		commerciaweb.clearCache(true);
		commerciaweb.setDrawingCacheEnabled(false);
		commerciaweb.clearHistory();
		commerciaweb.clearFormData();
		commerciaweb.destroyDrawingCache();
	}

	/**
	 * A tap on the comment header opens the full comment list for a result. The comment list is
	 * created once and kept, because each query clears and refills the same instance.
	 */
	private void initData(final ReturnNewsDTO returnNewsDTO) {
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommerciaCommentListActivity.startActivityWithNameForResult(
						CommerciaActivity.this, returnNewsDTO, COMMERCIAREQUEST);
			}
		});
		if (newsCommentList == null) {
			newsCommentList = new ArrayList<ReturnCommentDTO>();
		}

	}

	/**
	 * Each time progress reports 100, the comments are fetched again. The refill clears the list
	 * first, so repeated fetches do not duplicate entries.
	 */
	final WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (100 == newProgress) {
				queryMoreNewsCommentList();
			}
		}
	};

	/**
	 * The DTO runs the query and calls the Runnable when done. The outcome is then read back from
	 * returnNewsDTO.getReturnCommentsDTO(); a false result leaves the screen unchanged. With a
	 * count of 5 the header reads 热门评论(5). A count of 0 hides the header and its divider line.
	 */
	private void queryMoreNewsCommentList() {
		this.returnNewsDTO.queryMoreNewsCommentList(this, new Runnable() {

			@Override
			public void run() {
				if (returnNewsDTO.getReturnCommentsDTO().isResult()) {

					newsCommentList.clear();
					newsCommentList.addAll(returnNewsDTO.getReturnCommentsDTO()
							.getNewsInfoDTOs());
					comment.setVisibility(View.VISIBLE);
					viewline.setVisibility(View.VISIBLE);
					int count = returnNewsDTO.getReturnCommentsDTO()
							.getCommentCount();
					if (count > 0) {
						commercicomment.setText("热门评论(" + count + ")");
						CustomExListview SequenceExListView = (CustomExListview) findViewById(R.id.elv_detail_news_comment_commercia);
						SequenceExListView.setVisibility(View.VISIBLE);
						SequenceExListView.setCacheColorHint(Color.TRANSPARENT);
						SequenceExListView.setDivider(null);
						// Consuming every group click keeps the groups from collapsing.
						SequenceExListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
							@Override
							public boolean onGroupClick(
									ExpandableListView paramExpandableListView,
									View paramView, int paramInt, long paramLong) {
								return true;
							}
						});
						SequenceExListView
								.setAdapter(new CommentAndReplyListDetailAdapter(
										CommerciaActivity.this,
										newsCommentList,
										returnNewsDTO.getNewsId(),
										SequenceExListView,
										1));
						// Expands every group so each comment's replies are shown without a tap.
						for (int i = 0; i < newsCommentList.size(); i++) {
							SequenceExListView.expandGroup(i);
						}

					} else {
						comment.setVisibility(View.GONE);
						viewline.setVisibility(View.GONE);
					}
				}

			}
		}, true, true);
	}

	/**
	 * Finds the views the rest of the activity uses. On a tap when online, the retry panel reshows
	 * the dialog, reloads the page, rebinds the comment header and hides itself. When still
	 * offline it stays visible and repeats the toast.
	 */
	private void initView() {
		View view = findViewById(R.id.activity_news_comment_list_titlebar);
		initTitleBar(view);
		commercicomment = (TextView) findViewById(R.id.commenttv);
		commerciaweb = (WebView) findViewById(R.id.webview_commercia);
		comment = (RelativeLayout) findViewById(R.id.comment);
		nodata = (LinearLayout) findViewById(R.id.news_content_loading_faild);
		nodata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(CommerciaActivity.this)) {
					loadDialog();
					initWebView();
					initData(returnNewsDTO);
					nodata.setVisibility(View.GONE);
				} else {
					nodata.setVisibility(View.VISIBLE);
					Toast.makeText(CommerciaActivity.this, "网络连接失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		viewline = findViewById(R.id.viewline);
	}

	/**
	 * Tracks page events. On finish it dismisses the loading dialog, sets the item's status to 4
	 * and marks the item read in the local database.
	 */
	final WebViewClient webViewClient = new WebViewClient() {
		boolean repeatLoad = false;

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			returnNewsDTO.setStatus(4);
			// 更新数据库，标记为已读
			NewsPraiseStepDBHelper.getInstance().updateNewsHasRead(
					returnNewsDTO.getNewsId());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean override = true;

			view.getSettings().setJavaScriptEnabled(true);
			final String light = "tel:";
			if (url.toLowerCase().startsWith(light)) {
				Intent dialIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(url));
				startActivity(dialIntent);

			} else {
				override = super.shouldOverrideUrlLoading(view, url);
			}

			return override;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			nodata.setVisibility(View.VISIBLE);
		}

	};

	/**
	 * InitPraiseTask yields the stored vote state as an Integer. The state is saved and pushed to
	 * the page on the UI thread as InitPraisesAndStepNew(1), (2) or (0); any other value is sent
	 * as 0. A failure is ignored, so the page gets no initial state.
	 */
	private void initPraiseState(final WebView webView) {
		try {
			excuteTask(new InitPraiseTask(CommerciaActivity.this,
					returnNewsDTO, new IAddResult() {
						@Override
						public void success(final Object object) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									int b = (Integer) object;
									praiseAndStepState = b;
									if (b == 1) { // 已赞过
										webView.loadUrl("javascript:InitPraisesAndStepNew(1)");
									} else if (b == 2) { // 已踩过
										webView.loadUrl("javascript:InitPraisesAndStepNew(2)");
									} else {
										webView.loadUrl("javascript:InitPraisesAndStepNew(0)");
									}
								}
							});
						}

						@Override
						public void fail(final Object object) {

						}
					}));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The title comes from returnNewsDTO, so that field must already be set. The save button is
	 * hidden and the return button finishes the activity.
	 */
	private void initTitleBar(View view) {
		TextView textViewTitle = (TextView) view
				.findViewById(R.id.include_nav_textview_title);
		Button buttonReturn = (Button) view
				.findViewById(R.id.include_nav_save_button_return);
		Button buttonSave = (Button) view
				.findViewById(R.id.include_nav_save_button_save);
		textViewTitle.setText(returnNewsDTO.getTitle());
		buttonSave.setVisibility(View.GONE);
		buttonReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	/**
	 * Checks the result code, not the request code, against either constant. The count alone
	 * decides whether the header and list are shown. The list contents are replaced only when a
	 * list came back, so a count can update without new rows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null
				&& (resultCode == COMMERCIAREQUEST || resultCode == COMMERCIARESULT)) {
			List<ReturnCommentDTO> mlist = (List<ReturnCommentDTO>) data
					.getSerializableExtra("commentlist");
			int count = data.getIntExtra("count", 0);
			if (count > 0) {
				comment.setVisibility(View.VISIBLE);
				viewline.setVisibility(View.VISIBLE);
				commercicomment.setText("热门评论(" + count + ")");
				View elv_detail_news_comment_commercia = findViewById(R.id.elv_detail_news_comment_commercia);
				elv_detail_news_comment_commercia.setVisibility(View.VISIBLE);
			} else {
				comment.setVisibility(View.GONE);
				viewline.setVisibility(View.GONE);
				View elv_detail_news_comment_commercia = findViewById(R.id.elv_detail_news_comment_commercia);
				elv_detail_news_comment_commercia.setVisibility(View.GONE);
			}
			if (mlist != null) {
				updataCommentListAndCommentCount(count, mlist);
			}

		}

	}

	/**
	 * Reuses the adapter that queryMoreNewsCommentList may already have set and asks it to take
	 * the new rows; otherwise it builds one with the same settings used there. Groups are expanded
	 * in both cases.
	 */
	private void updataCommentListAndCommentCount(final int commentCount,
			List<ReturnCommentDTO> commentList) {

		final CustomExListview SequenceExListData = (CustomExListview) findViewById(R.id.elv_detail_news_comment_commercia);
		CommentAndReplyListDetailAdapter adapter = (CommentAndReplyListDetailAdapter) SequenceExListData
				.getExpandableListAdapter();
		if (adapter == null) {
			SequenceExListData.setCacheColorHint(Color.TRANSPARENT);
			SequenceExListData.setDivider(null);
			SequenceExListData
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(
								ExpandableListView paramExpandableListView,
								View paramView, int paramInt, long paramLong) {
							return true;
						}
					});
			SequenceExListData
					.setAdapter(new CommentAndReplyListDetailAdapter(
							CommerciaActivity.this, commentList,
							returnNewsDTO.getNewsId(), SequenceExListData,
							1));
			for (int i = 0; i < commentList.size(); i++) {
				SequenceExListData.expandGroup(i);
			}
		} else {
			adapter.notifyListInfo(commentList);
			for (int i = 0; i < commentList.size(); i++) {
				SequenceExListData.expandGroup(i);
			}

		}

		// Sent through the handler so the height is measured on a later pass, after the adapter
		// changes have been processed.
		handler.sendMessage(handler.obtainMessage(SET_EXLV_HEIGHT,
				SequenceExListData));
	}

	/**
	 * Created with the activity, so it handles messages on the main thread. It sizes the
	 * expandable list to fit all its children.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == SET_EXLV_HEIGHT) {
				Utils.setListViewHeightBasedOnChildren((ExpandableListView) msg.obj);
			}
		}
	};

	/**
	 * Bridge exposed to the page as "tw". A vote request first reads the local vote state for this
	 * item and user. If the user has already voted, a toast is shown and the page is told of an
	 * error; otherwise the vote is sent to the server. For example: state 0, type 1 and a reply of
	 * "true" call PraisesAndStepCallBack(1) and store 1, so a later tap toasts 您已赞过.
	 */
	public class JavascriptInterfacePraisesAndStep {

		/**
		 * 1为赞，2为踩
		 * @param type
		 */
		@android.webkit.JavascriptInterface
		public void PraisesAndStepAndroid(final int type) {
			try {

				NewsPraiseStepDBHelper.getInstance().getPraiseStepState(
						returnNewsDTO.getNewsId(),
						ContextDTO.getCurrentUserId(),
						new DBExecutorHelper.FinishDBTask() {

							@Override
							public void finish(final Object object) {
								// The database callback may arrive off the UI thread, so the
								// WebView and toast work is posted to it.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										BaseActivityTask ttt = new BaseActivityTask(
												CommerciaActivity.this, null) {
											String result = null;
											int statetype = 0;

											@Override
											public void doTask()
													throws JHException {
												// Keeps the requested type so success() can report
												// and store the same vote.
												statetype = type;
												try {
													result = HttpRequestUtil
															.getPraiseAndeStep(
																	type,
																	returnNewsDTO);
												} catch (ContextDTO.UnInitiateException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void success() {
												// Only the exact reply "true" counts as a recorded
												// vote; any other reply, including null, is reported
												// to the page as an error.
												if(result!=null&&result.equals("true")){
													if(commerciaweb!=null){
														commerciaweb.loadUrl("javascript:PraisesAndStepCallBack("+statetype+")");
													}
													NewsPraiseStepDBHelper.getInstance().setPraiseAndStep(statetype, returnNewsDTO.getNewsId(), ContextDTO.getCurrentUserId());
												}
												else{
													if(commerciaweb!=null){
														commerciaweb.loadUrl("javascript:PraisesAndStepError()");
													}
												}
												
											}

											@Override
											public void fail(String exception) {
												if(commerciaweb!=null){
													commerciaweb.loadUrl("javascript:PraisesAndStepError()");
												}
											}

										};
										// The task above is built every time but runs only when no
										// earlier vote is on record.
										praiseAndStepState = (Integer) object;
										if (praiseAndStepState == 1) { // 已赞过
											showToast("您已赞过");
											Message msgmsg = new Message();
											msgmsg.what = praiseAndStepState;
											if(commerciaweb!=null){
												commerciaweb.loadUrl("javascript:PraisesAndStepError()");
											}
										}

										else if (praiseAndStepState == 2) { // 已踩过
											showToast("您已踩过");
											Message msgmsg = new Message();
											msgmsg.what = praiseAndStepState;
											if(commerciaweb!=null){
												commerciaweb.loadUrl("javascript:PraisesAndStepError()");
											}
										} else {
											excuteTask(ttt);
										}

									}
								});
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bridge "Init": the page calls it to ask for its initial vote state, which initPraiseState
	 * answers asynchronously.
	 */
	public class JavacriptInterfaceInitpraise {

		@android.webkit.JavascriptInterface
		public void InitPraisesAndStepAndroid() {
			if (commerciaweb != null) {
				initPraiseState(commerciaweb);
			}
		}
	}

	/**
	 * Bridge "phone": hands the number the page passes to DialogUtils.callDialog.
	 */
	public class JavacriptInterfacePhone {

		@android.webkit.JavascriptInterface
		public void call(String phone) {
			DialogUtils.callDialog(context, phone);
		}
	}

	/**
	 * Bridge "ShopDetail": opens the content screen on a one-item list holding the current item.
	 * It passes the page's url and phone through, with COMMERCIAREQUEST as the request code.
	 */
	public class JavacriptInterfaceShopDetail {

		@android.webkit.JavascriptInterface
		public void shopDetail(String url, String phone) {
			List<ReturnNewsDTO> list = new ArrayList<ReturnNewsDTO>();
			list.add(returnNewsDTO);
			CommerciaContentActivity.startNewsContentActivity(
					CommerciaActivity.this.context, list, 0, "店铺简介",
					FROM_COMMERCIA, COMMERCIAREQUEST, url, phone);

		}
	}

	/**
	 * Bridge "imagelistenerv1"; holds the context it was given, which it uses to start the image
	 * viewer.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * 
		 * @param imgnum
		 *            点击的是第几个 0 ，1，2，
		 * @param img
		 *            图片的链接url
		 * @param imgClass
		 *            图片的class属性
		 */
		@android.webkit.JavascriptInterface
		public void collImageSrc(final int imgnum, final String img,
				final String imgClass) {
			if (img != null && !"".equals(img) && !TextUtils.isEmpty(imgClass)
					&& !imgClass.equals("Video") && !imgClass.equals("Audio")
					&& !imgClass.equals("jh")) {
			}
		}

		/**
		 * 浏览图片
		 * 
		 * @param imgnum
		 * @param img
		 * @param imgClass
		 */
		@android.webkit.JavascriptInterface
		public void openImage(int imgnum, String img, String imgClass) {// img是所点击图片的url地址，imgClass是以逗号分隔的全部图片url地址
			if (!TextUtils.isEmpty(imgClass) && !TextUtils.isEmpty(img)) {
				if (imglist == null) {
					imglist = new ArrayList<String>();
					String[] imgList = imgClass.split(",");
					int le = imgList.length;
					for (int i = 0; i < le; i++) {
						imglist.add(imgList[i]);
					}
				}

				Intent it = new Intent();
				it.putExtra("image", img);
				it.putStringArrayListExtra("paths", imglist);
				it.setClass(context, ImageShowActivity.class);
				context.startActivity(it);
			}
		}

	}

	/**
	 * Builds an intent for a single item made from the given fields, at position 0, with CLEAR_TOP
	 * set. It also writes partid into the static CommerciaApplication.notificationPartID as a side
	 * effect. onCreate resolves it through the ALLNEWS fallback unless fromWhere is "fromNote".
	 */
	public static Intent getIntentDetail(Context context, String bizId,
			String partName, String fromWhere, String title, String partid,
			String detailUrl, String shareUrl) {

		CommerciaApplication.notificationPartID = partid;
		Intent intent = new Intent();
		ReturnNewsDTO news = new ReturnNewsDTO();
		news.setNewsId(bizId);
		news.setPartName(partName);
		news.setTitle(title);
		news.setDetailUrl(detailUrl);
		news.setShareUrl(shareUrl);
		ArrayList<ReturnNewsDTO> newsList = new ArrayList<ReturnNewsDTO>();
		newsList.add(news);
		intent.putExtra(ALLNEWS, newsList);
		intent.putExtra(POSTION, 0);
		intent.putExtra(COLUMNNAME, partName);
		intent.putExtra("fromWhere", fromWhere);
		intent.setClass(context, CommerciaActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Same as getIntentDetail, but without part name or column extras, and it leaves
	 * notificationPartID untouched.
	 */
	public static Intent getIntentDetail2(Activity context, String bizId,
			String fromWhere, String title, String detailUrl, String shareUrl) {

		Intent intent = new Intent();
		ReturnNewsDTO news = new ReturnNewsDTO();
		news.setNewsId(bizId);
		news.setTitle(title);
		news.setDetailUrl(detailUrl);
		news.setShareUrl(shareUrl);
		ArrayList<ReturnNewsDTO> newsList = new ArrayList<ReturnNewsDTO>();
		newsList.add(news);
		intent.putExtra(ALLNEWS, newsList);
		intent.putExtra(POSTION, 0);
		intent.putExtra("fromWhere", fromWhere);
		intent.setClass(context, CommerciaActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Drops the dialog so later dismiss calls in onPageFinished or onKeyDown find null and skip.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Each call creates a new dialog and replaces the reference, so only the latest one is
	 * tracked.
	 */
	private void loadDialog() {
		loadingDialog = new ProgressDialog(this, true);
		loadingDialog.setMessage(getResources().getString(R.string.loading));
		if (loadingDialog != null) {
			loadingDialog.show();
		}

	}

	/**
	 * Adds favourite and report entries; returning true shows the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.news_menu_favourite, 0, R.string.news_favourite);
		menu.add(0, R.id.news_menu_report, 0, R.string.report_news);
		return true;
	}

	/**
	 * Both favourite callbacks call favouriteDone, which reads the outcome from returnNewsDTO, not
	 * from the callback argument. Report opens CommerciaReportActivity with the item's id and
	 * title.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.news_menu_favourite) {
			excuteTask(new AddFavoriteTask(this, returnNewsDTO, new IAddResult() {
				@Override
				public void success(Object object) {
					favouriteDone();
				}

				@Override
				public void fail(Object object) {
					favouriteDone();
				}
			}));
		} else if (item.getItemId() == R.id.news_menu_report) {
			startActivity(new Intent(this, CommerciaReportActivity.class)
					.putExtra("NewsID", returnNewsDTO.getNewsId()).putExtra("NewsTitle", returnNewsDTO.getTitle()));
		}
		return true;
	}

	/**
	 * Shows the error the DTO carries, or the generic send-failed text when it has none.
	 */
	private void favouriteDone() {
		if (returnNewsDTO.isResult()) {
			showToast(getString(R.string.news_favourite_success));
		} else {
			showToast(returnNewsDTO.getError() != null ? returnNewsDTO.getError() : getString(R.string.send_falied));
		}
	}

	/**
	 * A KEYCODE_UNKNOWN event while the dialog is showing dismisses the dialog and closes the
	 * activity; every other key gets default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN
				&& loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
