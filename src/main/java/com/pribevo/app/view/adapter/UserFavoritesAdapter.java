/*
 * Lists the user's saved NewsFavoritePO entries, each row showing its title beside a fixed
 * favourites icon. Tapping a row starts ActivityView301 with the entry's url as the "url" extra.
 * The icon is set only when a row is first inflated, since it is the same for every row, while the
 * title and click listener are bound again on each call.
 */
package com.pribevo.app.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.db.domain.NewsFavoritePO;
import com.pribevo.app.view.ActivityView301;

import java.util.List;

/**
 * 用户收藏列表: 每行显示收藏的标题, 点击在 ActivityView301 中打开收藏的页面。
 */
public class UserFavoritesAdapter extends BaseAdapter {
	private Context context;
	private List<NewsFavoritePO> list;

	public UserFavoritesAdapter(Context context, List<NewsFavoritePO> list) {
		super();
		this.context = context;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_item_six, null);
			((ImageView) convertView.findViewById(R.id.iv_itemtwo_showImage)).setImageResource(R.drawable.favoriteslist_text);
		}
		((TextView) convertView.findViewById(R.id.tv_itemtwo_title)).setText(list.get(position).getTitle());
		// 每次绑定都重设监听, 复用的条目打开当前位置的收藏
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActivityView301.class);
				// The url is read from the list when the row is tapped, not when it was bound.
				intent.putExtra("url", list.get(position).getUrl());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
