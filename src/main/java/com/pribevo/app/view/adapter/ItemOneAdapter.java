/*
 * Binds news TypeEntity rows for a ListView, keeping the caller's list rather than a copy. addItem
 * and clearList change that list directly and neither calls notifyDataSetChanged. getView loads
 * the preview image through GloableParams.imageLoader, fills the title and brief, and uses the
 * item type to show either the comment text or a type icon.
 */
package com.pribevo.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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
 * Binds TypeEntity rows. useItemThree picks the layout: listview_item_three when true, listview_item_one
 * when false.
 */
public class ItemOneAdapter extends BaseAdapter {
	private Context context;
	private List<TypeEntity> list;
	/**
	 * Holds the row currently being bound and is overwritten on every getView call.
	 */
	private TypeEntity item;
	private boolean useItemThree;

	public ItemOneAdapter(Context context, List<TypeEntity> list,
			boolean useItemThree) {
		super();
		this.context = context;
		this.list = list;
		// The holder looks up the same view ids in either layout. Because useItemThree is fixed for the
		// adapter, recycled views always come from one layout.
		this.useItemThree = useItemThree;
	}

	/**
	 * getCount tolerates a null list, but this call and getItem do not.
	 */
	public void addItem(List<TypeEntity> templist) {
		list.addAll(templist);
	}

	public void clearList() {
		if (list != null && list.size() > 0)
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
	public TypeEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		item = list.get(position);
		// Only a newly inflated view gets a holder. A recycled view reuses the one in its tag.
		if (view == null) {
			if(useItemThree)
			view=LayoutInflater.from(context).inflate(R.layout.listview_item_three, null);
			else
			view=LayoutInflater.from(context).inflate(R.layout.listview_item_one, null);
			ViewHolder holder = new ViewHolder();
			holder.ivPreview = (ImageView) view.findViewById(R.id.ivPreview);
			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			holder.tvContent = (TextView) view.findViewById(R.id.tvContent);
			holder.tvReview = (TextView) view.findViewById(R.id.tvReview);
			holder.iv_itemtype = (ImageView) view.findViewById(R.id.iv_itemtype);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		GloableParams.imageLoader.display(holder.ivPreview,
				item.getImgSrc());
		holder.tvTitle.setText(item.getTitle());
		holder.tvContent.setText(item.getBrief());
		// Type 1 and any unknown type show the comment text and hide the icon. Types 2 to 6 hide
		// the comment and show icon type_1 to type_5 (type n uses icon n-1). Every branch sets
		// both visibilities because a recycled view keeps the state of its last row.
		switch (item.getItemType()) {
		case 1:
			holder.tvReview.setText(item.getComment());
			holder.tvReview.setVisibility(View.VISIBLE);
			holder.iv_itemtype.setVisibility(View.GONE);
			break;
					case 2:
						holder.tvReview.setVisibility(View.GONE);
			holder.iv_itemtype.setVisibility(View.VISIBLE);
			holder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_1);
			break;
		case 3:
			holder.tvReview.setVisibility(View.GONE);
			holder.iv_itemtype.setVisibility(View.VISIBLE);
			holder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_2);
			break;
		case 4:
			holder.tvReview.setVisibility(View.GONE);
			holder.iv_itemtype.setVisibility(View.VISIBLE);
			holder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_3);
			break;
		case 5:
			holder.tvReview.setVisibility(View.GONE);
			holder.iv_itemtype.setVisibility(View.VISIBLE);
			holder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_4);
			break;
		case 6:
			holder.tvReview.setVisibility(View.GONE);
			holder.iv_itemtype.setVisibility(View.VISIBLE);
			holder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_5);
			break;
		default:
			holder.tvReview.setVisibility(View.VISIBLE);
			holder.tvReview.setText(item.getComment());
			holder.iv_itemtype.setVisibility(View.GONE);
			break;
		}
		
		return view;
	}

	class ViewHolder {
		ImageView ivPreview,iv_itemtype;
		TextView tvTitle, tvContent, tvReview;
	}
}
