/*
 * Exercises the web page screens that SwitchIntent picks for types 301 to 303, plus WebViewFour
 * and the favourites list, with a WebView shadow standing in for the engine. Nothing is really
 * fetched. load() replays on the screen's own clients the steps of a page load (history entry,
 * start, title, finish), so each test controls the title and history the screen sees. Shared text
 * is read from the chooser intent, and saved favourites are read back through NewsFavoriteDaoImpl.
 * Favourites stay in the database between screens within a test, and the favourites test relies on
 * that.
 */
package com.pribevo.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pribevo.app.PortalTest;
import com.pribevo.app.db.domain.NewsFavoritePO;
import com.pribevo.app.db.impl.NewsFavoriteDaoImpl;
import com.pribevo.app.engine.SwitchIntent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.gov.bradenia.app.R;
import portal.PortalServer;

/** The web pages (types 301–303, WebViewFour) and the favourites. The test plays the web engine's part only. */
@Config(shadows = WebScreensTest.Engine.class)
public class WebScreensTest extends PortalTest {
	/**
	 * Two pages of the portal. LINK plays the link followed from PAGE.
	 */
	private static final String PAGE = PortalServer.HOST + "/article/101-1.html";
	private static final String LINK = PortalServer.HOST + "/article/101-2.html";
	/**
	 * The asset page that screens load for a refused url or a load error.
	 */
	private static final String ERROR_URL = "file:///android_asset/webview/light_weberror.html";

	/** The web engine: Robolectric's WebView answers the url as the title; a page gives its own (or none). */
	@Implements(WebView.class)
	public static class Engine extends ShadowWebView {
		/**
		 * Set by load(), and null until then or whenever a page is loaded without a title.
		 */
		private String title;

