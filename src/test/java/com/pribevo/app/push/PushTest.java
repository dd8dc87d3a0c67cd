package com.pribevo.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.PortalTest;
import com.pribevo.app.service.GPSService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Push messages (UserPresentReceive, MyPush, PushMsgInfo), GPSService and the crash log. */
public class PushTest extends PortalTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void unlock() {
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(PushMsgInfo screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void unlockingWithPushOnNotifiesNewMessagesThatOpenPushMsgInfo() throws Exception {
		unlock();
		assertNull(shadowOf(app).getNextStartedService());

		// as after an earlier fetch: the stand-in answers what came since
		app.getSharedPreferences("push_setting", Context.MODE_PRIVATE).edit().putBoolean("open", true)
				.putString("lasttime", String.valueOf(System.currentTimeMillis() - 1)).commit();
		portal.addPushMessage("停电通知", "今晚22时至次日6时检修线路。", "http://portal.example/article/201-2.html");
		portal.addPushMessage("防汛提醒", "近期强降雨，请注意出行安全。", "http://portal.example/article/201-3.html");
		unlock();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyPush.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MyPush.class, started).create().startCommand(0, 1);

		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// it asks after 5 s, then notifies every 3 s; through the proxy, never the LAN address itself
		waitFor(() -> portal.requests().contains("POST http://192.168.123.1/ExampleService/push"));
		waitFor(() -> shadowOf(manager).size() == 1);
		waitFor(() -> shadowOf(manager).size() == 2);
		Notification second = shadowOf(manager).getNotification(1);
		assertEquals("防汛提醒", second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("近期强降雨，请注意出行安全。", second.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("停电通知", shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		second.contentIntent.send();
		PushMsgInfo info = Robolectric.buildActivity(PushMsgInfo.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("防汛提醒", text(info, R.id.tv_showTitleMsg));
		assertEquals("    近期强降雨，请注意出行安全。", text(info, R.id.tv_text_msg));
	}

	@Test
	public void pushMsgInfoShowsTextWithItsLinkOrLoadsALinkMessage() {
		Intent message = new Intent(app, PushMsgInfo.class).putExtra("title", "停水通知").putExtra("msg", "明日9时至17时城区部分路段停水。")
				.putExtra("url", "http://portal.example/article/201-1.html");
		PushMsgInfo text = Robolectric.buildActivity(PushMsgInfo.class, message).setup().get();
		assertEquals("停水通知", text(text, R.id.tv_text_title));
		assertEquals(View.GONE, text.findViewById(R.id.wv_webView).getVisibility());
		text.findViewById(R.id.btn_openUrl).performClick();
		Intent open = shadowOf(text).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://portal.example/article/201-1.html", open.getDataString());

		message.putExtra("msg", "http://portal.example/article/101-2.html");
		PushMsgInfo link = Robolectric.buildActivity(PushMsgInfo.class, message).setup().get();
		assertEquals(View.GONE, link.findViewById(R.id.sv_scroll).getVisibility());
		assertEquals("http://portal.example/article/101-2.html", shadowOf((WebView) link.findViewById(R.id.wv_webView)).getLastLoadedUrl());
	}

	@Test
	public void gpsServiceBroadcastsEachFix() {
		Robolectric.buildService(GPSService.class).create();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(114.51);
		fix.setLatitude(38.04);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.pribevo.app.getgps", broadcast.getAction());
		assertEquals("114.51", broadcast.getStringExtra("gps_longitude"));
		assertEquals("38.04", broadcast.getStringExtra("gps_latitude"));
	}

	@Test
	public void uncaughtExceptionsOnBackgroundThreadsAreAppendedToTheCrashLog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String message : new String[] { "第一次", "第二次" }) {
			Thread thread = new Thread(() -> {
				throw new IllegalStateException(message);
			});
			thread.start();
			thread.join();
		}
		String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "pribevo_error.log").toPath()),
				StandardCharsets.UTF_8);
		assertEquals(2, log.split("\\*{38}").length - 1);
		assertTrue(log.contains("手机的型号:," + Build.MODEL));
		assertTrue(log.contains("IllegalStateException: 第一次") && log.contains("IllegalStateException: 第二次"));
		assertTrue(log.contains("at " + PushTest.class.getName()));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
