/*
 * Covers the push path, GPSService and the crash log. Row 6 of the settings list turns push on or
 * off. While push is on, USER_PRESENT starts MyPush, which polls the portal's push endpoint and
 * posts one notification per new message. Tapping a notification opens PushMsgInfo. unlock sends
 * the broadcast and drains the main looper before it reads the started service. tap fires the
 * notification's PendingIntent and builds the activity from the intent that was recorded. The
 * service polls on its own thread, so the tests wait with waitFor instead of idling.
 */
package com.pribevo.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.PortalTest;
import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.service.GPSService;
import com.pribevo.app.view.FourthView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Push messages (UserPresentReceive, MyPush, PushMsgInfo), GPSService and the crash log. */
public class PushTest extends PortalTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The USER_PRESENT broadcast; returns the service it started, if any. */
	private Intent unlock() {
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	private static String text(PushMsgInfo screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Counts exact matches in the portal's request log, so the result is the number of polls made
	 * so far.
	 */
	private static int polls() {
		// through the proxy, never the LAN address itself
		return Collections.frequency(portal.requests(), "POST http://192.168.123.1/ExampleService/push");
	}

	private static String title(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	private PushMsgInfo tap(Notification notification) throws Exception {
		notification.contentIntent.send();
		// send() only records the start in the shadow application; the activity is built here from
		// that intent.
		return Robolectric.buildActivity(PushMsgInfo.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theSettingsRowTurnsPushOnAndEachUnlockNotifiesWhatIsNewOnce() throws Exception {
		FourthView settings = Robolectric.buildActivity(FourthView.class, SwitchIntent.getStartIntent(app, 401)).setup().get();
		ListView rows = (ListView) settings.findViewById(R.id.list_middle);
		// Row 6 must be the push switch, the one that the clicks below toggle.
		assertEquals("消息推送", rows.getAdapter().getItem(6));
		rows.performItemClick(null, 6, 6);
		assertEquals("消息推送已开启", ShadowToast.getTextOfLatestToast());

		Intent started = unlock(); // nothing was published since: no notification, the thread waits to ask again
		assertEquals(MyPush.class.getName(), started.getComponent().getClassName());
		// Each later unlock reaches this same service as a new start command with the next start
		// id: 2, then 3.
		ServiceController<MyPush> service = Robolectric.buildService(MyPush.class, started).create().startCommand(0, 1);
		waitFor(() -> polls() == 1);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		assertEquals(0, shadowOf(manager).size());

		// a second unlock stops the waiting thread: one more poll, not two
		portal.addPushMessage("客户端新版上线", "新版客户端增加图集栏目。", "http://portal.example/article/201-1.html");
		// The service intent from the second unlock is equal to the first one.
		assertTrue(started.filterEquals(unlock()));
		service.startCommand(0, 2);
		waitFor(() -> shadowOf(manager).size() == 1);
		assertEquals(2, polls());

		// the next batch reuses the first notification's id: its tap opens the new message
		portal.addPushMessage("道路施工", "中山路东段封闭施工。", "http://portal.example/article/201-2.html");
		portal.addPushMessage("防汛提醒", "近期强降雨，请注意出行安全。", "http://portal.example/article/201-3.html");
		assertTrue(started.filterEquals(unlock()));
		service.startCommand(0, 3);
		// Wait first for slot 0 to take the new batch's first title, because that notification is
		// replaced rather than added, and only then for a second notification.
		waitFor(() -> "道路施工".equals(title(shadowOf(manager).getNotification(0))));
		waitFor(() -> shadowOf(manager).size() == 2);
		assertEquals(3, polls());
		Notification second = shadowOf(manager).getNotification(1);
		assertEquals("防汛提醒", title(second));
		assertEquals("近期强降雨，请注意出行安全。", second.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("道路施工", text(tap(shadowOf(manager).getNotification(0)), R.id.tv_showTitleMsg));
		PushMsgInfo info = tap(second);
		assertEquals("防汛提醒", text(info, R.id.tv_showTitleMsg));
		// The body is shown after a four-space indent.
		assertEquals("    近期强降雨，请注意出行安全。", text(info, R.id.tv_text_msg));

		rows.performItemClick(null, 6, 6);
		assertEquals("消息推送已关闭", ShadowToast.getTextOfLatestToast());
		// With push switched off, the unlock starts no service.
		assertNull(unlock());
	}

	@Test
	public void aReplyLongerThan8KbKeepsItsChineseTextWhole() throws Exception {
		// Turns push on, as in the test above.
		FourthView settings = Robolectric.buildActivity(FourthView.class, SwitchIntent.getStartIntent(app, 401)).setup().get();
		((ListView) settings.findViewById(R.id.list_middle)).performItemClick(null, 6, 6);
		StringBuilder brief = new StringBuilder();
		// about 27 KB: of its 8 KB reads, at least one ends inside a character
		while (brief.length() < 9000) brief.append("汛期将至，请沿河居民注意防范。");
		Thread.sleep(2); // published after the switch's lasttime, not in the same millisecond
		portal.addPushMessage("防汛长文", brief.toString(), "http://portal.example/article/201-4.html");
		Robolectric.buildService(MyPush.class, unlock()).create().startCommand(0, 1);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(manager).size() == 1);
		// The full text comes back with its indent, so characters whose bytes straddle two reads
		// are decoded intact.
		assertEquals("    " + brief, text(tap(shadowOf(manager).getNotification(0)), R.id.tv_text_msg));
	}

	@Test
	public void pushMsgInfoShowsTextWithItsLinkOrLoadsALinkMessage() {
		// A text message: title and msg, plus a link for the button.
		Intent message = new Intent(app, PushMsgInfo.class).putExtra("title", "停水通知").putExtra("msg", "明日9时至17时城区部分路段停水。")
				.putExtra("url", "http://portal.example/article/201-1.html");
		PushMsgInfo text = Robolectric.buildActivity(PushMsgInfo.class, message).setup().get();
		assertEquals("停水通知", text(text, R.id.tv_text_title));
		// A text message leaves the WebView hidden.
		assertEquals(View.GONE, text.findViewById(R.id.wv_webView).getVisibility());
		text.findViewById(R.id.btn_openUrl).performClick();
		// The button sends an ACTION_VIEW for the url extra.
		Intent open = shadowOf(text).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://portal.example/article/201-1.html", open.getDataString());
		message.removeExtra("url"); // a text message without a link has no button to open one
		PushMsgInfo plain = Robolectric.buildActivity(PushMsgInfo.class, message).setup().get();
		plain.findViewById(R.id.btn_openUrl).performClick();
		// Without a url the button is GONE, and a click on it starts nothing.
		assertEquals(View.GONE, plain.findViewById(R.id.btn_openUrl).getVisibility());
		assertNull(shadowOf(plain).getNextStartedActivity());

		// When msg is itself a URL, the text area is hidden and the WebView loads that URL.
		message.putExtra("msg", "http://portal.example/article/101-2.html");
		PushMsgInfo link = Robolectric.buildActivity(PushMsgInfo.class, message).setup().get();
		assertEquals(View.GONE, link.findViewById(R.id.sv_scroll).getVisibility());
		assertEquals("http://portal.example/article/101-2.html", shadowOf((WebView) link.findViewById(R.id.wv_webView)).getLastLoadedUrl());
	}

	@Test
	public void gpsServiceBroadcastsEachFix() {
		// Created only, with no start command; it gets the simulated fix from the shadow
		// LocationManager.
		Robolectric.buildService(GPSService.class).create();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(114.51);
		fix.setLatitude(38.04);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Runs the listener's callback and the broadcast it sends.
		shadowOf(Looper.getMainLooper()).idle();
		// The last broadcast sent must carry the fix as strings under the two gps_ extras.
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.pribevo.app.getgps", broadcast.getAction());
		assertEquals("114.51", broadcast.getStringExtra("gps_longitude"));
		assertEquals("38.04", broadcast.getStringExtra("gps_latitude"));
	}

	@Test
	public void uncaughtExceptionsOnBackgroundThreadsAreAppendedToTheCrashLog() throws Exception {
		// Mounted storage, so the handler has somewhere to write the log file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String message : new String[] { "第一次", "第二次" }) {
			Thread thread = new Thread(() -> {
				throw new IllegalStateException(message);
			});
			thread.start();
			// join makes sure the handler has finished before the file is read.
			thread.join();
		}
		String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "pribevo_error.log").toPath()),
				StandardCharsets.UTF_8);
		// Each crash adds a run of 38 asterisks, so two crashes give three parts after the split.
		assertEquals(2, log.split("\\*{38}").length - 1);
		assertTrue(log.contains("手机的型号:," + Build.MODEL));
		assertTrue(log.contains("IllegalStateException: 第一次") && log.contains("IllegalStateException: 第二次"));
		assertTrue(log.contains("at " + PushTest.class.getName()));
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aCrashWithoutExternalStorageStillEndsTheProcess() throws Exception {
		// Unmounted storage: nothing can be written, but the handler must still kill the process.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("无SD卡");
		});
		thread.start();
		thread.join();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
