/*
 * Shows a grid of up to 20 tiles fetched in one request of type 106 from the URL in the arguments;
 * tapping a tile starts the screen SwitchIntent picks for its type and passes the tile's url.
 * prepareData opens a progress dialog and paints any cached response, stored under the MD5 of the
 * URL, in onStart. onSuccess then caches the fresh response and replaces list, and onFinish swaps
 * between the grid and an empty-state button whose tap repeats the request. onDestroy nulls the
 * grid, list and adapter, which the success and finish callbacks check before touching them.
 */
package com.pribevo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.engine.TypeEngine;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;
import com.pribevo.app.util.PromptManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;

public class Fragment106 extends BaseFragment {
	private GridView homeGridView;
	/**
	 * 首页的数据集合</br>
	 */
	private List<TypeEntity> list;
	private ImageAdapter adapter;
	/**
	 * Shown in place of the grid when there are no items; tapping it calls prepareData again.
	 */
	private ImageButton emptyView;
	private String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_home, null);
		// Requires arguments carrying "url"; without them getArguments returns null and this
		// throws.
		url = getArguments().getString("url");
		LogUtil.info("Fragment106创建:" + url);
		emptyView = (ImageButton) view.findViewById(R.id.ib_emptyView);
		homeGridView = (GridView) view.findViewById(R.id.gv_homeGridView);
		adapter = new ImageAdapter();
		homeGridView.setAdapter(adapter);
		
		
		initImageLoad();
		prepareData();
		setonListener();

		return view;
	}

	/**
	 * 设置事件监听器</br>
	 */
	private void setonListener() {
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prepareData();
			}
		});
	}

	@Override
	public void onDestroy() {
		homeGridView = null;
		list = null;
		adapter = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	private void initImageLoad() {
	}

	private void prepareData() {
		RequestParams params = new RequestParams();
		
		// Always asks for the first 20 items; this screen has no paging.
		params.put("type", "106");
		params.put("pageNo", String.valueOf(1));
		params.put("pageSize", String.valueOf(20));
		HttpUtil.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if (getActivity() != null) {
					// Closed again in onSuccess's finally block or in onFailure.
					PromptManager.showSimpleProgressDialog(getActivity(),"内容加载中...");
					String netData = FileUtils.readNetData(getActivity()
							.getApplicationContext(), MD5
							.getMD5(url));
					if (netData == null) {
						LogUtil.info(url + ",缓存为空...");
					} else {
						TypeEngine engine = new TypeEngineImpl();
						// Paints cached items before the network answers; onSuccess later replaces
						// them.
						list = engine.getDataList(netData);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				TypeEngine engine = new TypeEngineImpl();
				String parseString;
				try {
					parseString = new String(responseBody, "UTF-8");
					if (getActivity() != null) {
						FileUtils.saveNetData(getActivity()
								.getApplicationContext(),
								MD5.getMD5(url), parseString);
					}
					// Replaces the whole list with the parsed response; if decoding throws, the
					// cached list stays.
					list = engine.getDataList(parseString);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} finally {
					// adapter is null once onDestroy has run while the request was pending.
					if (adapter != null) adapter.notifyDataSetChanged();
					PromptManager.closeProgressDialog();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				PromptManager.closeProgressDialog();
				LogUtil.info("Fragment106", "Fragment106联网失败..."+error.getMessage());
			}

			@Override
			public void onFinish() {
				LogUtil.info("Fragment106 访问网络完成...");
				// Nothing to show once onDestroy has cleared the grid.
				if (homeGridView == null) return;
				// Both a null and an empty list show the retry button instead of the grid.
				if (list == null || list.size() < 1) {
					homeGridView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					homeGridView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
			}
		});
	}

	public class ImageAdapter extends BaseAdapter {
		/**
		 * One holder field is shared by all rows and reassigned on each getView call.
		 */
		ViewHolder holder;

		@Override
		public int getCount() {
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

		// 为每个条目设置图片和标题，点击后跳转到对应页面
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity()
						.getApplicationContext(),
						R.layout.activity_home_item_grid, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				holder.textView = (TextView) convertView
						.findViewById(R.id.focusTitle);
				convertView.setTag(holder);
			}
			// Covers both fresh and recycled views, since the new view's holder was just stored as
			// its tag.
			holder = (ViewHolder) convertView.getTag();
			holder.textView.setText(list.get(position).getTitle());
			GloableParams.imageLoader.display(holder.imageView, list.get(position).getImgSrc());
			// A new listener is set on each bind, so it captures the position currently shown by
			// this view.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						LogUtil.info("内部方法点击了条目:" + position);
						Intent intent = SwitchIntent.getStartIntent(
								getActivity().getApplicationContext(), list
										.get(position).getType());
						intent.putExtra("url", list.get(position).getUrl());
						getActivity().startActivity(intent);
					}
				}
			});

			return convertView;
		}

		/**
		 * 内部类</br>
		 */
		private class ViewHolder {
			ImageView imageView;
			TextView textView;
		}
	}
}
