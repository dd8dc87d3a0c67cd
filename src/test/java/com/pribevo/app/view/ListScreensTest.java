/*
 * Drives the list and picture screens through Robolectric against the portal stub that PortalTest
 * provides. Each screen starts by type through SwitchIntent, or by class, with its column's url in
 * the "url" extra. Each test waits for the rows a reply brings, then taps rows, the load-more
 * footer or a pull gesture. It checks the next started screen by class and article url. Column
 * data lives in the shared portal JSON, so a test that removes or shortens a column puts it back
 * in a finally block. Every controller made by start is kept in screens and torn down after the
 * test.
 */
package com.pribevo.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.PortalTest;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.view.adapter.ItemTwoAdapter;
import com.pribevo.app.engine.SwitchIntent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.gov.bradenia.app.R;
import portal.PortalServer;

/** The list and picture screens (types 101-107, 201, 202, TopPicView, the photo browser) against stubs/portal. */
public class ListScreensTest extends PortalTest {
	/**
	 * Controllers started through start(Intent, String), in start order. A test that restarts a
	 * screen removes index 0 itself and destroys it, so closeScreens does not destroy it a second
	 * time.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	@After
	public void closeScreens() {
		for (ActivityController<? extends Activity> screen : screens) {
			// Pause, stop and destroy run in the order Android leaves a screen, so no screen
			// outlives its test.
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void topMorePicViewShowsCarouselPagesAndCachedFirstPage() throws Exception {
		// The carousel row sits at adapter position 1, after the pull header at 0, so 21 rows are
		// page one's 20 items plus the carousel row.
		Activity screen = start(101, "101");
		ListView list = screen.findViewById(R.id.list);
		waitFor(() -> rows(list) == 21);
		View carousel = list.getAdapter().getView(1, null, list);
		ViewPager pager = carousel.findViewById(R.id.viewpager);
		ViewGroup points = carousel.findViewById(R.id.ll_points);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, points.getChildCount());
		// Takes the page after the current one, modulo 3, so a change is seen wherever the
		// automatic turn left the pager: current 2 gives 0, current 0 gives 1.
		int shown = (pager.getCurrentItem() + 1) % 3;
		pager.setCurrentItem(shown);
		// The caption array is indexed by the same page number: shown 1 expects the second
		// caption.
		assertEquals(new String[] { "政务公开目录更新", "办事指南：社保查询", "全市经济运行平稳" }[shown], text(carousel, R.id.tv_image_description));
		assertTrue(points.getChildAt(shown).isEnabled());
		assertTrue(!points.getChildAt((shown + 1) % 3).isEnabled());
		// Child 0 is clicked, yet the expected article follows the page shown, so every picture
		// opens the current page. Page 1 ("101-b2") opens ActivityView303, pages 0 and 2 open
		// ActivityView301.
		pager.getChildAt(0).performClick();
		assertOpened(shown == 1 ? ActivityView303.class : ActivityView301.class, article("101-b" + (shown + 1)));
		list.performItemClick(null, 1, 1); // the caption strip of the carousel row
		// getNextStartedActivity takes the intent off Robolectric's queue, so null here means the
		// tap started nothing, and later assertOpened calls see only their own starts.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		list.performItemClick(null, 2, 2);
		assertOpened(ActivityView301.class, article("101-1"));
		// The first load-more brings page two's 5 rows (21 to 26); the second finds no further
		// page and only toasts.
		loadMore(list);
		waitFor(() -> rows(list) == 26);
		loadMore(list);
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		// A picture view from before the pull is kept so the test can tell that the rebuilt pager
		// holds new child views.
		View picture = pager.getChildAt(0);
		pull(list);
		waitFor(() -> rows(list) == 21);
		assertTrue(pager.getChildCount() > 0 && pager.indexOfChild(picture) < 0); // the rebuilt carousel shows only its new pictures

		// Removed from screens before it is destroyed here, so closeScreens leaves it alone and
		// the restarted screen is the only one open.
		screens.remove(0).pause().stop().destroy();
		JSONObject columns = portal.data().getJSONObject("columns");
		// Without column 101 the next request answers 404, while the screen's cache from the first
		// run stays.
		Object column = columns.remove("101");
		try {
			Activity again = start(101, "101");
			// The toast joins the hande_httperror_arg string and the status, that text followed by
			// 404.
			waitFor(() -> (screen.getString(R.string.hande_httperror_arg) + 404).equals(ShadowToast.getTextOfLatestToast()));
			// Despite the failed reply, the cached 21 rows and column title from the first run are
			// shown.
			assertEquals(21, rows((ListView) again.findViewById(R.id.list)));
			assertEquals("要闻", text(again, R.id.tv_showTitleMsg));
		} finally {
			// Restored so later tests find column 101 again.
			columns.put("101", column);
		}
	}

	@Test
	public void topMorePicViewDropsTheCachedCarouselWhenTheReplyHasNone() throws Exception {
		ListView first = start(101, "101").findViewById(R.id.list);
		waitFor(() -> rows(first) == 21); // the cache now holds three pictures
		screens.remove(0).pause().stop().destroy();
		// The live bigImg list of column 101 is cleared so the next reply carries no pictures;
		// saved keeps a copy for the finally block.
		List<Object> pictures = portal.data().getJSONObject("columns").getJSONObject("101").getJSONArray("bigImg");
		List<Object> saved = new ArrayList<>(pictures);
		pictures.clear();
		try {
			ViewGroup points;
			ViewPager pager;
			synchronized (portal) { // the reply waits until the cached pictures are shown
				ListView list = start(101, "101").findViewById(R.id.list);
				View carousel = list.getAdapter().getView(1, null, list);
				points = carousel.findViewById(R.id.ll_points);
				pager = carousel.findViewById(R.id.viewpager);
				// points is assigned inside the block, so the copies cached and shown give the
				// lambdas effectively final variables.
				ViewGroup cached = points;
				// Waiting while the lock is held means these three dots come from the cache, not
				// from the reply.
				waitFor(() -> cached.getChildCount() == 3);
			}
			ViewGroup shown = points;
			// Once the lock is released, the empty reply arrives and the dots drop to none.
			waitFor(() -> shown.getChildCount() == 0);
			// After advance(100), the pager must also hold no picture views, not just the dots.
			advance(100);
			assertEquals(0, pager.getChildCount());
		} finally {
			pictures.addAll(saved);
		}
	}

	/** The picture grid and the carousel list pass each step of their lifecycle once, as Android runs it. */
	@Test
	public void pictureScreensPauseAndResumeOnce() throws Exception {
		List<String> steps = new ArrayList<>();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					// The proxy implements the whole callback interface. Unmatched methods fall
					// through to return null, and substring(10) strips "onActivity", so
					// "onActivityResumed" is stored as "Resumed".
					if (method.getName().matches("onActivity(Started|Resumed|Paused|Stopped)")) steps.add(method.getName().substring(10));
					return null;
				}));
		for (int type : new int[] { 103, 101 }) {
			// Cleared per type because the callbacks stay registered on the application for the
			// whole loop.
			steps.clear();
			start(type, "" + type);
			// setup gives Started and Resumed, and this pause and resume add Paused and Resumed; a
			// step run twice shows as an extra entry. The type string in the message names the
			// failing screen.
			screens.get(screens.size() - 1).pause().resume();
			assertEquals(type + "", Arrays.asList("Started", "Resumed", "Paused", "Resumed"), steps);
		}
	}

	/** Screens left while their first reply is on its way drop the reply. */
	@Test
	public void picturePagesLeftBeforeTheirReplyDropIt() throws Exception {
		// TopPicView started by class, then type 101 through SwitchIntent; both get column 101's
		// url.
		leaveBeforeTheReply(new Intent(RuntimeEnvironment.getApplication(), TopPicView.class).putExtra("url", PortalServer.columnUrl("101")));
		leaveBeforeTheReply(SwitchIntent.getStartIntent(RuntimeEnvironment.getApplication(), 101).putExtra("url", PortalServer.columnUrl("101")));
	}

	/** Opens the screen, leaves it (pause, stop) while the portal holds the reply, destroys it once the reply has reached the main looper, and runs the looper. */
	static void leaveBeforeTheReply(Intent intent) throws Exception {
		ActivityController<? extends Activity> screen;
		// While the portal lock is held, the reply is held back, so the screen is set up and left
		// before any answer.
		synchronized (portal) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			screen.pause().stop();
		}
		// A fixed pause, giving the held request time to be answered and its result posted to the
		// main looper once the lock is free.
		Thread.sleep(1000);
		// Destroyed before the looper runs, so the queued reply reaches a screen already gone;
		// idle then runs it, and the test passes if nothing throws.
		screen.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pictureListsRefreshLoadMoreAndOpenTheTappedItem() throws Exception {
		// Types 102 and 104 share list id, page size and title format; only the title label
		// differs.
		for (int type : new int[] { 102, 104 }) {
			ListView list = start(type, "" + type).findViewById(R.id.refresh_listview);
			// These lists have no carousel row, so page one is exactly 20 rows.
			waitFor(() -> rows(list) == 20);
			View row = list.getAdapter().getView(1, null, list);
			assertEquals("政务公开目录更新（" + (type == 102 ? "政务" : "专题") + "1）", text(row, R.id.tvTitle));
			assertEquals("1评论", text(row, R.id.tvReview));
			loadMore(list);
			waitFor(() -> rows(list) == 25);
			pull(list);
			waitFor(() -> rows(list) == 20);
			// With the header at 0, position 3 is the third item, hence the "-3" article.
			list.performItemClick(null, 3, 3);
			assertOpened(ActivityView303.class, article(type + "-3"));
		}
	}

	@Test
	public void pictureGridOpensTheTappedPictureAndRetriesWhenEmpty() throws Exception {
		List<Object> items = portal.data().getJSONObject("columns").getJSONObject("103").getJSONArray("items");
		List<Object> saved = new ArrayList<>(items);
		// clearColumn empties the same items list that saved copied, so the first reply is empty.
		portal.clearColumn("103");
		Activity screen = start(103, "103");
		View retry = screen.findViewById(R.id.ib_emptyView);
		AdapterView<?> grid = screen.findViewById(R.id.gv_homeGridView);
		// An empty reply shows the retry button and hides the grid.
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getVisibility());
		// The items go back before retry is clicked, so its request brings page one.
		items.addAll(saved);
		retry.performClick();
		waitFor(() -> grid.getVisibility() == View.VISIBLE);
		// A grid has no header or footer, so rows is the plain adapter count.
		assertEquals(20, rows(grid));
		assertEquals("办事指南：社保查询（图片新闻2）", text(grid.getAdapter().getView(1, null, grid), R.id.tv_image_description));
		// No header shifts grid positions, so position 1 is the second item, "103-2".
		grid.performItemClick(null, 1, 1);
		assertOpened(ActivityView302.class, article("103-2"));
	}

	@Test
	public void albumsOpenThePhotoBrowser() throws Exception {
		ListView list = start(105, "105").findViewById(R.id.refresh_listview);
		waitFor(() -> rows(list) == 20);
		View row = list.getAdapter().getView(1, null, list);
		// The album row's third picture slot is shown.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_img_item3).getVisibility());
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotoBrowserActivity.class.getName(), next.getComponent().getClassName());
		// The browser is built from the captured intent, so it gets exactly the extras the list
		// passed.
		Activity browser = Robolectric.buildActivity(PhotoBrowserActivity.class, next).setup().get();
		assertEquals("政务公开目录更新 之一", text(browser, R.id.tv_description));
		// Page numbers count from 1: page index 2 shows "3/3".
		assertEquals("1/3", text(browser, R.id.tv_pageNo));
		((ViewPager) browser.findViewById(R.id.vp_photoView)).setCurrentItem(2);
		assertEquals("政务公开目录更新 之三", text(browser, R.id.tv_description));
		assertEquals("3/3", text(browser, R.id.tv_pageNo));
		// btn_original opens the album's own article in ActivityView301.
		browser.findViewById(R.id.btn_original).performClick();
		assertOpened(ActivityView301.class, article("105-1"));
	}

	@Test
	public void iconGridOpensTheTappedTile() throws Exception {
		AdapterView<?> grid = start(106, "106").findViewById(R.id.gv_homeGridView);
		waitFor(() -> rows(grid) == 16);
		// The tile's own view handles the click; tile 4 points at column 105, so ActivityView105
		// starts with that column's url.
		grid.getAdapter().getView(4, null, grid).performClick();
		assertOpened(ActivityView105.class, PortalServer.columnUrl("105"));
	}

	@Test
	public void imageTitleListOpensTheTappedRow() throws Exception {
		ListView list = start(107, "107").findViewById(R.id.refresh_listview);
		waitFor(() -> rows(list) == 20);
		assertEquals("全市经济运行平稳（便民服务3）", text(list.getAdapter().getView(2, null, list), R.id.tv_title));
		list.performItemClick(null, 2, 2);
		assertOpened(ActivityView303.class, article("107-3"));
	}

	@Test
	public void textNewsShowAuthorTimeCommentAndHotMark() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device clock shows today, as a phone's does
		ListView list = start(201, "201").findViewById(R.id.refresh_listview);
		waitFor(() -> rows(list) == 20);
		ListAdapter adapter = list.getAdapter();
		View second = adapter.getView(2, null, list);
		assertEquals("宣传部", text(second, R.id.tv_itemtwo_author));
		// The relative time is computed against the device clock set at the start of the test.
		assertEquals("5小时前", text(second, R.id.tv_itemtwo_date));
		assertEquals("2评论", text(second, R.id.tv_itemtwo_commentCount));
		// Row 1's item carries the mark, row 6's does not, so the image view is shown or gone per
		// item.
		assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.iv_itemtwo_showImage).getVisibility());
		assertEquals(View.GONE, adapter.getView(6, null, list).findViewById(R.id.iv_itemtwo_showImage).getVisibility());
		loadMore(list);
		waitFor(() -> rows(list) == 25);
		pull(list);
		waitFor(() -> rows(list) == 20);
		// An adapter over a single null entity still builds a row, falling back to "管理员" as author
		// and no mark.
		View placeholder = new ItemTwoAdapter(list.getContext(), Arrays.asList((TypeEntity) null)).getView(0, null, list);
		assertEquals("管理员", text(placeholder, R.id.tv_itemtwo_author));
		assertEquals(View.GONE, placeholder.findViewById(R.id.iv_itemtwo_showImage).getVisibility());
	}

	@Test
	public void loadMoreAsksForTheNextPageAfterAFailureAndAfterPageOne() throws Exception {
		ListView list = start(102, "102").findViewById(R.id.refresh_listview);
		waitFor(() -> rows(list) == 20);
		JSONObject columns = portal.data().getJSONObject("columns");
		// With column 102 removed, the page-two request answers 404 and the screen toasts; the
		// finally block restores it.
		Object column = columns.remove("102");
		try {
			loadMore(list);
			waitFor(() -> "404:网络连接失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			columns.put("102", column);
		}
		// After the failure, the footer asks for page two again rather than page three, so the 5
		// rows arrive: 20 to 25.
		loadMore(list);
		waitFor(() -> rows(list) == 25);

		List<Object> items = columns.getJSONObject("107").getJSONArray("items");
		List<Object> saved = new ArrayList<>(items);
		// Adding the first 20 items again gives column 107 45 items.
		items.addAll(saved.subList(0, 20)); // three pages: 20, 20 and 5
		try {
			// Type 107 opens a ToNextView, whose onLoadMore is called directly rather than through
			// the footer.
			ToNextView next = (ToNextView) start(107, "107");
			ListView imageTitles = next.findViewById(R.id.refresh_listview);
			waitFor(() -> rows(imageTitles) == 20);
			next.onLoadMore();
			// After page one, each call asks for the following page: 20 to 40, then the last 5 to
			// 45.
			waitFor(() -> rows(imageTitles) == 40);
			next.onLoadMore();
			waitFor(() -> rows(imageTitles) == 45);
		} finally {
			// Only the appended tail is removed, leaving the original list.
			items.subList(saved.size(), items.size()).clear();
		}
		// a reply already on its way when the screen is left is dropped
		leaveBeforeTheReply(SwitchIntent.getStartIntent(RuntimeEnvironment.getApplication(), 107).putExtra("url", PortalServer.columnUrl("107")));
	}

	@Test
	public void titleListRefreshesLoadsMoreAndOpensTheWebPage() throws Exception {
		ListView list = start(202, "202").findViewById(R.id.lv_favorite);
		waitFor(() -> rows(list) == 20);
		loadMore(list);
		waitFor(() -> rows(list) == 25);
		pull(list);
		// The wait ends once the count falls below 25, and the assertion then demands exactly 20,
		// so a wrong count fails instead of waiting on.
		waitFor(() -> rows(list) < 25);
		assertEquals(20, rows(list));
		loadMore(list);
		waitFor(() -> rows(list) == 25);
		// Title rows take their own click; position 16 after the header is item 16.
		list.getAdapter().getView(16, null, list).performClick();
		assertOpened(ActivityView301.class, article("202-16"));
	}

	@Test
	public void topPicViewShowsThePictureAndOpensTheTappedRow() throws Exception {
		// TopPicView is started by class on column 101's data.
		ListView list = start(new Intent(RuntimeEnvironment.getApplication(), TopPicView.class), "101").findViewById(R.id.list);
		waitFor(() -> rows(list) == 21);
		// Row 1 is the picture row with the first big picture's caption.
		assertEquals("政务公开目录更新", text(list.getAdapter().getView(1, null, list), R.id.tv_image_description));
		list.performItemClick(null, 1, 1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Position 3 is the second news item, "101-2", which opens in ActivityView302.
		list.performItemClick(null, 3, 3);
		assertOpened(ActivityView302.class, article("101-2"));
		loadMore(list);
		waitFor(() -> rows(list) == 26);
	}

	@Test
	public void failedRequestShowsTheScreensErrorToastWithTheStatus() throws Exception {
		// The expected text is the hande_httperror_arg string followed by the status 404.
		String error = RuntimeEnvironment.getApplication().getString(R.string.hande_httperror_arg) + 404;
		// 101's is in topMorePicViewShowsCarouselPagesAndCachedFirstPage
		Object[][] cases = { { 104, error }, { 107, error }, { 102, "404:网络连接失败,请重试" }, { 105, "数据加载失败，错误码：404" } };
		for (Object[] screen : cases) {
			// Clearing the toasts first keeps the previous case's toast from satisfying the wait.
			ShadowToast.reset();
			// Column "0" makes the request answer 404, so each screen shows its own error toast.
			start((Integer) screen[0], "0");
			waitFor(() -> screen[1].equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	private Activity start(int type, String column) throws Exception {
		// The column url is added by the Intent overload.
		return start(SwitchIntent.getStartIntent(RuntimeEnvironment.getApplication(), type), column);
	}

	private static String text(Object parent, int id) {
		// Looks under an Activity or a View; any other parent fails the cast.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private Activity start(Intent intent, String column) throws Exception {
		intent.putExtra("url", PortalServer.columnUrl(column));
		// The class comes from the intent's component, so one helper starts whatever screen
		// SwitchIntent returns. setup runs create, start and resume.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		screens.add(screen);
		return screen.get();
	}

	private static String article(String id) {
		return PortalServer.HOST + "/article/" + id + ".html";
	}

	private static void assertOpened(Class<?> screen, String url) {
		// Each call takes one intent off the queue, so successive checks see starts in order.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("url"));
	}

	/** Rows of a list, its pull header and load-more footer left out. */
	private static int rows(AdapterView<?> list) {
		int count = list.getAdapter().getCount();
		// For a list with one header and one footer, 23 adapter entries give 21 rows; grids count
		// every entry.
		return list instanceof ListView ? count - ((ListView) list).getHeaderViewsCount() - ((ListView) list).getFooterViewsCount() : count;
	}

	/** Taps the load-more footer. */
	private static void loadMore(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The footer is the last adapter entry; the view returned for it is clicked.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
	}

	/** Pulls the list down by a finger's steps from below the carousel and lets go. */
	private static void pull(ListView list) {
		long now = SystemClock.uptimeMillis();
		// Nine events 20 ms apart: down at y 200, seven moves each 100 lower to y 900, and up at y
		// 900 because min(i, 7) caps the offset.
		for (int i = 0; i <= 8; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 8 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			MotionEvent ev = MotionEvent.obtain(now, now + i * 20, action, 100, 200 + Math.min(i, 7) * 100, 0);
			list.dispatchTouchEvent(ev);
			// Returns the event to the pool once dispatched.
			ev.recycle();
		}
	}
}
