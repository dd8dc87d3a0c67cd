/*
 * Checks XListView's pull-to-refresh and load-more gating under Robolectric: an Activity hosts the
 * list with two rows, a listener counts callbacks in calls, synthetic drags trigger refresh and
 * footer clicks trigger load-more, and each callback must fire once until its stop call re-arms
 * it.
 */
package com.pribevo.app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	/**
	 * A field so the anonymous listener below can change it; JUnit builds a new instance per test,
	 * so counts start at zero.
	 */
	private final int[] calls = new int[2]; // onRefresh, onLoadMore

	@Test
	public void pullRefreshesAndFooterLoadsMoreOnceUntilStopped() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		Activity context = controller.get();
		XListView list = new XListView(context, null);
		context.setContentView(list);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setPullLoadEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls[0]++;
			}

			@Override
			public void onLoadMore() {
				calls[1]++;
			}
		});
		controller.start().resume().visible();
		// Callers read their rows at position - 1.
		assertEquals(1, list.getHeaderViewsCount());

		pull(list, 20);
		assertEquals(0, calls[0]);
		// The second 400-pixel pull arrives while the first refresh is still running, so the count
		// must stay 1.
		pull(list, 400);
		pull(list, 400);
		assertEquals(1, calls[0]);
		list.stopRefresh();
		pull(list, 400);
		assertEquals(2, calls[0]);
		list.stopRefresh();

		ListAdapter adapter = list.getAdapter();
		// getAdapter returns the wrapping adapter that includes header and footer rows, so its
		// last position is the footer.
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		footer.performClick();
		footer.performClick();
		assertEquals(1, calls[1]);
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, calls[1]);
	}

	private static void pull(XListView list, int distance) {
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Down at y 10, then move and up at y 10 + distance, 50 ms apart; distance 400 ends at
			// y 410.
			MotionEvent ev = MotionEvent.obtain(now, now + i * 50, actions[i], 100, i == 0 ? 10 : 10 + distance, 0);
			list.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}
}
