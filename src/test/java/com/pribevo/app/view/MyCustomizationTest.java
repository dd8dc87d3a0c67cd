/*
 * Exercises MyCustomization, the type-100 screen whose ViewPager holds one fragment per entry of
 * portal column 100. start builds the screen and waits for the tab count. page chooses a tab
 * through the indicator, jump sets the pager so far pages are destroyed, and open taps a row and
 * returns the started intent. Tests hold the portal lock to time a reply against what the user
 * does meanwhile, and settle waits until HttpUtil's pool runs no request. Column data a test
 * changes is restored in finally, under the lock where a reply may be reading it.
 */
package com.pribevo.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.PortalTest;
import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.push.MyPush;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import portal.PortalServer;

/** "My columns" (type 100) on the portal's column 100, whose 13 tabs cover every fragment and an unknown type. */
public class MyCustomizationTest extends PortalTest {
	/**
	 * Set by start and reassigned by tests that rebuild the screen; tab, page and jump read both
	 * fields.
	 */
	private MyCustomization activity;
	private ViewPager pager;

	/** Opens type 100 as a menu item does and waits for its tabs, or for the empty button. */
	private void start(final int tabs) throws Exception {
		Intent intent = SwitchIntent.getStartIntent(app(), 100).putExtra("url", PortalServer.columnUrl("100"));
		activity = Robolectric.buildActivity(MyCustomization.class, intent).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.pager);
		// A count of 0 expects the empty button visible; any other count expects it gone.
		waitFor(() -> pager.getAdapter().getCount() == tabs
				&& activity.findViewById(R.id.ib_emptyView).getVisibility() == (tabs == 0 ? View.VISIBLE : View.GONE));
	}

	@Test
	public void showsTitleAndOneTabPerColumnRetriesWhenEmptyAndOpensTopics() throws Exception {
		JSONArray columns = column("100", "items");
		List<Object> all = new ArrayList<Object>(columns);
		// The column's items are emptied, so the first reply has no tabs.
		portal.clearColumn("100");
		try {
			start(0);
		} finally {
			// Put back once the empty screen shows, so the retry's request finds all 13 entries.
			columns.addAll(all);
		}
		activity.findViewById(R.id.ib_emptyView).performClick();
		waitFor(() -> pager.getAdapter().getCount() == 13 && activity.findViewById(R.id.ib_emptyView).getVisibility() == View.GONE);
		assertEquals("我的定制", text(activity.findViewById(R.id.tv_showTitleMsg)));
		// Tab i shows the title of entry i of column 100.
		for (int i = 0; i < columns.size(); i++) {
			assertEquals(columns.getJSONObject(i).getString("title"), text(tab(i)));
		}
		// page(2) selects tab 2, its grid is shown, and the pager stays there.
		assertTrue(page(2).findViewById(R.id.gv_homeGridView).isShown());
		assertEquals(2, pager.getCurrentItem());

		// The two topic pictures open ActivityView301 on fixed addresses, not on portal urls.
		activity.findViewById(R.id.img_zuanti1).performClick();
		Intent topic = next();
		assertEquals(ActivityView301.class.getName(), topic.getComponent().getClassName());
		assertTrue(topic.getStringExtra("url").startsWith("https://mp.weixin.qq.com/s?"));
		activity.findViewById(R.id.img_zuanti2).performClick();
		topic = next();
		assertEquals(ActivityView301.class.getName(), topic.getComponent().getClassName());
		assertEquals("http://www.gov.cn/xinwen/2018-09/20/content_5323786.htm", topic.getStringExtra("url"));
	}

	@Test
	public void everyTabShowsItsColumnLikeItsScreenPagesAndOpensItsItems() throws Exception {
		start(13);
		JSONArray tabs = column("100", "items");
		for (int i = 0; i < tabs.size(); i++) {
			String url = tabs.getJSONObject(i).getString("url");
			// The text after "columnId=" (9 characters) is the column id. A tab without a url maps
			// to "", which has no column, so column returns null.
			String id = url == null ? "" : url.substring(url.indexOf("columnId=") + 9);
			JSONArray items = column(id, "items");
			int type = tabs.getJSONObject(i).getIntValue("type");
			View view = page(i);
			// Each case checks the tab the way the same type is checked on its own screen.
			switch (type) {
			case 101:
				XListView news = (XListView) view.findViewById(R.id.list);
				// The carousel list has one extra row on top of its items.
				pages(news, 1);
				opensBanner(view, R.id.viewpager, column(id, "bigImg"));
				// Position 1 is the carousel row; a tap there outside the pictures starts nothing.
				assertNull(open(news, 1)); // the carousel row outside its pictures
				opens(open(news, 2), items.getJSONObject(0), null);
				break;
			case 102: case 104: case 105: case 201: case 202:
				XListView list = (XListView) view.findViewById(type == 202 ? R.id.lv_favorite : R.id.refresh_listview);
				pages(list, 0);
				Intent started = open(list, 1);
				// Type 105 opens PhotoBrowserActivity and 202 ActivityView301; the others open
				// what SwitchIntent gives for the item's type.
				opens(started, items.getJSONObject(0), type == 105 ? PhotoBrowserActivity.class : type == 202 ? ActivityView301.class : null);
				if (type == 105) assertEquals(3, started.getParcelableArrayListExtra("imgSrcs").size());
				break;
			case 103: case 106: case 107:
				AbsListView grid = (AbsListView) view.findViewById(type == 107 ? R.id.refresh_listview : R.id.gv_homeGridView);
				// Grids show at most one page of 20.
				waitFor(() -> grid.getAdapter().getCount() == Math.min(20, items.size()));
				opens(open(grid, 0), items.getJSONObject(0), type == 103 ? WebViewTwo.class : null);
				break;
			case 108:
				AbsListView tiles = (AbsListView) view.findViewById(R.id.moregallery);
				waitFor(() -> tiles.getAdapter().getCount() == 20);
				opensBanner(view, R.id.viewPager, column(id, "bigImg"));
				opens(open(tiles, 0), items.getJSONObject(0), null);
				break;
			case 303:
				// The web tab loads its own url.
				assertEquals(url, shadowOf((WebView) view.findViewById(R.id.wv_webview)).getLastLoadedUrl());
				break;
			case 401:
				// Type 401 is the settings menu with 8 rows.
				assertEquals(8, ((ListView) view.findViewById(R.id.list_middle)).getCount());
				break;
			default:
				// An unknown type shows its request address as an error.
				assertEquals("请求地址:" + url, text(view.findViewById(R.id.tv_errorcode)));
			}
		}
	}

	@Test
	public void aNewTabListRebuildsThePagesShownFromTheCache() throws Exception {
		start(13);
		JSONArray tabs = column("100", "items");
		// Dropping the first entry makes the reply bring 12 tabs where the cache holds 13.
		Object first = tabs.remove(0);
		try {
			synchronized (portal) { // the portal answers once the cached tabs have their pages
				Intent intent = SwitchIntent.getStartIntent(app(), 100).putExtra("url", PortalServer.columnUrl("100"));
				activity = Robolectric.buildActivity(MyCustomization.class, intent).setup().get();
				pager = (ViewPager) activity.findViewById(R.id.pager);
				// Inside the lock, so these pages come from the cached tab list.
				waitFor(() -> pager.getChildCount() > 0);
			}
			waitFor(() -> pager.getAdapter().getCount() == 12);
			Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
			// Page 0 must now be the fragment for the former second entry, read from its "url"
			// argument.
			assertEquals(tabs.getJSONObject(0).getString("url"), shown.getArguments().getString("url"));
		} finally {
			// Reinserted at index 0 so later tests see all 13 tabs in order.
			tabs.add(0, first);
		}
	}

	@Test
	public void settingsTabClearsTheImageCacheChecksForUpdatesAndOpensItsPages() throws Exception {
		start(13);
		// Pictures are cached as files under the app's cache dir in "images".
		File images = new File(app().getCacheDir(), "images");
		waitFor(() -> images.list() != null && images.list().length > 0); // the first tab's pictures
		ListView menu = (ListView) page(11).findViewById(R.id.list_middle);
		String[] cached;
		do { // until the pictures still loading are stored
			cached = images.list();
			Thread.sleep(300);
		} while (cached.length != images.list().length);
		open(menu, 0);
		// The clear runs only after the confirm dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only files present before the clear are checked, so pictures stored later do not fail
		// the test.
		for (String name : cached) {
			assertFalse(name, new File(images, name).exists());
		}
		assertEquals(app().getString(R.string.clearcachesuccess), ShadowToast.getTextOfLatestToast());
		// Menu rows 1, 3, 4 and 5 open these screens, in that order.
		int[] rows = { 1, 3, 4, 5 };
		Class<?>[] screens = { UserFavorites.class, Feedback.class, AttentionUs.class, AboutUs.class };
		for (int k = 0; k < rows.length; k++) {
			assertEquals(screens[k].getName(), open(menu, rows[k]).getComponent().getClassName());
		}
		// Row 6 turns push on with a toast and starts no screen.
		assertNull(open(menu, 6));
		assertEquals("消息推送已开启", ShadowToast.getTextOfLatestToast());
		// With push on, a user-present broadcast starts the MyPush service.
		app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyPush.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// Row 7 asks before exiting instead of starting a screen.
		assertNull(open(menu, 7));
		assertEquals("确定要退出应用吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		open(menu, 2);
		// The portal's version matches the app's, so the check only toasts.
		waitFor(() -> app().getString(R.string.isnew).equals(ShadowToast.getTextOfLatestToast()));
		String description = portal.data().getJSONObject("version").getString("androidDesc");
		// A newer, not forced version: the dialog offers the update.
		portal.setVersion("2.0", false, "新版本");
		try {
			open(menu, 2);
			waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("版本号:2.0"));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The package downloads before the install intent starts, so the test waits for it.
			waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
			Intent install = next();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			// The downloaded file has the full length of the portal's package.
			assertEquals(portal.updatePackage().length, new File(install.getData().getPath()).length());

			portal.setVersion("2.0", true, "新版本");
			open(menu, 2);
			// Waits until the progress dialog has given way to the update dialog.
			waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
			// A forced update has no cancel button and stays open on back.
			assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			forced.onBackPressed();
			assertTrue(forced.isShowing());
		} finally {
			// Restores the version and description the other tests expect.
			portal.setVersion("1.0", false, description);
		}
	}

	@Test
	public void tabsLeftBeforeTheirAnswersDropThemAndComeBackWhole() throws Exception {
		start(13);
		synchronized (portal) { // the portal answers once the tabs that asked are gone
			jump(3);
			jump(0);
			jump(6);
			jump(10);
		}
		// Lets the held replies arrive and be handled by the destroyed tabs.
		settle();
		// Tab 0 is rebuilt and loads its full 21 rows again.
		XListView news = (XListView) jump(0).findViewById(R.id.list);
		waitFor(() -> rows(news) == 21);
	}

	@Test
	public void aFailedRefreshShowsTheCachedRowsOnce() throws Exception {
		start(13);
		JSONObject columns = portal.data().getJSONObject("columns");
		// Tabs 1, 8 and 9 show columns 102, 201 and 202; tab 9 uses lv_favorite.
		int[] tabs = { 1, 8, 9 };
		for (int tab : tabs) {
			XListView list = (XListView) page(tab).findViewById(tab == 9 ? R.id.lv_favorite : R.id.refresh_listview);
			waitFor(() -> rows(list) == 20);
			String id = tab == 1 ? "102" : tab == 8 ? "201" : "202";
			Object column;
			synchronized (portal) {
				column = columns.remove(id); // the portal answers 404
			}
			try {
				TextView header = pull(list);
				// The header returns to its pull text once the failed refresh ends.
				waitFor(() -> text(header).startsWith("下拉刷新"));
			} finally {
				synchronized (portal) {
					columns.put(id, column);
				}
			}
			// The cached 20 rows are shown once, not added a second time.
			assertEquals(id, 20, rows(list));
		}
	}

	@Test
	public void aRefreshedCarouselShowsOnlyItsNewPictures() throws Exception {
		start(13);
		View view = page(0);
		XListView news = (XListView) view.findViewById(R.id.list);
		ViewPager pictures = (ViewPager) view.findViewById(R.id.viewpager);
		waitFor(() -> rows(news) == 21 && pictures.getChildCount() > 0);
		JSONArray banner = column("101", "bigImg");
		List<Object> all = new ArrayList<Object>(banner);
		List<View> old = new ArrayList<View>();
		try {
			TextView header;
			synchronized (portal) { // a shorter carousel answers the pull the user made on the last picture
				header = pull(news);
				// Without animation, so page 2 is current at once; idle then lays out its
				// children.
				pictures.setCurrentItem(2, false);
				shadowOf(Looper.getMainLooper()).idle();
				// Records the old picture views to tell the rebuilt pager's views apart.
				for (int i = 0; i < pictures.getChildCount(); i++) old.add(pictures.getChildAt(i));
				// Removed while the lock holds the reply, so the answer brings two pictures.
				banner.remove(2);
			}
			waitFor(() -> text(header).startsWith("下拉刷新") && pictures.getChildCount() > 0);
			assertEquals(2, pictures.getAdapter().getCount());
			// None of the rebuilt pager's views is an old one.
			for (int i = 0; i < pictures.getChildCount(); i++) assertFalse(old.contains(pictures.getChildAt(i)));
			assertEquals(banner.getJSONObject(pictures.getCurrentItem()).getString("title"), text(view.findViewById(R.id.tv_image_description)));
		} finally {
			synchronized (portal) {
				banner.clear();
				banner.addAll(all);
			}
		}
	}

	@Test
	public void theMetroTabTurnsItsBannerAndTakesANewerShorterOrEmptyOne() throws Exception {
		start(13);
		ViewPager turning = (ViewPager) page(7).findViewById(R.id.viewPager);
		waitFor(() -> turning.getCurrentItem() == 1); // the first turn comes a second after the tab shows
		JSONArray banner = column("108", "bigImg");
		List<Object> all = new ArrayList<Object>(banner);
		try {
			// Tab 10 is more than one tab away, so tab 7's page is destroyed.
			jump(10);
			View view;
			synchronized (portal) { // the user swipes the cached banner to its last picture, then a shorter one comes
				view = jump(7);
				ViewPager cached = (ViewPager) view.findViewById(R.id.viewPager);
				waitFor(() -> cached.getAdapter() != null && cached.getAdapter().getCount() == 3);
				// The user is on the third picture when a reply with only two arrives.
				cached.setCurrentItem(2, false);
				banner.remove(2);
			}
			settle();
			ViewPager pictures = (ViewPager) view.findViewById(R.id.viewPager);
			assertEquals(2, pictures.getAdapter().getCount());
			// The caption matches whatever page the pager settled on.
			assertEquals(banner.getJSONObject(pictures.getCurrentItem()).getString("title"), text(view.findViewById(R.id.tv_image_description)));
			jump(10);
			synchronized (portal) {
				// An empty banner this time; the tiles must still show.
				banner.clear();
			}
			AbsListView tiles = (AbsListView) jump(7).findViewById(R.id.moregallery);
			settle();
			assertEquals(20, tiles.getAdapter().getCount());
		} finally {
			synchronized (portal) {
				banner.clear();
				banner.addAll(all);
			}
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static JSONArray column(String id, String key) {
		JSONObject column = portal.data().getJSONObject("columns").getJSONObject(id);
		// Null when the portal has no such column.
		return column == null ? null : column.getJSONArray(key);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static Intent next() {
		return shadowOf(app()).getNextStartedActivity();
	}

	private View tab(int position) {
		// The indicator's first child holds the tab views, one per page, in order.
		return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(position);
	}

	/** Chooses the tab and returns its page's view. */
	private View page(int position) {
		tab(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// For a position already created, instantiateItem returns the existing fragment, so this
		// is the page shown.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	/** Goes to the page as a finished swipe does, so that pages two tabs away are destroyed; returns its view. */
	private View jump(int position) {
		// Without smooth scrolling, the pager moves in one step, like a finished swipe.
		pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	/** Taps a row as a user does (the list's item listener, else the row's own) and returns the screen it started. */
	private static Intent open(AbsListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// performItemClick returns false when the list has no item listener; then the row's own
		// click runs.
		if (!list.performItemClick(row, position, position)) row.performClick();
		return next();
	}

	/** The screen the item's type names (or the given one), with the item's url. */
	private static void opens(Intent started, JSONObject item, Class<?> screen) {
		// A null screen means the item's type decides the expected class.
		String expected = screen != null ? screen.getName()
				: SwitchIntent.getStartIntent(app(), item.getIntValue("type")).getComponent().getClassName();
		assertEquals(expected, started.getComponent().getClassName());
		assertEquals(item.getString("url"), started.getStringExtra("url"));
	}

	private static void opensBanner(View view, int pagerId, JSONArray banner) throws Exception {
		ViewPager pictures = (ViewPager) view.findViewById(pagerId);
		// a refresh rebuilds the carousel at page 0
		waitFor(() -> pictures.getChildCount() > 0
				&& banner.getJSONObject(pictures.getCurrentItem()).getString("title").equals(text(view.findViewById(R.id.tv_image_description))));
		// Read after the wait, so it is the page whose caption was just matched.
		JSONObject shown = banner.getJSONObject(pictures.getCurrentItem());
		pictures.getChildAt(0).performClick();
		opens(next(), shown, null);
	}

	private static int rows(ListView list) {
		// Header and footer excluded, as in ListScreensTest.rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Page 1 holds 20 of the column's 25 items; the footer loads the other 5; a pull brings page 1 back. */
	private static void pages(final XListView list, final int extraRows) throws Exception {
		// extraRows is 1 for the carousel list and 0 for plain lists.
		waitFor(() -> rows(list) == 20 + extraRows);
		ListAdapter adapter = list.getAdapter();
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		waitFor(() -> rows(list) == 25 + extraRows);
		final TextView header = pull(list);
		// Waits for the header text too, so the refresh has finished, not just the rows.
		waitFor(() -> rows(list) == 20 + extraRows && text(header).startsWith("下拉刷新"));
	}

	/** Pulls the list down to refresh it and returns its header's text view. */
	private static TextView pull(XListView list) {
		// a pull from the lowest row: rows that take clicks let the list take the gesture from its second move on
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] pulled = { 0, 20, 40, 440, 440 };
		for (int i = 0; i < actions.length; i++) {
			// Starts 10 px above the list's bottom and moves 20, 40 and 440 px down, releasing at
			// 440.
			MotionEvent ev = MotionEvent.obtain(now, now + i * 50, actions[i], 100, list.getHeight() - 10 + pulled[i], 0);
			list.dispatchTouchEvent(ev);
			ev.recycle();
		}
		// The header is adapter entry 0; its first child holds the status text.
		TextView header = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		// Right after release the header must already say it is refreshing.
		assertTrue(text(header).startsWith("正在刷新"));
		return header;
	}

	/** Runs the main looper until every request of the app is answered and its answer handled. */
	private static void settle() throws Exception {
		// The cast holds only if HttpUtil.client's pool is a ThreadPoolExecutor; the wait ends
		// when no thread is running a request.
		waitFor(() -> ((ThreadPoolExecutor) HttpUtil.client.getThreadPool()).getActiveCount() == 0);
	}
}
