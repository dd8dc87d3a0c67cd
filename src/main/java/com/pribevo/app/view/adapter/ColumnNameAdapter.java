/*
 * Shows the selectable columns by name and keeps them ordered by each column's index when one is
 * added back.
 */
package com.pribevo.app.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.bean.TitleEntity;

import java.util.Collections;
import java.util.List;

/**
 * 可选择栏目。每个条目的 column_tv_id 的 tag 是它在 list 中的当前下标, 点击时按它取出栏目。
 */
public class ColumnNameAdapter extends BaseAdapter {
	private Context context;
	private List<TitleEntity> list;

	public ColumnNameAdapter(Context context, List<TitleEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * 已订阅栏目被删除后回到可选择栏目, 按栏目自身的顺序排列
	 */
	public void addItem(TitleEntity entity) {
		list.add(entity);
		// Sorting with compareTo puts the entity back in index order; for example, indexes 1 and 3
		// plus a returning 2 become 1, 2, 3, and the rows get tags 0, 1, 2 when redrawn.
		Collections.sort(list);
		notifyDataSetChanged();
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
		// The id is just the position, so it changes when sorting moves an item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_column_name, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.column_tv_id);
		name.setText(list.get(position).getColumnname());
		// 每次绑定都重设, 复用的条目不能带着旧的下标
		name.setTag(position);
		return convertView;
	}
}
