/*
 * Robolectric tests that drive Main from the launcher start, with the app's requests answered by
 * the PortalServer of PortalTest, and check what the user sees against the configurations that
 * server returns. mainIntent gets Main's intent the way the splash screen sends it; each test then
 * launches Main, clicks views and compares tab specs, menu rows and started intents with the
 * "bottom", "left" and "right" item arrays. The server is shared by the whole class, so a test
 * that changes its data puts it back in a finally block.
 */
package com.pribevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.util.PreferencesUtils;
import com.pribevo.app.view.SearchView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Main as SplashActivity opens it: bottom tabs, left and right menus, the network warning and Back. */
public class MainMenusTest extends PortalTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The user starts the app from the launcher; returns the intent SplashActivity opens Main with. */
	private Intent mainIntent() throws Exception {
		// Gives the device an ANDROID_ID before the launcher activity starts.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60");
		launchActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Returns the intent the launched activity starts, without launching that one.
		return awaitStartedActivity();
	}

	private static JSONArray items(String configuration) {
		// Reads the server's live data, so a change made to it shows in every later call until it
		// is restored.
		return portal.data().getJSONObject(configuration).getJSONArray("items");
	}

	/** Taps a row of a list or grid and returns what it started. */
	private Intent tap(AdapterView<?> list, int position) {
		// Builds a new row view for the click, then takes the next started intent from the
		// application's shadow, or null if nothing started.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(app).getNextStartedActivity();
	}

	private static void assertOpens(Intent started, JSONObject item) {
		// The component must be the one SwitchIntent maps the item's type to; the url extra is
		// checked only when the item has one.
		assertEquals(SwitchIntent.getStartIntent(RuntimeEnvironment.getApplication(), item.getIntValue("type")).getComponent(), started.getComponent());
		if (item.containsKey("url")) {
			assertEquals(item.getString("url"), started.getStringExtra("url"));
		}
	}

	@Test
	public void bottomTabsShowTheirItemsAndSettingsAndTitleTheBar() throws Exception {
		Main main = (Main) launchActivity(mainIntent());
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// Cloned so that adding the settings entry leaves the server's data unchanged.
		JSONArray items = (JSONArray) items("bottom").clone();
		// The test expects a settings tab after the configured ones, so its entry is added to the
		// expected items.
		items.add(JSONObject.parseObject("{'title':'设置','type':401,'imgSrc':'http://www.portal.example/eps/resources/desktop/images/appStyle/more.png'}"));
		for (int i = 0; i < items.size(); i++) {
			final JSONObject item = items.getJSONObject(i);
			ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(tabHost).getSpecByTag(item.getString("title")));
			assertEquals(item.getString("title"), ((TextView) tab.getIndicatorAsView().findViewById(R.id.tv_foot_item_name)).getText().toString());
			final ImageView icon = (ImageView) tab.getIndicatorAsView().findViewById(R.id.iv_bottom);
			// Passes only once the icon's address was requested from the server and the icon has a
			// drawable.
			waitFor(() -> portal.requests().contains("GET " + item.getString("imgSrc")) && icon.getDrawable() != null);
			assertOpens(tab.getContentAsIntent(), item);
			assertTrue(tab.getContentAsIntent().getBooleanExtra("isHome", false));
		}
		assertEquals(View.VISIBLE, tabHost.getTabWidget().getVisibility());
		// Selecting the second tab must put that tab's title in the title bar.
		tabHost.setCurrentTab(1);
		assertEquals(items.getJSONObject(1).getString("title"), ((TextView) main.findViewById(R.id.tv_showTitleMsg)).getText().toString());
	}

	@Test
	public void withoutANetworkMainBuildsFromTheStoredConfigurationsAndShowsTheWarning() throws Exception {
		mainIntent();
		// The network is removed after the splash run, so Main starts with no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// What SplashActivity opens when its requests failed: Main without the configurations.
		Main main = (Main) launchActivity(new Intent(app, Main.class));
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// Every configured bottom tab must still be built, with the same intents, although Main
		// got no configurations in its intent.
		for (Object item : items("bottom")) {
			assertOpens(shadowOf(shadowOf(tabHost).getSpecByTag(((JSONObject) item).getString("title"))).getContentAsIntent(), (JSONObject) item);
		}
		assertNotNull(shadowOf(tabHost).getSpecByTag("设置"));
		assertEquals("栏目导航", ((TextView) main.findViewById(R.id.tv_leftTitle)).getText().toString());
		View warning = main.findViewById(R.id.rl_netwarning);
		assertEquals(View.VISIBLE, warning.getVisibility());
		// Tapping the warning must open the system settings screen.
		warning.performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void backOnMainAsksBeforeExiting() throws Exception {
		Main main = (Main) launchActivity(mainIntent());
		// With the network up the warning stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.rl_netwarning).getVisibility());
		// Back in the current tab's screen hands its finish to Main (Robolectric's own Back would skip Main.finish).
		main.finishFromChild(main.getCurrentActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出应用吗?", shadowOf(ask).getMessage().toString());
		// The dialog only asks; Main stays open until the user answers.
		assertFalse(main.isFinishing());
	}

	@Test
	public void leftMenuListsTheLeftItemsAndOpensTheirScreens() throws Exception {
		Main main = (Main) launchActivity(mainIntent());
		main.findViewById(R.id.btn_showLeft).performClick();
		TextView header = (TextView) main.findViewById(R.id.tv_leftTitle);
		assertTrue(header.isShown());
		assertEquals(portal.data().getJSONObject("left").getString("headerName"), header.getText().toString());
		ListView list = (ListView) main.findViewById(R.id.lv_left);
		JSONArray items = items("left");
		assertEquals(items.size(), list.getCount());
		for (int i = 0; i < items.size(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(items.getJSONObject(i).getString("title"), ((TextView) row.findViewById(R.id.tv_leftmenu_title)).getText().toString());
		}
		// Tapping the second row opens its screen and closes the menu, which hides the header
		// again.
		assertOpens(tap(list, 1), items.getJSONObject(1));
		assertFalse(header.isShown());
	}

	@Test
	public void rightMenuShowsCachedThenServerHotWordsAndOpensTheSearch() throws Exception {
		Intent intent = mainIntent();
		String rightUrl = items("right").getJSONObject(0).getString("url");
		// Stored words are comma separated with a trailing comma; these two must show before the
		// server answers.
		PreferencesUtils.putString(app, "pribevo_searchCommend", "search_keywords", "旧词一,旧词二,");
		final Main main;
		final GridView grid;
		synchronized (portal) { // the portal answers nothing while the test holds it
			main = (Main) launchActivity(intent);
			grid = (GridView) main.findViewById(R.id.gv_hotsearch_word);
			waitFor(() -> grid.getCount() == 2);
			assertEquals("旧词一", grid.getItemAtPosition(0));
		}
		// Once the lock is released the server's words replace the stored ones and are saved back
		// in the same order.
		waitFor(() -> grid.getCount() == portal.hotWords().size());
		assertEquals("政务公开", grid.getItemAtPosition(0));
		assertTrue(PreferencesUtils.getString(app, "pribevo_searchCommend", "search_keywords", "").startsWith("政务公开,办事指南,"));

		main.findViewById(R.id.btn_showRight).performClick();
		assertTrue(grid.isShown());
		// Tapping a word starts SearchView with the right menu's url and the word, and closes the
		// menu.
		Intent search = tap(grid, 0);
		assertEquals(SearchView.class.getName(), search.getComponent().getClassName());
		assertEquals(rightUrl, search.getStringExtra("url"));
		assertEquals("政务公开", search.getStringExtra("word"));
		assertFalse(grid.isShown());

		main.findViewById(R.id.btn_showRight).performClick();
		// The search box opens SearchView with the same url and no word.
		main.findViewById(R.id.ll_search).performClick();
		search = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchView.class.getName(), search.getComponent().getClassName());
		assertEquals(rightUrl, search.getStringExtra("url"));
		assertNull(search.getStringExtra("word"));
	}

	@Test
	public void aRightUrlNotStartingWithHttpIsReportedAsAConfigurationError() throws Exception {
		JSONObject right = items("right").getJSONObject(0);
		String url = right.getString("url");
		// A url without the http scheme; the finally block restores it for later tests that share
		// the server.
		right.put("url", "portal.example/search");
		try {
			Main main = (Main) launchActivity(mainIntent());
			main.findViewById(R.id.btn_showRight).performClick();
			// Opening the right menu reports the bad url as a toast.
			assertEquals("服务端配置错误", ShadowToast.getTextOfLatestToast());
		} finally {
			right.put("url", url);
		}
	}
}
