/*
 * Shows a paged, pull-to-refresh list of entries fetched from the url given in the arguments, and
 * opens a screen chosen by an entry's type when it is tapped. Every request goes through
 * prepareData. For page 1, its start callback first fills the adapter from the copy cached under
 * the MD5 of the url. A successful answer then replaces or extends the shown entries, rewrites
 * that cache for page 1, and sets tempPage to the following page. Refresh and every resume ask for
 * page 1 again, while load-more asks for tempPage, so pages are appended in order. onLoad ends the
 * list's refresh and load-more states once an answer is handled.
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
import com.pribevo.app.util.PromptManager;
import com.pribevo.app.view.adapter.ItemOneAdapter;
import com.pribevo.app.widget.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 图文样式102
 * 
 */
public class Fragment102 extends BaseFragment implements XListView.IXListViewListener
{

	private XListView listView;
	private ItemOneAdapter adapter;
	private String url;
	private TypeEngine type102Engine;
	/**
	 * Handed to the adapter at creation; the item click handler reads entries from it by index.
	 * onDestroy sets it to null, which that handler checks before reading.
	 */
	private List<TypeEntity> list = new ArrayList<TypeEntity>();
	/**
	 * The next page for load-more. It starts at 1 and is set to one past each page that succeeds,
	 * so after page 1 it is 2.
	 */
	int tempPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_twoview, null);
		// The url argument is required: it is both the request address and, through its MD5, the
		// cache key.
		url = getArguments().getString("url");
		LogUtil.info("Fragment102" + "创建:" + url);
		listView = (XListView) view.findViewById(R.id.refresh_listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new ItemOneAdapter(getActivity(), list, false);
		listView.setAdapter(adapter);
		setListener();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			private Intent tempIntent;
			private TypeEntity tempTypeEntity;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				if (list != null)
				{
					// Positions are offset by one from list indices, so tapping position 1 opens
					// the first entry.
					tempTypeEntity = list.get(position - 1);
					// The entry's type selects which screen to start, and its url is passed on
					// under the same "url" key this fragment reads.
					tempIntent = SwitchIntent.getStartIntent(getActivity().getApplicationContext(), tempTypeEntity.getType());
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
		LogUtil.info("Fragment102--图文页面102销毁");
		listView = null;
		list = null;
		super.onDestroy();
	}

	@Override
	public void onLoadMore()
	{
		// Asks for tempPage, which only moves forward after a successful answer, so a failed
		// load-more asks for the same page again.
		prepareData(tempPage, 20);

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRefresh()
	{
		prepareData(1, 20);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each return to the foreground reloads page 1, showing the cached copy first and then the
		// fresh answer.
		prepareData(1, 20);

	}

	/**
	 * 收到数据之后,重置listview的状态
	 */
	private void onLoad()
	{
		// Guarded because an answer can arrive after onDestroy has set listView to null.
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
		// The server pages by pageNo, counted from 1, and pageSize; every caller here passes 20.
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
				LogUtil.info("Fragment102==============>联网结束");
				// Closes any progress dialog held by PromptManager once the request ends, whatever
				// its outcome.
				PromptManager.closeProgressDialog();

			}

			@Override
			public void onStart()
			{
				// The fragment may already be detached when the request starts, and without an
				// activity there is no context to read the cache.
				if (getActivity() == null)
				{
					return;
				}
				if (page == 1)
				{
					// Only page 1 is cached, under the MD5 of the url, so later pages show nothing
					// until the network answers.
					String result = FileUtils.readNetData(getActivity().getApplicationContext(), MD5.getMD5(url));
					if (result != null)
					{
						type102Engine = new TypeEngineImpl();
						List<TypeEntity> tempList = type102Engine.getDataList(result);
						if (tempList != null && tempList.size() != 0)
						{
							// The cached first page replaces what is shown, as a page-1 answer does.
							adapter.clearList();
							adapter.addItem(tempList);
							adapter.notifyDataSetChanged();
						}
						else
						{
							// A cached copy that parses to no entries leaves the list as it was
							// and only shows the no-more-data message.
							Toast.makeText(GloableParams.CONTEXT, R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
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
				LogUtil.info("type=102数据接收成功...");
				type102Engine = new TypeEngineImpl();
				try
				{
					String result = new String(responseBody, "UTF-8");
					// A page-1 answer discards what is shown, including the cached entries added
					// in onStart, so they are not listed twice; later pages append.
					if (adapter.getData() != null && page == 1)
						adapter.getData().clear();
					if (page == 1 && getActivity() != null)
						FileUtils.saveNetData(getActivity().getApplicationContext(), MD5.getMD5(url), result);
					List<TypeEntity> tempList = type102Engine.getDataList(result);
					if (tempList != null && tempList.size() != 0)
					{
						adapter.addItem(tempList);
						adapter.notifyDataSetChanged();

					}
					else
					{
						Toast.makeText(GloableParams.CONTEXT, R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
					}
					type102Engine = null;
					// Set after any page that decodes, whether or not it has entries; for example,
					// a successful page 3 makes the next load-more ask for page 4.
					tempPage = page + 1;

				}
				catch (UnsupportedEncodingException e)
				{

					e.printStackTrace();
				}
				finally
				{
					// Runs even when decoding throws, so the list redraws and its pull states
					// stop.
					adapter.notifyDataSetChanged();
					onLoad();
					type102Engine = null;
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
				LogUtil.info("w外部的点击了:" + position);
				if (getActivity() == null)
					return;
				Toast.makeText(GloableParams.CONTEXT, "点击了条目:" + position, Toast.LENGTH_SHORT).show();
				TypeEntity tempTypeEntity = adapter.getData().get(position - 1);
				Intent innerIntent = SwitchIntent.getStartIntent(getActivity().getApplicationContext(), 102);
				startActivity(innerIntent);

			}
		});
	}

}
