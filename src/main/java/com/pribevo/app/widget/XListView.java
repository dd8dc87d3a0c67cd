/*
 * Keeps a header row whose text grows in height as the user drags down at the top of the list, and
 * a footer row that asks for more rows. onTouchEvent tracks raw Y movement to resize the header
 * and, on release, either enters the refreshing state or collapses it; the scroll listener and the
 * footer click both go through startLoadMore. refreshing and loading each block a new call until
 * stopRefresh or stopLoadMore, and refreshing also blocks loading more.
 */
package com.pribevo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头和加载更多脚的ListView。
 * The pull-to-refresh header is always row 0, so adapter rows start at position 1. Pulling the
 * header down past its height and releasing calls onRefresh; tapping the footer, or scrolling to
 * the bottom of a list longer than the screen, calls onLoadMore. Each waits for its stop call.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Finger movement is divided by this, so a 180 px drag opens the header by 100 px.
	 */
	private static final float PULL_RATIO = 1.8f;

	private final TextView headerText;
	private final TextView footerText;
	private final int headerHeight;
	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	private String refreshTime;
	/**
	 * -1 means no gesture is being tracked; it is reset on every release or cancel.
	 */
	private float lastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// The header row stays in the list; pulling changes the height of its text.
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		headerText.setPadding(0, 0, 0, headerHeight / 6);
		// Height 0 keeps the header hidden until a pull; setHeaderHeight changes this same
		// LayoutParams object.
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so a tap on the header is not an item click.
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setText("查看更多");
		footerText.setVisibility(View.GONE);
		footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight * 3 / 4));
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
		updateHeader();
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			// Collapses any header already pulled open; a refresh in progress still keeps
			// refreshing true until stopRefresh.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerText.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		updateHeader();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The header height before this event; every branch below works from it.
		int visible = headerText.getLayoutParams().height;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no down seen first starts tracking here, giving dy 0.
			if (lastY < 0) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Resizes only while the top row is showing, and only to open it (dy > 0) or to change
			// an already open header: visible 30 with dy -90 gives max(0, 30 - 50) = 0.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				setHeaderHeight((int) Math.max(0, visible + dy / PULL_RATIO));
				// Pins the list to the header row so the list does not scroll away while the
				// header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && visible > 0) {
				// A refresh starts only when pulled past the full header height with a listener
				// set, and the header then snaps to exactly headerHeight; a shorter pull collapses
				// it to 0.
				if (pullRefreshEnable && visible > headerHeight && listener != null) {
					refreshing = true;
					setHeaderHeight(headerHeight);
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The list still gets every event, so ordinary scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a list scrolled past its header counts, so a pull on a short list loads nothing.
		if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void startLoadMore() {
		// All four must hold, so a footer tap during a refresh or a load is ignored, not queued.
		if (pullLoadEnable && !loading && !refreshing && listener != null) {
			loading = true;
			footerText.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		headerText.getLayoutParams().height = height;
		updateHeader();
		// The new height shows only after the next layout pass.
		headerText.requestLayout();
	}

	private void updateHeader() {
		// The text follows the height: above headerHeight a release will refresh, at or below it
		// the user must pull further.
		String state = refreshing ? "正在刷新..." : headerText.getLayoutParams().height > headerHeight ? "松开刷新" : "下拉刷新";
		headerText.setText(refreshTime == null ? state : state + "\n最后更新：" + refreshTime);
	}
}