		@Implementation
		protected String getTitle() {
			// Returns the title that load() set, which may be null, in place of the url.
			return title;
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		// The activity class is taken from the intent's component, so the test builds the screen
		// the intent names.
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static Activity start(int type, String url) throws Exception {
		// The url may be null, as when the settings tab is opened.
		return start(SwitchIntent.getStartIntent(RuntimeEnvironment.getApplication(), type).putExtra("url", url));
	}

	/** The engine loads the url the screen asked for last: history, start, title, finish. */
	private static WebView load(Activity screen, int id, String title) {
		WebView web = screen.findViewById(id);
		Engine engine = Shadow.extract(web);
		// The url the screen last asked for, whether at start or after following a link, becomes a
		// history entry. This makes back and forward behave as after a real load.
		engine.pushEntryToHistory(engine.getLastLoadedUrl());
		engine.title = title;
		// Start, title and finish are replayed in that order, and the screen updates its title
		// text and footer icons from these callbacks.
		engine.getWebViewClient().onPageStarted(web, web.getUrl(), null);
		engine.getWebChromeClient().onReceivedTitle(web, title);
		engine.getWebViewClient().onPageFinished(web, web.getUrl());
		return web;
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String sharedText() {
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text sits in the intent that the chooser wraps under EXTRA_INTENT.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private static NewsFavoritePO favourite(String url) {
		// Null filters return every row. The first row whose url matches is returned, or null if
		// there is none.
		for (NewsFavoritePO po : new NewsFavoriteDaoImpl().findByCondition(null, null, null)) {
			if (po.getUrl().equals(url)) return po;
		}
		return null;
	}

	private static int icon(Activity screen, int id) {
		// The resource the icon's drawable was made from, so icons can be compared by id.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void page301ShowsTitleOpensLinksInNewScreensAndRefusesNonHttp() throws Exception {
		Activity page = start(301, PAGE);
		WebView web = load(page, R.id.wv_webview, "通知");
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		assertEquals("通知", ((TextView) page.findViewById(R.id.tv_showTitleMsg)).getText().toString());
		// A 301 screen takes over the link and starts a new 301 screen for LINK, while its own
		// WebView stays on PAGE.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LINK));
		Intent link = next();
		assertEquals(ActivityView301.class.getName(), link.getComponent().getClassName());
		assertEquals(LINK, link.getStringExtra("url"));
		assertEquals(PAGE, web.getUrl());

		WebView refused = start(301, "portal.example/article/101-1.html").findViewById(R.id.wv_webview);
		assertEquals("网址错误!", ShadowToast.getTextOfLatestToast());
		assertEquals(ERROR_URL, shadowOf(refused).getLastLoadedUrl());
	}

	@Test
	public void page301PopupSharesSavesAndSetsTheFontSize() throws Exception {
		Activity page = start(301, PAGE);
		WebView web = load(page, R.id.wv_webview, "通知");
		for (int item : new int[] {R.id.popup_share, R.id.popup_favorite, R.id.popup_font}) {
			// The right button is pressed again for each item, so each one is chosen from a fresh
			// popup.
			page.findViewById(R.id.btn_showRight).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		}
		// The shared text is the title followed directly by the url, with no separator.
		assertEquals("通知" + PAGE, sharedText());
		assertEquals("通知", favourite(PAGE).getTitle());
		AlertDialog fonts = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing item 0 and confirming sets the text size to LARGEST.
		shadowOf(fonts).clickOnItem(0);
		fonts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !fonts.isShowing());
		assertEquals(WebSettings.TextSize.LARGEST, web.getSettings().getTextSize());
	}

	@Test
	public void page302GoesBackAndForwardRefreshesSavesAndShares() throws Exception {
		Activity page = start(302, PAGE);
		WebView web = load(page, R.id.blog_detail_webview, "通知");
		// With only one history entry, the back icon shows that going back is not possible.
		assertEquals(R.drawable.base_web_back_nocan, icon(page, R.id.news_detail_footbar_back));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LINK));
		// After the link is followed inside the same WebView and loaded with no title, there are
		// two entries and back becomes possible.
		load(page, R.id.blog_detail_webview, null);
		assertEquals(R.drawable.base_web_back_can, icon(page, R.id.news_detail_footbar_back));
		page.findViewById(R.id.news_detail_footbar_favorite).performClick();
		// With the title null, this screen refuses to save, and no row for LINK is stored.
		assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
		assertNull(favourite(LINK));

		page.findViewById(R.id.news_detail_footbar_back).performClick();
		assertEquals(PAGE, web.getUrl());
		// Going back fires no callback in the shadow, so the start of PAGE is replayed to refresh
		// the footer icons.
		shadowOf(web).getWebViewClient().onPageStarted(web, PAGE, null);
		assertEquals(R.drawable.base_web_forward_can, icon(page, R.id.news_detail_footbar_forward));
		assertEquals(R.drawable.base_web_back_nocan, icon(page, R.id.news_detail_footbar_back));
		page.findViewById(R.id.news_detail_footbar_forward).performClick();
		assertEquals(LINK, web.getUrl());
		page.findViewById(R.id.news_detail_footbar_refurbish).performClick();
		// The refresh button reloads the page once.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// A second load with a title, after which both saving and sharing use that new title.
		load(page, R.id.blog_detail_webview, "第二页");
		page.findViewById(R.id.news_detail_footbar_favorite).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("第二页", favourite(LINK).getTitle());
		page.findViewById(R.id.news_detail_footbar_share).performClick();
		assertEquals("第二页" + LINK, sharedText());
	}

