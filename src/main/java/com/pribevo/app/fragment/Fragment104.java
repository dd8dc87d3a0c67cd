/*
 * Shows a paged, pull-to-refresh list, built with the adapter's true flag and its own layout, and
 * opens the screen chosen by an entry's type, passing the entry's url, when tapped. Page 1 is
 * requested as soon as the view is created and again on refresh, while load-more asks for
 * tempPage. For page 1, the start callback shows the copy cached under the MD5 of the url. A
 * successful page-1 answer clears the adapter, rewrites that cache and adds the new entries, while
 * later pages are appended. tempPage moves to the following page only when a page brings entries.
 */
package com.pribevo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.engine.TypeEngine;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.DateUtil;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;
import com.pribevo.app.view.adapter.ItemOneAdapter;
import com.pribevo.app.widget.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 图文样式104
 * 
 */
public class Fragment104 extends BaseFragment implements XListView.IXListViewListener
{

	private XListView listView;
	private ItemOneAdapter adapter;
	private String url;

	private TypeEngine type104Engine;
	private List<TypeEntity> list = new ArrayList<TypeEntity>();
	/**
	 * The next page for load-more. It becomes page + 1 only when a page holds entries, so the next
	 * load-more asks for an empty page again.
	 */
	int tempPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_threeview, null);
		url = getArguments().getString("url");
		LogUtil.info("Fragment104" + "创建:" + url);
		// Loaded once here rather than on each resume; later reloads come only from
		// pull-to-refresh.
		prepareData(1, 20);
		listView = (XListView) view.findViewById(R.id.refresh_listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new ItemOneAdapter(getActivity(), list, true);
		listView.setAdapter(adapter);
		setListener();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			private Intent tempIntent;
			private TypeEntity tempTypeEntity;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// list becomes null in onDestroy, and this check stops a late tap from reading it.
				if (getActivity() == null || list == null)
				{
					return;
				}
				else
				{
					// Positions are offset by one from list indices, so position 1 is the first
					// entry.
					tempTypeEntity = list.get(position - 1);
					tempIntent = SwitchIntent.getStartIntent(getActivity(), tempTypeEntity.getType());
					tempIntent.putExtra("url", tempTypeEntity.getUrl());

					tempTypeEntity = null;
					startActivity(tempIntent);
				}

			}
		});

		return view;
	}

	@Override
	public void onDestroy()
	{
		LogUtil.info("Fragment104--图文页面104销毁");
		listView = null;

		list = null;
		super.onDestroy();
	}

	@Override
	public void onLoadMore()
	{
		// Asks for tempPage, which stays put until a page with entries arrives.
		prepareData(tempPage, 20);

	}

	@Override
	public void onRefresh()
	{
		prepareData(1, 20);

	}

	/**
	 * 收到数据之后,重置listview的状态
	 */
	private void onLoad()
	{
		if (listView != null)
		{
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(DateUtil.getCurrentTimeFull());
		}
	}

	/**
	 * 准备数据,包括处理缓存
	 */
	private void prepareData(final int page, int pageSize)
	{
		RequestParams params = new RequestParams();
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		HttpUtil.get(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{

			}

			@Override
			public void onFinish()
			{
				onLoad();
			}

			@Override
			public void onStart()
			{
				// Only page 1 is cached. Its entries replace what is shown so that a refresh does
				// not stack them on the current list.
				if (page == 1 && getActivity() != null)
				{
					String result = FileUtils.readNetData(getActivity().getApplicationContext(), MD5.getMD5(url));
					if (result != null)
					{
						type104Engine = new TypeEngineImpl();
						List<TypeEntity> tempList = type104Engine.getDataList(result);
						// Unlike an empty network answer, an empty cache shows no message and
						// leaves the list as it is.
						if (tempList != null && tempList.size() > 0)
						{
							adapter.clearList();
							adapter.addItem(tempList);
							adapter.notifyDataSetChanged();

						}
					}
					else
					{
						LogUtil.info(url + ",缓存为空...");
					}
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				LogUtil.info("type=104数据接收成功...");
				type104Engine = new TypeEngineImpl();
				try
				{
					String result = new String(responseBody, "UTF-8");
					// Clearing here drops the cached entries shown in onStart before the fresh
					// page is added, so page 1 is not listed twice.
					if (page == 1 && getActivity() != null)
					{
						FileUtils.saveNetData(getActivity().getApplicationContext(), MD5.getMD5(url), result);
						adapter.clearList();
					}
					List<TypeEntity> tempList = type104Engine.getDataList(result);
					if (tempList != null && tempList.size() > 0)
					{
						adapter.addItem(tempList);
						// For example, a page-2 answer with entries sets tempPage to 3.
						tempPage = page + 1;
					}
					else
					{
						Toast.makeText(GloableParams.CONTEXT, R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
					}

				}
				catch (UnsupportedEncodingException e)
				{

					e.printStackTrace();
				}
				finally
				{
					// Redraws and stops the pull states whether or not decoding threw; onFinish
					// stops them as well.
					adapter.notifyDataSetChanged();
					type104Engine = null;
					onLoad();
				}

			}
		});

	}

	@Override
	public void onClick(View v)
	{

	}

	private void setListener()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (getActivity() == null)
					return;
				TypeEntity tempTypeEntity = adapter.getData().get(position - 1);
				Intent innerIntent = SwitchIntent.getStartIntent(getActivity(), tempTypeEntity.getType());
				innerIntent.putExtra("url", tempTypeEntity.getUrl());

				startActivity(innerIntent);

			}
		});
	}

}
