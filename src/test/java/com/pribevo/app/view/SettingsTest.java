/*
 * Exercises the settings tab: clearing the image cache, checking for and downloading updates, the
 * rows that open other screens, and exit. @Before builds a fresh tab, and the helpers click rows
 * of list_middle by position and answer the latest question dialog. Progress dialogs are ignored
 * while looking for that question. The update tests change the version the portal advertises and
 * always restore 1.0 in finally, so that later tests see no update. One of them also points
 * PROXY_PORT at a closed port to force a failed connection.
 */
package com.pribevo.app.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.GloableParams;
import com.pribevo.app.PortalTest;
import com.pribevo.app.engine.SwitchIntent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import portal.PortalServer;

/** FourthView, the "设置" tab (type 401): clear cache, check for updates, its rows and exit. */
public class SettingsTest extends PortalTest {

	/**
	 * The controller is kept so that a test can pause, stop and destroy the screen while a
	 * download is still under way.
	 */
	private ActivityController<FourthView> screen;
	private FourthView settings;

	@Before
	public void openSettingsTab() {
		// The tab is opened with isHome set to true.
		screen = Robolectric.buildActivity(FourthView.class,
				SwitchIntent.getStartIntent(RuntimeEnvironment.getApplication(), 401).putExtra("isHome", true)).setup();
		settings = screen.get();
	}

	/**
	 * The row is passed as both the position and the id of the click.
	 */
	private void click(int row) {
		((ListView) settings.findViewById(R.id.list_middle)).performItemClick(null, row, row);
	}

	private static boolean toasted(int id) {
		// True only when the latest toast equals the text of the string resource.
		return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	private static AlertDialog question() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null while there is no dialog, while the latest one is a progress bar, or once it
		// has been dismissed. This lets waitFor(question() != null) wait for a real question.
		return dialog instanceof ProgressDialog || dialog == null || !dialog.isShowing() ? null : dialog;
	}

