/*
 * Opens the metro screens the way a user does. startMain builds Main from the portal's left, right
 * and bottom menus and drains the intents its tabs start. open then taps a left-menu entry and
 * starts whatever Main asked for. Tests check banner, dots, tiles and footer against the same
 * portal JSON the server answers from. assertOpens compares each start with the component
 * SwitchIntent maps the item's type to. A test that changes a banner restores it in a finally
 * block.
 */
package com.pribevo.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.Main;
import com.pribevo.app.PortalTest;
import com.pribevo.app.engine.SwitchIntent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.gov.bradenia.app.R;
import portal.PortalServer;

/** The metro screens (types 108, 109, 500–502, SimpleGridView, MetroActivity), opened from Main's left menu. */
public class MetroScreensTest extends PortalTest {
	/**
	 * Built fresh before every test; it is also the context for SwitchIntent in several tests.
	 */
	private Main main;

	@Before
	public void startMain() {
		JSONObject data = portal.data();
		// Main gets its three menus as JSON strings in the "fenlei", "right" and "initbottom"
		// extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class)
				.putExtra("fenlei", data.getJSONObject("left").toJSONString())
				.putExtra("right", data.getJSONObject("right").toJSONString())
				.putExtra("initbottom", data.getJSONObject("bottom").toJSONString());
		main = Robolectric.buildActivity(Main.class, intent).setup().get();
		while (next() != null) ; // the tabs' screens
	}

