/*
 * Tests the news section through its UI: the news home with its columns, loading more and new-news
 * marks; a refresh without network; the detail page with its WebView bridges, praise, comments,
 * favourite and dial links; and the report screen. A StandInServer shared by the whole class
 * serves the news. Before each test, MenuBinder's static binder is cleared by reflection so that
 * the bottom menu binds to that test's main screen. newsHome opens the news page from the main
 * screen's menu and waits until the first column's list has rows and the loading view is gone;
 * page and list reach a column's view through the NewViewPagerAdapter and return null until the
 * pager has an adapter.
 */
package com.jh.commercia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.commercia.activity.CommerciaActivity;
import com.jh.commercia.activity.CommerciaCommentListActivity;
import com.jh.commercia.activity.CommerciaReportActivity;
import com.jh.commercia.adapter.NewViewPagerAdapter;
import com.jh.commercia.bean.ReturnNewsDTO;
import com.jh.commercia.db.NewsPraiseStepDBHelper;
import com.jh.commercia.db.PartListDBHelper;
import com.jh.commercia.fragment.CommerciaFragment;
import com.jh.commercia.view.ChildViewPager;
import com.jh.commercia.view.PluginScrollViewCommercia;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.templateinterface.menu.clickbinder.MenuBinder;
import com.jinhe.publicAdvertisementInterface.bean.AdsSubmitRequestDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdsSubmitResultCallBackManager;
import com.jinhe.publicAdvertisementInterface.interfaces.IAdsSubmitCallBack;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * The paper under which the column list is stored; three columns are expected for it.
	 */
	private static final String PAPER = "8a5b3c2d-0000-4000-8000-000000000001";
	/**
	 * The local column's id, under which the first test stores one news item before the page
	 * opens.
	 */
	private static final String LOCAL_PART = "c0000000-0000-4000-8000-000000000002";
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newMenuBinder() throws Exception {
		// The menu's click binder keeps the first main screen it was built for, for the JVM's life:
		// each test's app starts with a new one.
		Field binder = MenuBinder.class.getDeclaredField("binder");
		binder.setAccessible(true);
		// The first null is the receiver, which is ignored for a static field; the second clears
		// the field.
		binder.set(null, null);
	}

	/** The news home that the bottom menu's news item opens, once its first column shows. */
	/** The content page that the bottom menu's news item opens. */
	private static FragmentActivity newsPage(Activity main) {
		AppFlow.click(main, "新闻");
		// Idling the main looper after the click lets the menu start the content activity before
		// AppFlow.next looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		return AppFlow.next(main);
	}

	private static CommerciaFragment newsHome(Activity main) {
		FragmentActivity content = newsPage(main);
		CommerciaFragment home = (CommerciaFragment) content.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		// list is called twice in the condition because it returns null until the pager has an
		// adapter.
		AppFlow.idleUntil(() -> list(home, 0) != null && list(home, 0).getCount() > 0
				&& home.getView().findViewById(R.id.InLoading_ll).getVisibility() == View.GONE);
		return home;
	}

	private static View page(CommerciaFragment home, int position) {
		ChildViewPager pager = home.getView().findViewById(R.id.mainViewPager);
		// A null adapter means the columns have not loaded yet, and the callers poll until they
		// have.
		return pager.getAdapter() == null ? null : ((NewViewPagerAdapter) pager.getAdapter()).getView(position);
	}

	private static ListView list(CommerciaFragment home, int position) {
		View page = page(home, position);
		return page == null ? null : (ListView) page.findViewById(R.id.home_main_pager_newslistview);
	}

	private static String title(ListView list, int row) {
		return ((ReturnNewsDTO) list.getAdapter().getItem(row)).getTitle();
	}

	/** The detail of the news home's first news item, opened by a tap on it. */
	private static CommerciaActivity firstNewsDetail(Activity main) {
		ListView list = list(newsHome(main), 0);
		// Under Robolectric the tap only records the started Intent, so the detail is built from
		// that Intent, and setup() runs it through create, start and resume.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(CommerciaActivity.class, detail).setup().get();
	}

	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void newsHomeShowsTheColumnsAndNewsLoadsMoreSwitchesColumnsAndMarksColumnsWithNewNews() {
		// Last visit kept one of the local column's two news: the server has one it did not show.
		List<ReturnNewsDTO> kept = new ArrayList<>();
		ReturnNewsDTO old = new ReturnNewsDTO();
		old.setNewsId("e0000000-0000-4000-8000-000000000022");
		old.setTitle("本地小学新校区落成");
		kept.add(old);
		// The kept news is stored under LOCAL_PART before the news page opens, so the local column
		// starts with only this one item.
		PartListDBHelper.getInstance().insertNewsIntoPart(kept, LOCAL_PART);
		List<String> adViews = new ArrayList<>();

		FragmentActivity content = newsPage(AppFlow.mainScreen());
		CommerciaFragment home = (CommerciaFragment) content.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		// The current ads callback is wrapped: the wrapper records each ad id it sees and passes
		// it on to the original, so the screen still gets the call.
		IAdsSubmitCallBack shown = AdsSubmitResultCallBackManager.getInstance().getCurrentActivity();
		AdsSubmitResultCallBackManager.getInstance().setCurrentActivity(new IAdsSubmitCallBack() {
			public void loadAdsSuccess(String adId) {
				adViews.add(adId);
				shown.loadAdsSuccess(adId);
			}

			public void loadAdsFailed(String message) {
			}

			public void loadAdsSuccessOO(AdsSubmitRequestDTO submitted) {
			}
		});
		// Ten rows make the first column's first page; onFooterRefresh below brings it to 12.
		AppFlow.idleUntil(() -> list(home, 0) != null && list(home, 0).getCount() == 10);

		assertEquals("新闻", ((TextView) content.findViewById(R.id.defaultpapertitle)).getText().toString());
		for (String column : new String[] { "要闻", "本地", "商家" }) {
			assertNotNull(AppFlow.findText(home.getView(), column));
		}
		assertEquals(3, PartListDBHelper.getInstance().getPartListDTO(PAPER).getPartList().size());
		assertEquals("新年音乐会今晚开演", title(list(home, 0), 0));
		PluginScrollViewCommercia columns = home.getView().findViewById(R.id.commercia_horizontalScrollView);
		// Column 1 gets the new-news mark and column 2 does not; the mark clears once column 1 has
		// been opened.
		AppFlow.idleUntil(() -> columns.hasNew(1));
		assertFalse(columns.hasNew(2));

		home.onFooterRefresh((PullToRefreshView) page(home, 0).findViewById(R.id.home_main_pull_refresh_view));
		AppFlow.idleUntil(() -> list(home, 0).getCount() == 12);
		assertEquals("旧闻：前年的庙会", title(list(home, 0), 11));

		AppFlow.click(content, "本地");
		// Advances the main looper by 600 ms after the column switch, so that the switch's delayed
		// work runs before the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		AppFlow.idleUntil(() -> list(home, 1) != null && list(home, 1).getCount() == 2 && !columns.hasNew(1));
		assertEquals("本地菜市场升级", title(list(home, 1), 0));

		// Back on the first column, the advertisement among its news is reported as seen.
		AppFlow.click(content, "要闻");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The wait passes once the wrapper has recorded that advertisement's id.
		AppFlow.idleUntil(() -> adViews.contains("e0000000-0000-4000-8000-000000000003"));

		// Tapping the local column's first row starts CommerciaActivity with the news passed in
		// the ReturnNewsDTO serializable extra.
		list(home, 1).performItemClick(null, 0, 0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CommerciaActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("本地菜市场升级", ((ReturnNewsDTO) detail.getSerializableExtra("ReturnNewsDTO")).getTitle());
	}

	@Test
	public void aRefreshWithoutNetworkSaysSoAndKeepsTheNews() {
		CommerciaFragment home = newsHome(AppFlow.mainScreen());
		// With no active network the header refresh fails at once with a toast, and the ten news
		// already shown stay in place.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		// Reset so that the toast asserted below is the one this refresh shows.
		ShadowToast.reset();
		home.onHeaderRefresh((PullToRefreshView) page(home, 0).findViewById(R.id.home_main_pull_refresh_view));
		assertEquals("当前网络连接不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(10, list(home, 0).getCount());
	}

	@Test
	public void detailLoadsThePageMarksItReadKeepsPraiseCommentsFavouriteAndDialsItsNumbers() {
		// This test logs in first, because the praise state is read back under ContextDTO's
		// current user id.
		CommerciaActivity detail = firstNewsDetail(AppFlow.loggedIn("13800000001", "123456"));
		WebView web = detail.findViewById(R.id.webview_commercia);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page loaded is news.htm from the server, with the first item's newsId.
		assertTrue(url, url.endsWith("/Files/news.htm?newsId=e0000000-0000-4000-8000-000000000001"));
		for (String bridge : new String[] { "Init", "tw", "phone", "ShopDetail", "imagelistenerv1" }) {
			assertNotNull(bridge, shadowOf(web).getJavascriptInterface(bridge));
		}

		// Calling onPageFinished by hand is what leads to the news being marked read in
		// NewsPraiseStepDBHelper.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertTrue(NewsPraiseStepDBHelper.getInstance().isNewsRead("e0000000-0000-4000-8000-000000000001"));

		((CommerciaActivity.JavascriptInterfacePraisesAndStep) shadowOf(web).getJavascriptInterface("tw"))
				.PraisesAndStepAndroid(1);
		// The praise call answers the page by loading PraisesAndStepCallBack(1), and the stored
		// state for the current user is then 1.
		AppFlow.idleUntil(() -> "javascript:PraisesAndStepCallBack(1)".equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals(1, NewsPraiseStepDBHelper.getInstance().getPraiseStepState(
				"e0000000-0000-4000-8000-000000000001", com.jh.common.bean.ContextDTO.getCurrentUserId()));
		((CommerciaActivity.JavascriptInterfacePraisesAndStep) shadowOf(web).getJavascriptInterface("tw"))
				.PraisesAndStepAndroid(2);
		// A second vote, 2, made after praising is answered with a toast.
		AppFlow.idleUntil(() -> "您已赞过".equals(ShadowToast.getTextOfLatestToast()));

		// Reporting full progress leads to the comment count that fills commenttv.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		TextView hot = detail.findViewById(R.id.commenttv);
		AppFlow.idleUntil(() -> "热门评论(1)".equals(hot.getText().toString()));
		detail.findViewById(R.id.comment).performClick();
		CommerciaCommentListActivity comments = AppFlow.next(detail);
		AppFlow.idleUntil(() -> AppFlow.findText(comments.getWindow().getDecorView(), "王五：期待今晚的演出") != null);
		// Saving with an empty box shows news_comment_empty; once text is entered, the new comment
		// is listed under the user's name.
		comments.findViewById(R.id.include_nav_save_button_save).performClick();
		assertEquals(comments.getString(R.string.news_comment_empty), ShadowToast.getTextOfLatestToast());
		((EditText) comments.findViewById(R.id.comment_content)).setText("很精彩");
		comments.findViewById(R.id.include_nav_save_button_save).performClick();
		AppFlow.idleUntil(() -> AppFlow.findText(comments.getWindow().getDecorView(), "张三：很精彩") != null);
		// Robolectric does not pass results between activities by itself, so the comments screen's
		// result is handed to the detail by hand, which then shows a count of 2.
		comments.onBackPressed();
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
				shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
		assertEquals("热门评论(2)", hot.getText().toString());

		ShadowToast.reset();
		// Favouriting is asserted by its toast, which is waited for after a reset.
		shadowOf(detail).clickMenuItem(R.id.news_menu_favourite);
		AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		// The WebViewClient takes over a tel: link, returning true and starting ACTION_DIAL with
		// the same URI.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:01012345678"));
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01012345678", dial.getDataString());
	}

	@Test
	public void aReportGoesToTheFeedbackServiceAndAnEmptyOneIsRefused() {
		CommerciaActivity detail = firstNewsDetail(AppFlow.mainScreen());
		shadowOf(detail).clickMenuItem(R.id.news_menu_report);
		CommerciaReportActivity report = AppFlow.next(detail);
		// The report screen receives the news id in the NewsID extra.
		assertEquals("e0000000-0000-4000-8000-000000000001", report.getIntent().getStringExtra("NewsID"));

		// An empty report is refused with send_falied, and the screen stays open.
		report.findViewById(R.id.include_nav_save_button_save).performClick();
		AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(report.getString(R.string.send_falied), ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());

		ShadowToast.reset();
		((EditText) report.findViewById(R.id.report_content)).setText("标题与内容不符");
		report.findViewById(R.id.include_nav_save_button_save).performClick();
		// With content entered, the report finishes the screen and shows report_success.
		AppFlow.idleUntil(report::isFinishing);
		assertEquals(report.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
	}
}
