/*
 * Supplies the subscribed-column entries to a PagedDragDropGrid as a single page of 4 columns by 5
 * rows, one cell per entry of the list the caller passes in. The grid calls swapItems or
 * deleteItem when a drag ends and then asks view() for every cell again, so the list order is the
 * display order. A deleted entry is handed to the ColumnNameAdapter, so it moves from this grid to
 * that adapter's list.
 */
package com.pribevo.app.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.bean.TitleEntity;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.view.ui.PagedDragDropGrid;
import com.pribevo.app.view.ui.PagedDragDropGridAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 已订阅栏目: 一页 5 行 4 列, 最多 20 个栏目。拖到另一个栏目上交换位置, 拖到删除区则退回可选择栏目。
 */
public class DragDropGridAdapter implements PagedDragDropGridAdapter {
	private Context context;
	/** 与 ColumnEditActivity 共用同一个集合 */
	private List<TitleEntity> list;
	private ColumnNameAdapter columnAdapter;

	public DragDropGridAdapter(Context context, PagedDragDropGrid grid, List<TitleEntity> list, ColumnNameAdapter columnAdapter) {
		this.context = context;
		this.list = list;
		this.columnAdapter = columnAdapter;
	}

	@Override
	public int deleteDropZoneLocation() {
		return BOTTOM;
	}

	@Override
	public void deleteItem(int page, int position) {
		// The entry is removed at once, so every later position shifts down by one; the grid
		// rebuilds all cells right after the drag, so no cell keeps a stale position.
		columnAdapter.addItem(list.remove(position));
	}

	@Override
	public void printLayout() {
		LogUtil.info("已订阅栏目数:" + list.size());
	}

	@Override
	public int pageCount() {
		return 1;
	}

	@Override
	public int rowCount() {
		return 5;
	}

	@Override
	public int columnCount() {
		return 4;
	}

	@Override
	public int itemCountInPage(int page) {
		return list.size();
	}

	@Override
	public boolean showRemoveDropZone() {
		return true;
	}

	@Override
	public void moveItemToPreviousPage(int page, int position) {
		// 只有一页
	}

	@Override
	public void moveItemToNextPage(int page, int position) {
		// 只有一页
	}

	@Override
	public void swapItems(int page, int itemFrom, int itemTo) {
		// Exchanges only the two entries, not a shift: dragging position 0 onto position 3 of
		// [A,B,C,D] gives [D,B,C,A].
		Collections.swap(list, itemFrom, itemTo);
	}

	@Override
	public View view(int page, int position) {
		// A new view is inflated on every call, with no reuse, because the grid throws away and
		// rebuilds all cells after each drag.
		View view = View.inflate(context, R.layout.item_column_name, null);
		((TextView) view.findViewById(R.id.column_tv_id)).setText(list.get(position).getColumnname());
		return view;
	}
}