	private static void answer(int button) {
		question().getButton(button).performClick();
		// Idles the main looper, so that the work posted by the button runs before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void clearCacheEmptiesTheImageCacheAfterConfirming() throws Exception {
		// The image loader's cache lives under cacheDir/images.
		File images = new File(settings.getCacheDir(), "images");
		GloableParams.imageLoader.display(new ImageView(settings), PortalServer.HOST + "/img/m101.png");
		// Waits until exactly one cached file exists, so the count before and after confirming is
		// known.
		waitFor(() -> images.list() != null && images.list().length == 1);
		click(0);
		// Row 0 only asks a question, and nothing is deleted until the positive button is pressed.
		assertEquals(1, images.list().length);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, images.list().length);
		// The success toast comes only after 1.5 seconds of virtual time.
		advance(1500);
		assertTrue(toasted(R.string.clearcachesuccess));
	}

	@Test
	public void checkForUpdatesSaysNewestDownloadsANewerOneAndFailsWithoutTheServer() throws Exception {
		// Row 2 checks for updates. While the portal reports 1.0, it toasts that the app is the
		// newest.
		click(2);
		waitFor(() -> toasted(R.string.isnew));
		portal.setVersion("2.0", false, "新增图集栏目");
		// The current port is saved so that finally can put it back.
		int port = GloableParams.PROXY_PORT;
		try {
			click(2);
			waitFor(() -> question() != null);
			assertEquals("有新版本", shadowOf(question()).getTitle());
			answer(DialogInterface.BUTTON_POSITIVE);
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			Intent[] install = new Intent[1];
			// A one-element array lets the lambda keep the install intent it found.
			waitFor(() -> (install[0] = shadowOf(settings).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// The file the install intent points to must hold exactly the package bytes. The
			// progress dialog's maximum is the package length, and its progress must have reached
			// that maximum.
			assertArrayEquals(portal.updatePackage(), Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
			assertEquals(portal.updatePackage().length, progress.getMax());
			assertEquals(progress.getMax(), progress.getProgress());

			// Port 0 binds a free port, which is closed again at once. This leaves a port with no
			// listener, so the next check must toast connectfail.
			try (ServerSocket closed = new ServerSocket(0)) {
				GloableParams.PROXY_PORT = closed.getLocalPort();
			}
			click(2);
			waitFor(() -> toasted(R.string.connectfail));
		} finally {
			GloableParams.PROXY_PORT = port;
			portal.setVersion("1.0", false, "");
		}
	}

	@Test
	public void aResumedDownloadWhosePartsAreAlreadyWholeStillInstalls() throws Exception {
		portal.setVersion("2.0", false, "新增图集栏目");
		try {
			// an interrupted download as MultithreadedDownloads leaves it: part 0 and the last (shorter) part whole, part 1 not
			byte[] whole = portal.updatePackage(), laid = new byte[whole.length];
			// Each part is len/3 rounded up, and the last part may be shorter. For example, len
			// 30001 gives part 10001, with parts starting at 0, 10001 and 20002, and a last part
			// of 9999 bytes.
			int part = (whole.length + 2) / 3;
			// Part 0 is copied whole, plus the first 5000 bytes of part 1. The rest of part 1
			// stays zero.
			System.arraycopy(whole, 0, laid, 0, part + 5000);
			System.arraycopy(whole, 2 * part, laid, 2 * part, whole.length - 2 * part);
			File apk = new File(Environment.getExternalStorageDirectory(), "portal.apk");
			Files.write(apk.toPath(), laid);
			// The .temp file records, as ints, the bytes already done per part: part (all of part
			// 0), 5000, and the length of the last part. The resumed download must fetch only the
			// rest of part 1.
			try (DataOutputStream temp = new DataOutputStream(new FileOutputStream(apk.getPath() + ".temp"))) {
				temp.writeInt(part);
				temp.writeInt(5000);
				temp.writeInt(whole.length - 2 * part);
			}
			click(2);
			waitFor(() -> question() != null);
			answer(DialogInterface.BUTTON_POSITIVE);
			Intent[] install = new Intent[1];
			waitFor(() -> (install[0] = shadowOf(settings).getNextStartedActivity()) != null);
			assertArrayEquals(whole, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
			// After the download completes the progress file is gone, so a later check starts
			// afresh.
			assertFalse(new File(apk.getPath() + ".temp").exists());
		} finally {
			portal.setVersion("1.0", false, "");
		}
	}

	@Test
	public void aForcedUpdateCannotBeCancelledAndAFailedDownloadSaysSo() throws Exception {
		portal.setVersion("2.0", true, "新增图集栏目");
		JSONObject version = portal.data().getJSONObject("version");
		String url = version.getString("androidUpdateUrl");
		// This url is served whole whatever range is asked for, so the download cannot succeed. It
		// must end with the connectfail toast, a closed progress dialog and no install intent.
		version.put("androidUpdateUrl", PortalServer.HOST + "/img/m101.png"); // served whole, whatever Range asks
		try {
			click(2);
			waitFor(() -> question() != null);
			AlertDialog update = question();
			// A forced update hides the negative button and ignores Back, so the dialog stays
			// showing.
			assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			update.onBackPressed();
			assertTrue(update.isShowing());
			answer(DialogInterface.BUTTON_POSITIVE);
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			waitFor(() -> toasted(R.string.connectfail));
			assertFalse(progress.isShowing());
			assertNull(shadowOf(settings).getNextStartedActivity());
		} finally {
			version.put("androidUpdateUrl", url);
			portal.setVersion("1.0", false, "");
		}
	}

	@Test
	public void leavingTheScreenDuringTheDownloadIsNoCrash() throws Exception {
		portal.setVersion("2.0", false, "新增图集栏目");
		// The apk and .temp files are deleted first, so the download starts from nothing rather
		// than resuming.
		File apk = new File(Environment.getExternalStorageDirectory(), "portal.apk"), temp = new File(apk.getPath() + ".temp");
		apk.delete();
		temp.delete();
		try {
			click(2);
			waitFor(() -> question() != null);
			// The button is clicked without idling, so that the work it posts can be run one task
			// at a time.
			question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
				shadowOf(Looper.getMainLooper()).runOneTask(); // the click starts the download; its messages wait
			}
			// Waits up to 10 seconds of real time until the file has full length and the .temp
			// file is gone. The background download has then finished, while its messages to the
			// screen still wait in the looper.
			for (long end = System.currentTimeMillis() + 10000; apk.length() < portal.updatePackage().length || temp.exists(); Thread.sleep(20)) {
				assertTrue("download timed out", System.currentTimeMillis() < end);
			}
			// The screen is destroyed before those queued messages run. Idling afterwards must
			// neither throw nor start the install.
			screen.pause().stop().destroy(); // the download's messages are still queued
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(settings).getNextStartedActivity());
		} finally {
			portal.setVersion("1.0", false, "");
		}
	}

	@Test
	public void rowsOpenTheirScreensAndExitAsksFirst() {
		// Screens are listed by row. Rows 0 and 2 are null because they open dialogs rather than
		// screens.
		Class<?>[] screens = { null, UserFavorites.class, null, Feedback.class, AttentionUs.class, AboutUs2.class };
		for (int row = 1; row < screens.length; row++) {
			if (screens[row] != null) {
				click(row);
				assertEquals(screens[row].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
			}
		}
		// Row 5 is clicked again so that AboutUs2 can be built from its intent and its version
		// text read.
		click(5);
		AboutUs2 about = Robolectric.buildActivity(AboutUs2.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("版本: 1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());

		// Row 7 exits, but the process is killed only after the question is answered with the
		// positive button.
		click(7);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
