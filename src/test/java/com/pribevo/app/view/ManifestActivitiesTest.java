/*
 * Starts every activity in the app's manifest through Robolectric with only a url extra, and
 * records each one whose content view stays empty or whose start throws. Failures are collected,
 * not thrown, so one run names every broken screen in the assertion message.
 */
package com.pribevo.app.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every activity the manifest declares inflates its layout when started with a url (no server here). */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

	@Test
	public void everyDeclaredActivityInflatesItsLayout() throws Exception {
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : activities) {
			if (info.name.equals(MyCustomizationVip.class.getName())) continue; // an empty FragmentActivity: no layout
			// No server answers at this url, so a screen passes only if it builds its layout
			// before any reply.
			Intent intent = new Intent().putExtra("url", "http://portal.example/none");
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
				Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
				ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
				if (content.getChildCount() == 0) failed.add(info.name + ": empty");
			} catch (Throwable e) {
				failed.add(info.name + ": " + e);
			}
		}
		// The message lists every failing activity with its reason.
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
