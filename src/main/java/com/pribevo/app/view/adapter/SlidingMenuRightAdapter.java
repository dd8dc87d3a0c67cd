/*
 * Shows hot search words as centred, single-line white text views, one per string. getItem returns
 * the word itself, so a click handler can read it straight from the grid. updateList only swaps
 * the list; the rows change after notifyDataSetChanged.
 */
package com.pribevo.app.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 右侧滑动菜单的热门搜索词, getItem 返回搜索词本身。
 */
public class SlidingMenuRightAdapter extends BaseAdapter {
	private Context context;
	private List<String> list = new ArrayList<String>();

	public SlidingMenuRightAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 用新的搜索词替换原有的; 调用者随后调用 notifyDataSetChanged
	 */
	public void updateList(List<String> words) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing; a non-null
		// list is kept by reference, not copied.
		list = words == null ? new ArrayList<String>() : words;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any recycled TextView is reused, and all of its styling is applied again each time, so
		// nothing depends on how it was first built.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(5, 10, 5, 10);
		tv.setTextColor(Color.WHITE);
		tv.setSingleLine(true);
		tv.setText(list.get(position));
		return tv;
	}
}
