/*
 * Binds TypeEntity rows to listview_item_two, showing title, author, a friendly time and the
 * comment text. A marker image is shown only for items whose timestamp falls on today. A null
 * entry is filled with placeholder text. addData and clearData change the caller's list without
 * notifying the view.
 */
package com.pribevo.app.view.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.util.DateUtil;

import java.util.List;

public class ItemTwoAdapter extends BaseAdapter {
	private Context context;
	private TypeEntity item;
	private List<TypeEntity> list;

	public ItemTwoAdapter(Context context, List<TypeEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public void addData(List<TypeEntity> addList) {
		list.addAll(addList);
	}

	public void clearData() {
		if (list != null)
			list.clear();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public List<TypeEntity> getData() {
		return list;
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
		// Kept in a field and overwritten on each call, like the holder's contents.
		item = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.listview_item_two, null);
			holder = new ViewHolder();
			holder.ivHotImage = (ImageView) convertView
					.findViewById(R.id.iv_itemtwo_showImage);// 火爆标识
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_itemtwo_title);// 标题
			holder.tvAuthor = (TextView) convertView
					.findViewById(R.id.tv_itemtwo_author);// 作者
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_itemtwo_date);// 日期
			holder.tvCommentCount = (TextView) convertView
					.findViewById(R.id.tv_itemtwo_commentCount);// 回复数目

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// DateUtils.isToday reads the timestamp as milliseconds since the epoch.
		if (item != null && DateUtils.isToday(item.getTimestamp()))
			holder.ivHotImage.setVisibility(View.VISIBLE);
		else
			holder.ivHotImage.setVisibility(View.GONE);
		if (item != null) {
			holder.tvTitle.setText(item.getTitle());
			holder.tvAuthor.setText(item.getAuthor());
			// The timestamp is passed to DateUtil.friendTime as its decimal string.
			holder.tvDate.setText(DateUtil.friendTime(String.valueOf(item
					.getTimestamp())));
			holder.tvCommentCount.setText(item.getComment());
		} else {
			holder.tvTitle.setText("标题初始化中...标题初始化中...");
			holder.tvAuthor.setText("管理员");
			holder.tvDate.setText("2014年1月21日" + System.currentTimeMillis());
			holder.tvCommentCount.setText(position + "回复");
		}

		return convertView;
	}

	class ViewHolder {
		ImageView ivHotImage;
		TextView tvTitle, tvAuthor, tvDate, tvCommentCount;
	}
}