	@Test
	public void page303RepliesSavesAndShares() throws Exception {
		Activity page = start(303, PAGE);
		load(page, R.id.blog_detail_webview, "通知");
		page.findViewById(R.id.iv_detail_footbar_editebox).performClick();
		// The edit box switches the footer to child 1, which holds the reply editor.
		assertEquals(1, ((ViewSwitcher) page.findViewById(R.id.vs_detail_foot_viewswitcher)).getDisplayedChild());
		EditText reply = page.findViewById(R.id.et_detail_foot_editer);
		View publish = page.findViewById(R.id.btn_detail_foot_pubcomment);
		publish.performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		reply.setText("好");
		publish.performClick();
		assertEquals("发表回复成功", ShadowToast.getTextOfLatestToast());
		// After a successful reply the editor is cleared.
		assertEquals("", reply.getText().toString());
		page.findViewById(R.id.news_detail_footbar_favorite).performClick();
		assertEquals("网页收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("通知", favourite(PAGE).getTitle());
		page.findViewById(R.id.news_detail_footbar_share).performClick();
		assertEquals("通知" + PAGE, sharedText());
	}

	@Test
	public void pagesWithoutATitleShareAndSaveTheirUrl() throws Exception {
		// Without a title, the 303 screen shares the bare url and saves the url as the favourite's
		// title. The 301 popup does the same.
		Activity page303 = start(303, PAGE);
		load(page303, R.id.blog_detail_webview, null);
		page303.findViewById(R.id.news_detail_footbar_share).performClick();
		assertEquals(PAGE, sharedText());
		page303.findViewById(R.id.news_detail_footbar_favorite).performClick();
		assertEquals(PAGE, favourite(PAGE).getTitle());
		Activity page301 = start(301, LINK);
		load(page301, R.id.wv_webview, null);
		for (int item : new int[] {R.id.popup_share, R.id.popup_favorite}) {
			page301.findViewById(R.id.btn_showRight).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		}
		assertEquals(LINK, sharedText());
		assertEquals(LINK, favourite(LINK).getTitle());
	}

	@Test
	public void loadErrorShowsTheErrorPageFromTheAssets() throws Exception {
		Activity page = start(302, PAGE);
		WebView web = page.findViewById(R.id.blog_detail_webview);
		// Error code -2 must toast webconnectfail and load the error asset in place of the page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
		assertEquals(page.getString(R.string.webconnectfail), ShadowToast.getTextOfLatestToast());
		assertEquals(ERROR_URL, shadowOf(web).getLastLoadedUrl());
		// Opening the asset proves the error page exists; open throws if it is missing.
		page.getAssets().open(ERROR_URL.substring("file:///android_asset/".length())).close();
	}

	@Test
	public void webViewFourKeepsLinksInItself() throws Exception {
		// WebViewFour is started directly with a url extra, not through SwitchIntent.
		Activity page = start(new Intent(RuntimeEnvironment.getApplication(), WebViewFour.class).putExtra("url", PAGE));
		WebView web = page.findViewById(R.id.wv_webview);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		// This screen loads the link in its own WebView and starts no other screen.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LINK));
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
		assertNull(next());
	}

	@Test
	public void favouritesListNewestFirstAndOpenThePage() throws Exception {
		// The settings tab is opened as type 401 with no url, and its row 1 opens the favourites
		// screen.
		Activity settings = start(401, null);
		((ListView) settings.findViewById(R.id.list_middle)).performItemClick(null, 1, 1);
		Activity empty = start(next());
		// With no favourites saved, the screen shows its empty image.
		waitFor(() -> empty.findViewById(R.id.iv_myfavoritesisempty).getVisibility() == View.VISIBLE);

		for (String url : new String[] {PAGE, LINK}) {
			NewsFavoritePO po = new NewsFavoritePO();
			po.setUrl(url);
			po.setTitle(url.equals(PAGE) ? "旧" : "新");
			// LINK is stamped 1000 ms later than PAGE, so in a list sorted newest first its title
			// "新" must come first.
			po.setTime(System.currentTimeMillis() + (url.equals(PAGE) ? 0 : 1000));
			new NewsFavoriteDaoImpl().insert(po);
		}
		((ListView) settings.findViewById(R.id.list_middle)).performItemClick(null, 1, 1);
		ListView list = start(next()).findViewById(R.id.lv_favorite);
		waitFor(() -> list.getAdapter() != null);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("新", ((TextView) newest.findViewById(R.id.tv_itemtwo_title)).getText().toString());
		// Tapping a favourite opens a 301 screen with the saved url.
		newest.performClick();
		Intent open = next();
		assertEquals(ActivityView301.class.getName(), open.getComponent().getClassName());
		assertEquals(LINK, open.getStringExtra("url"));
	}
}
