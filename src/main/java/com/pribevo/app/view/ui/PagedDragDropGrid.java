/*
 * Places full-width pages side by side in a horizontal scroller that snaps to the nearest page on
 * release, with the delete strip drawn over it. notifyDataSetChanged rebuilds every page and
 * records the filled cells of each. A long press stores the cell's page and position in dragPage
 * and dragPosition; from then on dispatchTouchEvent takes every touch until the finger lifts, acts
 * on the drop and rebuilds. setAdapter must be called before any cell exists, and the rebuild
 * after each drag keeps cell positions equal to the adapter's.
 */
package com.pribevo.app.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可分页、可拖动排序的栏目网格。
 * Shows a PagedDragDropGridAdapter's items page by page, in its rows and columns, swiped sideways
 * a page at a time. A long press starts dragging an item: dropped on another item of its page it
 * calls swapItems, dropped on the delete strip (shown while dragging when showRemoveDropZone()) it
 * calls deleteItem; the grid is then built again from the adapter.
 */
public class PagedDragDropGrid extends FrameLayout {

	private final LinearLayout pages;
	private final TextView deleteZone;
	/** The item cells of each page, by position. */
	private final List<List<View>> cells = new ArrayList<List<View>>();
	private PagedDragDropGridAdapter adapter;
	private int dragPage = -1;
	private int dragPosition = -1;

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		HorizontalScrollView scroller = new HorizontalScrollView(context) {
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				boolean handled = super.onTouchEvent(ev);
				int action = ev.getActionMasked();
				if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
					// 停在最近的一页
					smoothScrollTo(Math.round((float) getScrollX() / getWidth()) * getWidth(), 0);
				}
				return handled;
			}
		};
		scroller.setHorizontalScrollBarEnabled(false);
		pages = new LinearLayout(context);
		// The page strip wraps its content so it can grow wider than the screen, one grid width
		// per page.
		scroller.addView(pages, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		deleteZone = new TextView(context);
		deleteZone.setText("拖到这里删除");
		deleteZone.setGravity(Gravity.CENTER);
		deleteZone.setTextColor(Color.WHITE);
		deleteZone.setBackgroundColor(0xDDD32F2F);
		deleteZone.setVisibility(GONE);
		addView(deleteZone, new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (48 * getResources().getDisplayMetrics().density)));
	}

	public void setAdapter(PagedDragDropGridAdapter adapter) {
		this.adapter = adapter;
		notifyDataSetChanged();
	}

	/** Builds the pages again from the adapter. */
	public void notifyDataSetChanged() {
		pages.removeAllViews();
		cells.clear();
		if (adapter == null) {
			return;
		}
		for (int p = 0; p < adapter.pageCount(); p++) {
			int count = adapter.itemCountInPage(p);
			// A non-positive column count falls back to 4, and a non-positive row count to just
			// enough rows: 9 items in 4 columns gives (9 + 3) / 4 = 3 rows.
			int columns = adapter.columnCount() > 0 ? adapter.columnCount() : 4;
			int rows = adapter.rowCount() > 0 ? adapter.rowCount() : (count + columns - 1) / columns;
			LinearLayout page = new LinearLayout(getContext());
			page.setOrientation(LinearLayout.VERTICAL);
			List<View> pageCells = new ArrayList<View>();
			for (int r = 0; r < rows; r++) {
				LinearLayout row = new LinearLayout(getContext());
				for (int c = 0; c < columns; c++) {
					int position = r * columns + c;
					FrameLayout cell = new FrameLayout(getContext());
					// Positions past the item count still get an empty cell so every row keeps
					// equal-width columns; only filled cells go into pageCells, so index i there
					// is item position i.
					if (position < count) {
						View item = adapter.view(p, position);
						// A view can have only one parent, so an item view still attached
						// elsewhere is detached first.
						if (item.getParent() != null) {
							((ViewGroup) item.getParent()).removeView(item);
						}
						cell.addView(item);
						cell.setOnLongClickListener(startDrag(p, position));
						pageCells.add(cell);
					}
					row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
				}
				page.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
			// getWidth() is 0 before the first layout; onMeasure then sets the real width on each
			// page.
			pages.addView(page, new LinearLayout.LayoutParams(getWidth(), LayoutParams.MATCH_PARENT));
			cells.add(pageCells);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each page is as wide as the grid.
		for (int i = 0; i < pages.getChildCount(); i++) {
			pages.getChildAt(i).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
		}
		// Page widths are set before measuring, so the scroller measures the strip as pageCount
		// grid widths.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private OnLongClickListener startDrag(final int page, final int position) {
		return new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				dragPage = page;
				dragPosition = position;
				v.setAlpha(0.5f);
				if (adapter.showRemoveDropZone()) {
					int[] item = new int[2];
					int[] grid = new int[2];
					v.getLocationOnScreen(item);
					getLocationOnScreen(grid);
					int location = adapter.deleteDropZoneLocation();
					// TOP and BOTTOM are fixed places; AUTOMATIC puts the strip at the top when
					// the pressed cell's centre lies in the lower half of the grid, so the strip
					// never covers the item: in an 800 px grid a cell centred at 500 gets the
					// strip at the top.
					boolean top = location == PagedDragDropGridAdapter.TOP || location == PagedDragDropGridAdapter.AUTOMATIC
							&& item[1] - grid[1] + v.getHeight() / 2 > getHeight() / 2;
					((LayoutParams) deleteZone.getLayoutParams()).gravity = top ? Gravity.TOP : Gravity.BOTTOM;
					deleteZone.setVisibility(VISIBLE);
				}
				if (getParent() != null) {
					// Stops parents such as a scroll view from taking over the gesture while the
					// item is dragged.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		};
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With no drag in progress, touches reach the children and the scroller as normal.
		if (dragPosition < 0) {
			return super.dispatchTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			// The delete strip is checked first; inside() rejects it while it is hidden, which it
			// is whenever showRemoveDropZone() is false.
			if (inside(deleteZone, ev)) {
				adapter.deleteItem(dragPage, dragPosition);
			} else {
				List<View> pageCells = cells.get(dragPage);
				// Only cells of the page where the drag began are searched; dropping on the item's
				// own cell or on empty space changes nothing.
				for (int i = 0; i < pageCells.size(); i++) {
					if (i != dragPosition && inside(pageCells.get(i), ev)) {
						adapter.swapItems(dragPage, dragPosition, i);
						break;
					}
				}
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragPosition = -1;
			deleteZone.setVisibility(GONE);
			// The children still hold the gesture that began the drag.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			// The rebuild also drops the dragged cell's half alpha, since every cell is created
			// again.
			notifyDataSetChanged();
		}
		// Every event of a drag is consumed here, so the children and the scroller never see its
		// moves.
		return true;
	}

	private static boolean inside(View v, MotionEvent ev) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		// Compares raw screen coordinates with the view's position on screen; the right and bottom
		// edges are exclusive.
		return v.isShown() && ev.getRawX() >= at[0] && ev.getRawX() < at[0] + v.getWidth()
				&& ev.getRawY() >= at[1] && ev.getRawY() < at[1] + v.getHeight();
	}
}
