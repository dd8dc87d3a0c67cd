/*
 * A single Robolectric test, run by hand, that takes the app from the launcher to its first tab
 * and records each screen on the way. start launches the splash, waits for the intent it starts,
 * launches Main with it, moves Main's tab indicators into place, then launches the current tab's
 * content intent. screen() is called for each after about a second of looper time, and the NATIVE
 * graphics mode makes the saved pictures real renderings.
 */
package com.pribevo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README), not part of the test run: the host's part and no more. PortalTest starts stubs/portal on
 * loopback and points the device proxy at it; this gives the device an ANDROID_ID, launches the manifest's
 * launcher activity, runs the main looper and clock until it starts the next screen (Main), starts it, then
 * starts the current tab's activity that Main's TabHost recorded, and prints each screen's visible texts and
 * writes it to screens/NAME.png beside the build's test-classes (target/screens).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends PortalTest {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60");
		Activity splash = launchActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Intent next = awaitStartedActivity();
		// The splash is captured only after it has started its successor, so its final state is
		// recorded.
		screen("1-splash", splash);
		Activity main = launchActivity(next);
		// Robolectric's TabHost lays the tab indicators over its content and selects no tab; as Android
		// does, they go into the TabWidget and the current tab is selected.
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// Each child after the first is taken as a tab indicator, moved into the TabWidget and
		// given an equal share of its width.
		while (tabHost.getChildCount() > 1) {
			View indicator = tabHost.getChildAt(1);
			tabHost.removeViewAt(1);
			indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			tabHost.getTabWidget().addView(indicator);
		}
		// Setting the current tab again selects it in both the host and the widget.
		tabHost.setCurrentTab(tabHost.getCurrentTab());
		tabHost.getTabWidget().setCurrentTab(tabHost.getCurrentTab());
		screen("2-main", main);
		screen("3-tab", launchActivity(shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent()));
	}

	/** Lets the screen load its page and pictures for a second, then prints its texts and writes its picture. */
	private static void screen(String name, Activity activity) throws Exception {
		// Fifty rounds of 20 ms looper time, each with a 20 ms real sleep, so about one second of
		// each passes.
		for (int i = 0; i < 50; i++) {
			advance(20);
			Thread.sleep(20);
		}
		View decor = activity.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size, so the screen must already be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// robolectric.properties lies in test-classes; two levels up is the build directory, which
		// receives the screens folder.
		File dir = new File(new File(StartApp.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile(), "screens");
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<String>();
		visibleTexts(decor, texts);
		System.out.println(activity.getClass().getSimpleName() + " " + texts + " -> " + png);
	}

	private static void visibleTexts(View view, List<String> texts) {
		// A hidden view is skipped with all of its children, so texts of closed menus and hidden
		// tabs are left out.
		if (view.getVisibility() != View.VISIBLE) return;
		// Text views with null or empty text add nothing.
		if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
