/*
 * Binds each TypeEntity of the left sliding menu to a row showing its title and an icon loaded
 * through the shared GloableParams.imageLoader. getView reuses a recycled row through the
 * ViewHolder kept in its tag, so findViewById runs only when a row is first inflated.
 */
package com.pribevo.app.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.TypeEntity;

import java.util.List;

/**
 * 左侧滑动菜单的条目: 图标和标题。一行对应 list 中的一项, 空的 list 没有条目。
 */
public class SlidingMenuLeftAdapter extends BaseAdapter {
	private Context context;
	private List<TypeEntity> list;

	public SlidingMenuLeftAdapter(Context context, List<TypeEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// 配置解析失败时 list 为 null
		return list == null ? 0 : list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.slidingmenu_left_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_leftmenu_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_leftmenu_title);
			// The tag carries the holder so the else branch below finds both views of a recycled
			// row without searching again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TypeEntity entity = list.get(position);
		holder.title.setText(entity.getTitle());
		// display is called on every bind, reused rows included, always with the current entry's
		// image source.
		GloableParams.imageLoader.display(holder.icon, entity.getImgSrc());
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView title;
	}
}
