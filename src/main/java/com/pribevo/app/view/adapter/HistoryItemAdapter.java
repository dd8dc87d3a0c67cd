/*
 * Lists saved search keywords under a fixed heading row. Position 0 is always the heading, and
 * positions 1..n map to list index position-1. Each keyword row's delete button removes the
 * keyword from the database and from the shared list, then refreshes the list.
 */
package com.pribevo.app.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.db.domain.SearchHistoryPO;
import com.pribevo.app.db.impl.SeachHistoryDaoImpl;

import java.util.List;

public class HistoryItemAdapter extends BaseAdapter {
	private Context context;
	private List<SearchHistoryPO> list;

	public HistoryItemAdapter(Context context, List<SearchHistoryPO> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// One extra row for the heading, so an empty history still shows the heading alone (count
		// 1).
		return list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the history entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	TextView textView;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
			// The heading is built fresh on every call and has no holder tag.
			if (position == 0) {
				textView = new TextView(context);
				textView.setPadding(15, 5, 5, 5);
				textView.setTextColor(Color.BLUE);
				textView.setTextSize(14.0f);
				textView.setText("搜索历史:");
				return textView;
			} 
				
			ViewHolder holder;
			// A recycled heading TextView fails this check, so a row layout is inflated instead of
			// reading a missing holder.
			if (convertView == null || !(convertView instanceof RelativeLayout)) {

				holder =new ViewHolder();
				convertView = View.inflate(context,
						R.layout.search_history_item, null);
				
				holder.tv = (TextView)convertView.findViewById(R.id.tv_historyName);
				holder.clear=(ImageButton)convertView.findViewById(R.id.ib_historyDel);
				convertView.setTag(holder);
					
			} else {
				holder=(ViewHolder) convertView.getTag();
				holder.clear.setOnClickListener(null);
				
			}
			// For example, position 1 shows "1." followed by the first keyword.
			holder.tv.setText(position + "." + list.get(position-1).getKeyWorld());
			// The captured position selects which keyword to delete: first from the database, then
			// at index position-1 in the list.
			holder.clear.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					new SeachHistoryDaoImpl()
							.delete(list.get(position - 1).getKeyWorld());
					list.remove(position - 1);
					notifyDataSetChanged();
					Toast.makeText(context, R.string.delsuccess, Toast.LENGTH_SHORT).show();
				}
			});
			// 空的点击监听，条目自身消费点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;

		
	
	}

	private class ViewHolder {
		TextView tv;
		ImageButton clear;

	}
}
