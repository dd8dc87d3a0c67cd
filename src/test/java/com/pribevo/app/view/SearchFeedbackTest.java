/*
 * Drives the search, feedback, about, attention and error screens under Robolectric, against the
 * portal the tests share, and checks what each screen shows, toasts, starts and requests. Each
 * next screen is built from the intent the previous one started, so a test follows the same
 * hand-offs a user's taps would. Requests are counted by URL fragment to prove that refused input
 * sends nothing. In the search test the order matters: a word must have been searched before a
 * fresh Main can offer it among the hot words.
 */
package com.pribevo.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.Main;
import com.pribevo.app.PortalTest;
import com.pribevo.app.engine.SwitchIntent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** SearchView (402, from Main's right menu), Feedback (404), AboutUs (406), AttentionUs (403) and ErrorActivity. */
public class SearchFeedbackTest extends PortalTest {
	/**
	 * Application context that every test here uses to build its intents.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs the activity through create, start and resume, so its views exist before the
	 * test clicks them.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Each call consumes one started intent, so a second call returns the one after it, or null.
	 */
	private static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Main as SplashActivity hands it the configurations. */
	private Main main() {
		// Main reads its left, right and bottom menus from these three extras, filled from the
		// portal's data under the keys left, right and bottom.
		return start(Main.class, new Intent(app, Main.class).putExtra("fenlei", portal.data().getString("left"))
				.putExtra("right", portal.data().getString("right")).putExtra("initbottom", portal.data().getString("bottom")));
	}

	/** The position of word among the hot words of Main's right menu, once it is there. */
	private static int hotWord(Main main, String word) throws Exception {
		// The adapter is fetched once, but its count is read again on every check, because the hot
		// words can arrive after the screen is built.
		ListAdapter words = ((GridView) main.findViewById(R.id.gv_hotsearch_word)).getAdapter();
		// A one-element array lets the lambda hand back the position it found.
		int[] position = { -1 };
		waitFor(() -> {
			// The scan runs from the last item to the first and stops at the first match. If
			// nothing matches it ends at -1, so the condition stays false. For example, with items
			// ["政务公开", "运动会"] and word "运动会", the scan stops at 1.
			for (position[0] = words.getCount() - 1; position[0] >= 0 && !word.equals(words.getItem(position[0])); position[0]--);
			return position[0] >= 0;
		});
		return position[0];
	}

	private static List<String> requests(String part) {
		return portal.requests().stream().filter(r -> r.contains(part)).collect(Collectors.toList());
	}

	@Test
	public void searchPagesOpensKeepsADeletableHistoryAndFeedsTheHotWords() throws Exception {
		Main main = main();
		// Before any search, the portal's first hot word sits at position 0.
		assertEquals(0, hotWord(main, "政务公开"));
		main.findViewById(R.id.ll_search).performClick();
		SearchView search = start(SearchView.class, started(main));
		// With the keyword empty, the search only toasts and never reaches /search.action.
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(0, requests("/search.action").size());

		((EditText) search.findViewById(R.id.et_search_keyword)).setText("运动会");
		search.findViewById(R.id.btn_search).performClick();
		ListView results = (ListView) search.findViewById(R.id.lv_search_result);
		waitFor(() -> results.getAdapter().getCount() == 22); // header, 20 results, footer
		ListAdapter adapter = results.getAdapter();
		// The last row is the "查看更多" footer, and clicking it asks for the next page. The second
		// recorded search request must carry pageNo=2.
		adapter.getView(adapter.getCount() - 1, null, results).performClick(); // 查看更多
		waitFor(() -> results.getAdapter().getCount() > 22);
		assertTrue(requests("/search.action").get(1).contains("pageNo=2"));
		// Once the second page is added the footer moves down, so position 21 now holds a result,
		// and clicking it starts a page screen.
		results.performItemClick(null, 21, 0);
		Intent open = started(search);
		// Any class named ActivityView30… in this package is accepted, because the kind of page
		// opened depends on the result.
		assertTrue(open.getComponent().getClassName().startsWith(ActivityView301.class.getPackage().getName() + ".ActivityView30"));
		assertTrue(open.getStringExtra("url").startsWith("http://portal.example/article/"));

		ListView history = (ListView) search.findViewById(R.id.lv_search_history);
		assertEquals(2, history.getAdapter().getCount()); // "搜索历史:" and the word
		View row = history.getAdapter().getView(1, null, history);
		assertEquals("1.运动会", ((TextView) row.findViewById(R.id.tv_historyName)).getText().toString());
		// Deleting the only entry leaves just the heading row. A newly opened SearchView also
		// shows one row, which shows that the deletion outlasts the screen.
		row.findViewById(R.id.ib_historyDel).performClick();
		assertEquals(1, history.getAdapter().getCount());
		main.findViewById(R.id.ll_search).performClick();
		assertEquals(1, start(SearchView.class, started(main)).<ListView>findViewById(R.id.lv_search_history).getAdapter().getCount());

		// A fresh Main must now list the searched word among its hot words.
		Main again = main();
		int position = hotWord(again, "运动会");
		((GridView) again.findViewById(R.id.gv_hotsearch_word)).performItemClick(null, position, position);
		SearchView fromWord = start(SearchView.class, started(again));
		assertEquals("运动会", text(fromWord, R.id.et_search_keyword));
		ListView found = (ListView) fromWord.findViewById(R.id.lv_search_result);
		waitFor(() -> found.getAdapter().getCount() == 22);
	}

	@Test
	public void feedbackIsPostedAndThanksButEmptyIsRefused() throws Exception {
		// Type 404 is mapped to the feedback screen through SwitchIntent, as a menu item would map
		// it.
		Feedback feedback = start(Feedback.class, SwitchIntent.getStartIntent(app, 404));
		// The right title button submits. With no content it only toasts, and no request
		// containing "feedback" is made.
		feedback.findViewById(R.id.btn_showRight).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, requests("feedback").size());

		((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.btn_showRight).performClick();
		// The screen finishes once the post is accepted, and only then are the portal's recorded
		// feedback and the thanks toast checked.
		waitFor(feedback::isFinishing);
		assertEquals("希望增加夜间模式", portal.feedback().get(0).get("content"));
		assertEquals("提交成功,感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutAndAttentionGoBackAndAnUnknownTypeShowsIt() throws Exception {
		// Both screens close from the left title button. On the attention screen the right button
		// only toasts.
		Activity about = open(406);
		assertEquals("关于", text(about, R.id.tv_showTitleMsg));
		about.findViewById(R.id.btn_showLeft).performClick();
		assertTrue(about.isFinishing());
		Activity attention = open(403);
		assertEquals("关注我们", text(attention, R.id.tv_showTitleMsg));
		attention.findViewById(R.id.btn_showRight).performClick();
		assertEquals("功能待定", ShadowToast.getTextOfLatestToast());
		attention.findViewById(R.id.btn_showLeft).performClick();
		assertTrue(attention.isFinishing());
		// Type 405 has no screen of its own, so the error screen shows the empty url as the
		// request address and 405 as the code.
		assertEquals("请求地址:\n标识码:405", text(open(405), R.id.tv_errorcode));
	}

	/** The screen SwitchIntent picks for a menu item of this type (its url empty, as the left menu's about item). */
	@SuppressWarnings("unchecked")
	private Activity open(int type) throws Exception {
		// The url is set empty, and the class is read from the intent's component, so the test
		// opens whatever screen SwitchIntent picks for the type.
		Intent intent = SwitchIntent.getStartIntent(app, type).putExtra("url", "");
		return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}
}