	/** Taps the left-menu entry of this type, as the user does, and starts the screen Main asks for. */
	private Activity open(int type) throws Exception {
		JSONArray menu = portal.data().getJSONObject("left").getJSONArray("items");
		// Finds the first menu entry of the type; a type not in the menu runs past the end and
		// throws rather than passing.
		int position = 0;
		while (menu.getJSONObject(position).getIntValue("type") != type) position++;
		((ListView) main.findViewById(R.id.lv_left)).performItemClick(null, position, position);
		return start(next());
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		// Unchecked cast: the class comes from the component Main put in the intent.
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next screen started is the one SwitchIntent gives for the item's type, with the item's url. */
	private static void assertOpens(JSONObject item) {
		Intent next = next();
		// Compares whole components, so package and class must both match.
		assertEquals(SwitchIntent.getStartIntent(RuntimeEnvironment.getApplication(), item.getIntValue("type")).getComponent(), next.getComponent());
		assertEquals(item.getString("url"), next.getStringExtra("url"));
	}

	private static JSONObject column(String id) {
		return portal.data().getJSONObject("columns").getJSONObject(id);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void metro108RotatesTheBannerAndOpensShownPageAndTiles() throws Exception {
		Activity metro = open(108);
		ViewGroup pager = metro.findViewById(R.id.viewPager);
		LinearLayout dots = metro.findViewById(R.id.ll_points);
		GridView tiles = metro.findViewById(R.id.moregallery);
		// Waits for both the three banner dots and 20 tiles before any check.
		waitFor(() -> dots.getChildCount() == 3 && tiles.getAdapter().getCount() == 20);
		JSONArray banner = column("108").getJSONArray("bigImg");
		JSONArray items = column("108").getJSONArray("items");
		assertEquals(banner.getJSONObject(0).getString("title"), text(metro.findViewById(R.id.tv_image_description)));
		assertTrue(dots.getChildAt(0).isEnabled());
		// Waits for the automatic turn to page 1; the caption and dots must follow it.
		waitFor(() -> ((android.support.v4.view.ViewPager) pager).getCurrentItem() == 1);
		assertEquals(banner.getJSONObject(1).getString("title"), text(metro.findViewById(R.id.tv_image_description)));
		assertTrue(dots.getChildAt(1).isEnabled() && !dots.getChildAt(0).isEnabled());
		pager.getChildAt(0).performClick(); // every page image opens the page shown
		assertOpens(banner.getJSONObject(1));
		View tile = tiles.getAdapter().getView(2, null, tiles);
		assertEquals(items.getJSONObject(2).getString("title"), text(tile.findViewById(R.id.text)));
		// Tile 2 shows and opens the column's third item.
		tiles.performItemClick(tile, 2, 2);
		assertOpens(items.getJSONObject(2));
	}

	@Test
	public void metro500FooterShowsCopyrightDialsAndShares() throws Exception {
		Activity metro = open(500);
		JSONArray ext = portal.data().getJSONArray("ext");
		waitFor(() -> text(metro.findViewById(R.id.tv_copyright)).equals(ext.getJSONObject(0).getString("tempString")));
		metro.findViewById(R.id.ll_callNum).performClick();
		Intent call = next();
		// The footer dials directly: ACTION_CALL with "tel:" plus the number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + ext.getJSONObject(1).getString("tempString"), call.getDataString());
		metro.findViewById(R.id.ll_sharMsg).performClick();
		// The started intent wraps the share; its EXTRA_INTENT is the intent carrying the text.
		Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(ext.getJSONObject(2).getString("tempString"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void metro501ShowsFiveTilesAndMoreOpeningTheWholeColumn() throws Exception {
		Activity metro = open(501);
		android.support.v4.view.ViewPager pager = metro.findViewById(R.id.viewPager);
		GridView tiles = metro.findViewById(R.id.moregallery);
		// 6 tiles are five items plus the "更多" tile.
		waitFor(() -> tiles.getAdapter().getCount() == 6 && pager.getChildCount() > 0);
		JSONArray items = column("501").getJSONArray("items");
		// The page is read before the click, since it is the page shown that opens.
		JSONObject shown = column("501").getJSONArray("bigImg").getJSONObject(pager.getCurrentItem());
		pager.getChildAt(0).performClick();
		assertOpens(shown);
		tiles.performItemClick(null, 4, 4);
		assertOpens(items.getJSONObject(4));
		// Tile 5 is the added "更多" tile; it starts SimpleGridView on the whole column 501.
		View more = tiles.getAdapter().getView(5, null, tiles);
		assertEquals("更多", text(more.findViewById(R.id.text)));
		tiles.performItemClick(more, 5, 5);
		Intent all = next();
		assertEquals(SimpleGridView.class.getName(), all.getComponent().getClassName());
		assertEquals(PortalServer.columnUrl("501"), all.getStringExtra("url"));
		Activity grid = start(all);
		GridView cells = grid.findViewById(R.id.gv_homeGridView);
		// The full grid shows page one's 20 items.
		waitFor(() -> cells.getAdapter().getCount() == 20);
		View cell = cells.getAdapter().getView(7, null, cells);
		assertEquals(items.getJSONObject(7).getString("title"), text(cell.findViewById(R.id.focusTitle)));
		// The cell takes its own click and opens its item.
		cell.performClick();
		assertOpens(items.getJSONObject(7));
	}

	@Test
	public void metro109ShowsPictureRowsInTwoAlternatingLayouts() throws Exception {
		Activity metro = open(109);
		ListView rows = metro.findViewById(R.id.listView);
		waitFor(() -> rows.getAdapter().getCount() == 20);
		JSONArray items = column("109").getJSONArray("items");
		for (int i = 0; i < 3; i++) {
			ViewGroup row = (ViewGroup) rows.getAdapter().getView(i, null, rows);
			assertEquals(items.getJSONObject(i).getString("title"), text(row.findViewById(R.id.tv_text)));
			// Even rows start with an ImageView and odd rows do not, so the two layouts alternate
			// from row 0.
			assertEquals(i % 2 == 0, row.getChildAt(0) instanceof ImageView);
		}
	}

	@Test
	public void metro502ToastsTheStatusCodeWhenTheRequestFails() throws Exception {
		// Column 999 does not exist, so the request answers 404.
		start(SwitchIntent.getStartIntent(main, 502).putExtra("url", PortalServer.columnUrl("999")));
		// The toast is the get_date_error string followed by the status.
		String expected = RuntimeEnvironment.getApplication().getString(R.string.get_date_error) + 404;
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void plainMetroShowsBannerAndTileGrid() throws Exception {
		// MetroActivity started by class on column 108's data, not through a menu.
		Activity metro = start(new Intent(RuntimeEnvironment.getApplication(), MetroActivity.class).putExtra("url", PortalServer.columnUrl("108")));
		LinearLayout dots = metro.findViewById(R.id.ll_points);
		GridView tiles = metro.findViewById(R.id.moregallery);
		waitFor(() -> dots.getChildCount() == 3 && tiles.getAdapter().getCount() == 20);
		assertEquals(column("108").getJSONArray("bigImg").getJSONObject(0).getString("title"), text(metro.findViewById(R.id.tv_image_description)));
		tiles.performItemClick(null, 1, 1);
		assertOpens(column("108").getJSONArray("items").getJSONObject(1));
	}

	@Test
	public void plainMetroLeftBeforeTheReplyDropsIt() throws Exception {
		ListScreensTest.leaveBeforeTheReply(new Intent(RuntimeEnvironment.getApplication(), MetroActivity.class).putExtra("url", PortalServer.columnUrl("108")));
	}

	@Test
	public void metroPageWithoutBannerOrFooterStillShowsItsTiles() throws Exception {
		// A type-108 screen given column 109, so its reply has tiles but no banner or footer data.
		Activity metro = start(SwitchIntent.getStartIntent(main, 108).putExtra("url", PortalServer.columnUrl("109")));
		GridView tiles = metro.findViewById(R.id.moregallery);
		waitFor(() -> tiles.getAdapter().getCount() == 20);
		// After advance(100), the tiles must still be 20 and both optional sections hidden.
		advance(100);
		assertEquals(20, tiles.getCount());
		assertEquals(View.GONE, metro.findViewById(R.id.ll_otherall).getVisibility());
		assertEquals(View.GONE, metro.findViewById(R.id.ll_copyright).getVisibility());
	}

	/** Reopened, a metro screen shows its cached three banners, the user swipes to the third, and the reply brings fewer. */
	@Test
	public void metroScreensShowTheFirstBannerWhenTheReplyBringsFewerThanTheCache() throws Exception {
		JSONArray banner = column("108").getJSONArray("bigImg");
		List<Object> three = new ArrayList<>(banner);
		try {
			// Type 0 stands for MetroActivity started by class; 108 and 501 come through
			// SwitchIntent.
			for (int type : new int[] { 0, 108, 501 }) {
				// left is how many banners the second reply brings: 2 (fewer than the cached 3) or
				// 0.
				for (int left : new int[] { 2, 0 }) {
					banner.clear();
					// Each pass starts from the full three banners, so the first run caches three.
					banner.addAll(three);
					Intent intent = (type == 0 ? new Intent(main, MetroActivity.class) : SwitchIntent.getStartIntent(main, type)).putExtra("url", PortalServer.columnUrl("108"));
					ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
					LinearLayout first = screen.get().findViewById(R.id.ll_points);
					waitFor(() -> first.getChildCount() == 3);
					// These controllers are not tracked anywhere else, so each is torn down here.
					screen.pause().stop().destroy();
					// subList(left, 3).clear() keeps the first left banners: with 2, the third is
					// dropped; with 0, all go.
					banner.subList(left, 3).clear();
					LinearLayout dots;
					ViewPager pager;
					synchronized (portal) { // the reply waits until the cached banners are shown and swiped
						// The same class again, on the same intent, so it shows the cache first.
						screen = Robolectric.buildActivity(screen.get().getClass(), intent).setup();
						dots = screen.get().findViewById(R.id.ll_points);
						pager = screen.get().findViewById(R.id.viewPager);
						LinearLayout cached = dots;
						waitFor(() -> cached.getChildCount() == 3);
						// The user is on page 2 when the reply comes, a page the shorter reply no
						// longer has.
						pager.setCurrentItem(2);
					}
					LinearLayout shown = dots;
					waitFor(() -> shown.getChildCount() == left);
					advance(100);
					// With two banners, the pager keeps both pages as children; with none, it has
					// none.
					assertEquals(type + " " + left, left, pager.getChildCount());
					// For two banners, checks the page shown, then the other one (1 minus it); for
					// none, nothing.
					for (int page : left == 0 ? new int[0] : new int[] { pager.getCurrentItem(), 1 - pager.getCurrentItem() }) {
						pager.setCurrentItem(page); // first the page shown (the timer may have moved it), then a swipe
						assertEquals(banner.getJSONObject(page).getString("title"), text(screen.get().findViewById(R.id.tv_image_description)));
						// Exactly one dot is enabled, the one for the page shown.
						assertTrue(dots.getChildAt(page).isEnabled() && !dots.getChildAt(1 - page).isEnabled());
					}
					screen.pause().stop().destroy();
				}
			}
		} finally {
			banner.clear();
			banner.addAll(three);
		}
	}
}
