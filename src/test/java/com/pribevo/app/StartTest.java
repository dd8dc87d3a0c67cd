/*
 * Launches SplashActivity with the launcher's intent against the portal fake that PortalTest
 * provides, and checks the first start, the refusal when there is no ANDROID_ID, and the update
 * dialog with its download. The @Before sets the portal to the unforced version 1.0, so a plain
 * launch shows no update. updateDialog raises the portal to 2.0 and then waits for a new
 * AlertDialog to appear. Portal logs such as devices() and requests() are counted before an
 * action, so each assertion sees only what that action added. launch, awaitStartedActivity,
 * advance and waitFor are PortalTest helpers that the tests call in order.
 */
package com.pribevo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.pribevo.app.db.domain.InitViewPO;
import com.pribevo.app.db.impl.InitViewDaoImpl;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.view.SplashActivity;

import cn.gov.bradenia.app.R;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

/** SplashActivity started from the launcher: first start, the emulator refusal and the update. */
public class StartTest extends PortalTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void installedVersion() {
		// Version 1.0, not forced, with empty notes; updateDialog later replaces this with 2.0 to
		// make the dialog appear.
		portal.setVersion("1.0", false, "");
	}

	/**
	 * With withAndroidId false, ANDROID_ID stays unset, which is the case the refusal test needs;
	 * the intent comes from the package manager, so it is the launcher's own.
	 */
	private Activity launch(boolean withAndroidId) throws Exception {
		if (withAndroidId) {
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60");
		}
		return launchActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	@Test
	public void firstStartStoresTheConfigurationsAndOpensMainWithThem() throws Exception {
		// Sizes taken before the launch, so the posted device and the version request below are
		// counted only from this launch on.
		int devices = portal.devices().size(), requests = portal.requests().size();
		launch(true);
		Intent main = awaitStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		// Opens the file read-only by its path, to see what the splash left on disk rather than
		// what a DAO would create.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("pribevo_common.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor copied = db.rawQuery("select name from sqlite_master where name = 'help'", null); // only the asset has it
		assertEquals(1, copied.getCount());
		copied.close();
		db.close();
		assertEquals(devices + 1, portal.devices().size());
		// The first device posted by this launch must carry the site id inside its deviceInfo
		// JSON.
		assertTrue(portal.devices().get(devices).get("deviceInfo").contains("\"siteId\":\"11061428\""));
		assertTrue(portal.requests().subList(requests, portal.requests().size()).toString().contains("app-version!getVersionByAppos.action"));

		// The second launch finds the configurations already stored; the unchanged device count
		// shows that registration is not repeated.
		launch(true);
		awaitStartedActivity();
		assertEquals("a second start posts nothing", devices + 1, portal.devices().size());
		// Row _id 0, 1 and 2 must hold the left, bottom and right configuration. Each row's
		// content must equal the matching extra of the first Main intent; for example, row 1 has
		// type "bottom" and is passed as "initbottom".
		String[] extras = { "fenlei", "initbottom", "right" }, kinds = { "left", "bottom", "right" };
		for (int id = 0; id < 3; id++) {
			List<InitViewPO> rows = new InitViewDaoImpl().findByCondition("_id=?", new String[] { String.valueOf(id) }, null);
			assertEquals(1, rows.size());
			assertEquals(kinds[id], JsonUtil.getNodeJson(rows.get(0).getContent(), "type"));
			assertEquals(rows.get(0).getContent(), main.getStringExtra(extras[id]));
		}
	}

	@Test
	public void withoutAnAndroidIdSplashRefusesAndFinishesAfterTwoSeconds() throws Exception {
		Activity splash = launch(false);
		assertEquals("不支持在模拟器运行，程序2秒后退出", ShadowToast.getTextOfLatestToast());
		advance(1900);
		assertFalse(splash.isFinishing());
		advance(200);
		assertTrue(splash.isFinishing());
	}

	/**
	 * Remembers the last dialog, launches, then moves the clock on 100 ms at a time, with short
	 * real sleeps so background work can post back, until a different dialog shows or 20 s pass;
	 * the message joins the version and the notes.
	 */
	private AlertDialog updateDialog(boolean force) throws Exception {
		portal.setVersion("2.0", force, "新增图集栏目");
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		launch(true);
		long end = System.currentTimeMillis() + 20000;
		while (ShadowAlertDialog.getLatestAlertDialog() == shown && System.currentTimeMillis() < end) {
			advance(100);
			Thread.sleep(20);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本号:2.0\n新增图集栏目", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void updateDownloadsThePackageInRangesThenAsksOnceToInstallIt() throws Exception {
		// Presses the positive button; its click task still has to run on the main looper.
		updateDialog(false).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs queued main-looper tasks one at a time until a ProgressDialog is the latest dialog.
		while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
			main.runOneTask(); // the button's click
		}
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		List<Intent> installs = new ArrayList<Intent>();
		int shown = 0;
		// message by message, until a second after the installer was asked for (at most 30 s)
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			// An idle looper means the download has not posted yet, so wait briefly; otherwise run
			// one task and require the progress never to go down between tasks.
			if (main.isIdle()) {
				Thread.sleep(5);
			} else {
				main.runOneTask();
				assertTrue("the progress went back", progress.getProgress() >= shown);
				shown = progress.getProgress();
			}
			Intent started = shadowOf(app).getNextStartedActivity();
			// installs.add always returns true, so any started activity is recorded, and the
			// deadline moves to one second later so that a second install request would still be
			// caught.
			if (started != null && installs.add(started)) {
				end = System.currentTimeMillis() + 1000;
			}
		}
		assertEquals(1, installs.size());
		Intent install = installs.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file must equal the portal's package byte for byte, and the maximum must equal
		// its length, so no range was lost or written twice.
		assertArrayEquals(portal.updatePackage(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(portal.updatePackage().length, progress.getMax());
		assertEquals(progress.getMax(), progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void cancelOpensMainAndAForcedUpdateHasNoCancel() throws Exception {
		View cancel = updateDialog(false).getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		assertEquals(Main.class.getName(), awaitStartedActivity().getComponent().getClassName());

		// A forced update hides the negative button (GONE), so the dialog cannot be cancelled.
		assertEquals(View.GONE, updateDialog(true).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void aFailedDownloadSaysSoAndOpensMain() throws Exception {
		// This edits the portal's shared version data in place; the finally puts the URL back so
		// later tests download the real package.
		JSONObject version = portal.data().getJSONObject("version");
		String url = version.getString("androidUpdateUrl");
		version.put("androidUpdateUrl", PortalServer.HOST + "/img/m101.png"); // served whole, whatever Range asks
		try {
			updateDialog(false).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The failed download still ends in Main, with the connectfail toast.
			assertEquals(Main.class.getName(), awaitStartedActivity().getComponent().getClassName());
			assertEquals(app.getString(R.string.connectfail), ShadowToast.getTextOfLatestToast());
		} finally {
			version.put("androidUpdateUrl", url);
		}
	}

	@Test
	public void comingBackToTheSplashOpensMainOnce() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60");
		// Built directly rather than launched, and taken through pause, stop, restart and resume
		// so that the resume path runs a second time.
		Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().restart().resume();
		assertEquals(Main.class.getName(), awaitStartedActivity().getComponent().getClassName());
		// the splash holds itself up to 7 s (Thread.sleep) before it opens Main
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			advance(100);
		}
		// After waiting past the hold, the second resume has started no second Main.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
