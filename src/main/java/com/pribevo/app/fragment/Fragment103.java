/*
 * Shows one page of up to 20 image entries from the url argument in a grid, and opens a web view
 * with an entry's url when its cell is tapped. prepareData requests that page with type 103. Its
 * start callback first shows the copy cached under the MD5 of the url, and a successful answer
 * replaces the list field wholesale and rewrites the cache. The inner ImageAdapter reads the list
 * field directly, so a new list only appears after notifyDataSetChanged. When a request ends, the
 * grid is shown if the list has entries and the retry button otherwise; pressing that button runs
 * prepareData again.
 */
package com.pribevo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.TypeEngine;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;
import com.pribevo.app.view.WebViewTwo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;

/**
 * 图文样式103,图片网格样式
 * 
 */
public class Fragment103 extends BaseFragment
{

	private GridView homeGridView;
	private ImageAdapter adapter;
	private String url;
	/**
	 * Replaced, never appended to, by each cache read or answer. It is null before the first one
	 * and after onDestroy, and getCount treats null as empty.
	 */
	private List<TypeEntity> list;
	// 空页面,重试按钮
	private ImageButton emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_pic, null);
		emptyView = (ImageButton) view.findViewById(R.id.ib_emptyView);
		url = getArguments().getString("url");
		LogUtil.info("Fragment103" + "创建:" + url);
		prepareData();
		initImageLoad();
		homeGridView = (GridView) view.findViewById(R.id.gv_homeGridView);
		adapter = new ImageAdapter();
		homeGridView.setAdapter(adapter);
		setonListener();
		return view;
	}

	private void setonListener()
	{
		emptyView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Retry repeats the same page-1 request, and the cached copy is shown again when
				// it starts.
				prepareData();

			}
		});

	}

	@Override
	public void onDestroy()
	{
		LogUtil.info("Fragment103--图文页面103销毁");
		// These are set to null so that late callbacks can tell the fragment is gone; onFinish and
		// onSuccess check them before touching views.
		homeGridView = null;
		adapter = null;
		list = null;
		super.onDestroy();
	}

	private void initImageLoad()
	{
	}

	/**
	 * 准备数据
	 */
	private void prepareData()
	{
		RequestParams params = new RequestParams();
		// Always page 1 of 20 entries, because this screen has no paging.
		params.put("type", "103");
		params.put("pageNo", String.valueOf(1));
		params.put("pageSize", String.valueOf(20));
		HttpUtil.get(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				LogUtil.info("图文样式:103,联网失败..." + error.getMessage());

			}

			@Override
			public void onFinish()
			{
				if (homeGridView != null && emptyView != null)
				{
					// A missing or empty list, for example after a failure with no cache, swaps
					// the grid for the retry button.
					if (list == null || list.size() < 1)
					{
						homeGridView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					else
					{
						homeGridView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void onStart()
			{
				if (getActivity() == null)
				{
					return;
				}

				// Reads the same MD5-of-url key that onSuccess writes.
				String result = FileUtils.readNetData(getActivity().getApplicationContext(), MD5.getMD5(url));
				if (result != null)
				{
					TypeEngine type103Engine = new TypeEngineImpl();
					// Shown from cache before the network answers; a later success overwrites it.
					list = type103Engine.getDataList(result);
					adapter.notifyDataSetChanged();
				}
				else
				{
					LogUtil.info(url + ",缓存为空...");
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				TypeEngine type103Engine = new TypeEngineImpl();
				try
				{
					String result = new String(responseBody, "UTF-8");
					// Saved only while attached, since writing the cache needs the application
					// context.
					if (getActivity() != null)
						FileUtils.saveNetData(getActivity().getApplicationContext(), MD5.getMD5(url), result);
					list = type103Engine.getDataList(result);
				}
				catch (UnsupportedEncodingException e)
				{

					e.printStackTrace();
				}
				finally
				{
					// The adapter is null after onDestroy, and the check keeps a late answer from
					// throwing.
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}

			}
		});

	}

	@Override
	public void onClick(View v)
	{
	}

	public class ImageAdapter extends BaseAdapter
	{
		/**
		 * Scratch space for the image address, read only within the same getView call.
		 */
		private String tempImgSrc;

		@Override
		public int getCount()
		{
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position)
		{

			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A recycled cell already carries its holder in the tag, so the view lookups happen
			// once per cell.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.listview_item_five, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.fiveItemShowHot);
				holder.imageDescription = (TextView) convertView.findViewById(R.id.tv_image_description);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			tempImgSrc = list.get(position).getImgSrc();
			if (!TextUtils.isEmpty(tempImgSrc))
			{
				// An empty address shows the stub drawable instead, which also replaces a recycled
				// cell's previous image.
				GloableParams.imageLoader.display(holder.imageView, tempImgSrc);
			}
			else
			{
				holder.imageView.setImageResource(R.drawable.hl_ic_stub);
			}
			holder.imageDescription.setText(list.get(position).getTitle());
			// The click handler is rebound on every getView so that it captures this cell's
			// current position; the entry is read from list at click time.
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					LogUtil.info("内部方法点击了条目:" + position);
					if (getActivity() == null)
						return;
					Intent intent = new Intent(getActivity().getApplicationContext(), WebViewTwo.class);
					intent.putExtra("url", list.get(position).getUrl());
					startActivity(intent);

				}
			});
			return convertView;
		}

		class ViewHolder
		{
			ImageView imageView;
			TextView imageDescription;
			ProgressBar progressBar;
		}

	}

}
