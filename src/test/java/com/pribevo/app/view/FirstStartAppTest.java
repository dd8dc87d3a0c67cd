/*
 * Builds FirstStartApp directly and moves its ViewPager through all four fragment pages. On each
 * page it checks the background drawable, and checks that only the last page shows the start
 * button. It then recreates the activity, as a rotation would, and clicks that button on the
 * restored page. This must start SplashActivity and finish the guide.
 */
package com.pribevo.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.gov.bradenia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The first-start guide, started with an intent (SplashActivity keeps it off). */
@RunWith(RobolectricTestRunner.class)
public class FirstStartAppTest {

	@Test
	public void showsFourGuidePagesAndTheLastStartsTheApp() {
		ActivityController<FirstStartApp> controller = Robolectric.buildActivity(FirstStartApp.class).setup();
		FirstStartApp activity = controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_firststart);
		int[] pictures = { R.drawable.welcome_first_img_bg0, R.drawable.welcome_first_img_bg1, R.drawable.welcome_first_img_bg2,
				R.drawable.welcome_first_img_bg3 };
		assertEquals(4, pager.getAdapter().getCount());
		View page = null;
		for (int i = 0; i < 4; i++) {
			pager.setCurrentItem(i);
			// Lets the pager attach the selected page's fragment before it is looked up.
			shadowOf(Looper.getMainLooper()).idle();
			// The tag is "android:switcher:" plus the pager id and the position, and locates each
			// page's fragment.
			page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_firststart + ":" + i).getView();
			assertEquals(pictures[i], shadowOf(page.findViewById(R.id.iv_imageView).getBackground()).getCreatedFromResId());
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, page.findViewById(R.id.ib_firststart).getVisibility());
		}
		activity = controller.recreate().get(); // as on a rotation: the pages come back from their saved state
		shadowOf(Looper.getMainLooper()).idle();
		page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_firststart + ":3").getView();
		page.findViewById(R.id.ib_firststart).performClick();
		// The button starts SplashActivity and finishes the guide.
		assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
