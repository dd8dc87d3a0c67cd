/*
 * Gives each test class one server and helpers that advance Robolectric's main looper. startPortal
 * runs before any test of the class and routes HTTP through the server with the proxy system
 * properties; stopPortal undoes both afterwards. waitFor and awaitStartedActivity poll between
 * looper runs, sleeping 20 ms each round so the server's threads can answer.
 */
package com.pribevo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * Base of the tests that run the app against stubs/portal: the stand-in starts on loopback and the
 * device proxy points at it before the application is created (HeBeiApplication records it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
	protected static PortalServer portal;

	@BeforeClass
	public static void startPortal() throws Exception {
		portal = new PortalServer().start();
		// These properties govern plain HTTP connections and must be set before the application is
		// created.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(portal.port()));
	}

	@AfterClass
	public static void stopPortal() {
		portal.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// The timeout uses wall-clock time, so a condition that never holds fails after about
			// ten seconds instead of hanging.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle runs any work queued by the check that succeeded.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets delayed main-looper work (postDelayed, timers) run, as time passing on the device. */
	protected static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Starts the activity the intent names as Android does: created, started, resumed and shown. */
	@SuppressWarnings("unchecked")
	protected static Activity launchActivity(Intent intent) throws Exception {
		// The class is loaded from the component name, so the intent must name an explicit
		// component.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper and its clock until the app starts an activity (at most 30 s); returns its intent. */
	protected static Intent awaitStartedActivity() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no activity started");
			// Each round moves the looper's clock 100 ms, so delays the app posts elapse without
			// real waiting.
			advance(100);
			Thread.sleep(20);
		}
		return next;
	}
}
