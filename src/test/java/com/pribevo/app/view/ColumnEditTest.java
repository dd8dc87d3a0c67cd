/*
 * Drives ColumnEditActivity. Subscribed columns sit in a PagedDragDropGrid and available ones in a
 * GridView. Tapping an available column moves it to the end of the subscribed list, up to 20
 * columns. Releasing a long-pressed column over another swaps the two, and releasing it over the
 * delete cell returns it to the front of the available list. The fields are set at the start of
 * the test and are read by the pick, drag and names helpers. Each helper ends with idle so that
 * layout passes and posted work finish first.
 */
package com.pribevo.app.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.view.ui.PagedDragDropGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The column picker, started with an intent (the app hides its button). */
@RunWith(RobolectricTestRunner.class)
public class ColumnEditTest {
	private PagedDragDropGrid subscribed;
	private GridView available;

	@Test
	public void picksColumnsUpToTwentySwapsAndDeletesThemByDragging() {
		ColumnEditActivity activity = Robolectric.buildActivity(ColumnEditActivity.class).setup().get();
		subscribed = (PagedDragDropGrid) activity.findViewById(R.id.column_edit_grid_gv);
		available = (GridView) activity.findViewById(R.id.column_edit_gv_gvcolumn);
		// 9 columns subscribed and 25 available at the start.
		assertEquals("[头条, 图片, 新闻, 明星体育, 国外新闻, 娱乐, 社会, 科技, 科技3]", names(subscribed).toString());
		assertEquals(25, available.getCount());

		pick(2);
		assertEquals("[头条, 图片, 新闻, 明星体育, 国外新闻, 娱乐, 社会, 科技, 科技3, 动漫]", names(subscribed).toString());
		assertEquals("军事", ((TextView) available.getAdapter().getView(0, null, available)).getText().toString());
		// Ten more picks from the front make 20. The eleventh is refused with a toast, which
		// leaves 25 - 11 = 14 available.
		for (int i = 0; i < 10; i++) pick(0);
		assertEquals(20, names(subscribed).size());
		pick(0);
		assertEquals("最多只能订阅20个栏目", ShadowToast.getTextOfLatestToast());
		assertEquals(20, names(subscribed).size());
		assertEquals(14, available.getCount());

		drag("头条", "图片");
		assertEquals("[图片, 头条, 新闻]", names(subscribed).subList(0, 3).toString());
		// Dropping on the delete cell leaves 19 subscribed and puts 图片 first among the available
		// columns.
		drag("图片", "拖到这里删除");
		assertEquals("[头条, 新闻]", names(subscribed).subList(0, 2).toString());
		assertEquals(19, names(subscribed).size());
		assertEquals("图片", ((TextView) available.getAdapter().getView(0, null, available)).getText().toString());
	}

	/** Taps the available column at position. */
	private void pick(int position) {
		View row = available.getAdapter().getView(position, null, available);
		available.performItemClick(row, position, position);
		idle();
	}

	/** Long-presses the named column and lets it go over the target. */
	private void drag(String name, String over) {
		((View) find(subscribed, name).getParent()).performLongClick();
		idle();
		View target = find(subscribed, over);
		int[] at = new int[2];
		target.getLocationOnScreen(at);
		// Only an ACTION_UP is dispatched, with no moves before it, at the target's centre in
		// screen coordinates.
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0);
		subscribed.dispatchTouchEvent(up);
		up.recycle();
		idle();
	}

	/** Lets the main looper run, layout passes included. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static View find(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			// findViewsWithText also matches substrings, so 科技 would also find 科技3; the exact
			// comparison picks the right cell.
			if (((TextView) view).getText().toString().equals(text)) return view;
		}
		throw new AssertionError("no " + text);
	}

	private static List<String> names(View view) {
		List<String> names = new ArrayList<String>();
		// Labels with column_tv_id are collected in child order, depth first, and nothing below a
		// label is searched.
		if (view.getId() == R.id.column_tv_id) {
			names.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) names.addAll(names(((ViewGroup) view).getChildAt(i)));
		}
		return names;
	}
}
