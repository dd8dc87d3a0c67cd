/*
 * Shows a paged picture-and-text list loaded from the "url" intent extra, with rows held by an
 * ItemOneAdapter. prepareData sends pageNo and pageSize; on page 1 its onStart shows a cached
 * reply, and onSuccess then clears the adapter, refills it and stores the new reply under the MD5
 * of url. Later pages append and advance tempPage, which onLoadMore requests. An item click starts
 * the screen SwitchIntent picks for the entry's type and passes the entry's url.
 */
package com.pribevo.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.engine.TypeEngine;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.DateUtil;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.JsonUtil;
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

public class ThreeView extends BaseActivity implements XListView.IXListViewListener{
	private String url;
	/**
	 * Shared by onStart and onSuccess of each request and set to null after each use.
	 */
	private TypeEngine type102Engine;
	private List<TypeEntity> list = new ArrayList<TypeEntity>();
	private XListView listView;
	private ItemOneAdapter adapter;
	private TextView msg;
	private View header;
	/**
	 * Next page for load-more, set to page + 1 only when a reply has rows.
	 */
	private int tempPage = 1;
	/**
	 * Forces the header hidden regardless of the reply's headerShow.
	 */
	private boolean isHome;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showLeft:
			finish();
			break;
		case R.id.btn_showRight:
			Toast.makeText(getApplicationContext(), "功能待定", Toast.LENGTH_SHORT).show();
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threeview);
		url=getIntent().getStringExtra("url");
		isHome = getIntent().getBooleanExtra("isHome", false);
		// Runs before msg, header and adapter exist; its callbacks use all three, so they must not
		// arrive until onCreate has returned.
		prepareData(1,20);
		initTitle();
		headerIsShow(true);
		listView = (XListView) this.findViewById(R.id.refresh_listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The adapter is handed the same list the click handler indexes.
		adapter = new ItemOneAdapter(this, list,true);
		listView.setAdapter(adapter);
		setListener();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private TypeEntity tempTypeEntity;
			private Intent intent;			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (list != null) {
					// The click position is one past the list index: position 1 opens entry 0.
					tempTypeEntity = list.get(position - 1);
					intent = SwitchIntent.getStartIntent(getApplicationContext(), tempTypeEntity.getType());
					intent.putExtra("url", tempTypeEntity.getUrl());
					tempTypeEntity = null;
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("图文页面102销毁");
		listView = null;
		list = null;
	}
	 
	@Override
	protected void initTitle() {
		TextView left = (TextView) findViewById(R.id.btn_showLeft);
		msg = (TextView) findViewById(R.id.tv_showTitleMsg);
		TextView right = (TextView) findViewById(R.id.btn_showRight);
		header = findViewById(R.id.il_header);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}
	private void headerIsShow(boolean show) {
		// isHome wins over show, so the header stays hidden on the home screen.
		if(isHome){
			header.setVisibility(View.GONE);
		}else{
			if(show){
				header.setVisibility(View.VISIBLE);
			}else{
				header.setVisibility(View.GONE);
			}
		}
		
	}
	/** 结束加载 */
	private void onLoad() {
		// Stops both pull indicators; the null check matters after onDestroy clears listView.
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(DateUtil.getCurrentTimeFull());
		}
	}
	private void prepareData(final int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		HttpUtil.get(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				LogUtil.info("ThreeView type=102数据接收成功...");
				type102Engine = new TypeEngineImpl();
				try {
					String result = new String(responseBody, "UTF-8");
					if(page==1){
						// Only the text "true" makes the header visible.
						headerIsShow("true".equals(JsonUtil.getNodeValue(result, "headerShow")));
						msg.setText(JsonUtil.getNodeValue(result, "headerName"));
						FileUtils.saveNetData(getApplicationContext(),
								MD5.getMD5(url), result);
						// Page 1 drops any rows, including those from the cache, before adding the
						// fresh ones.
						adapter.clearList();
					}
					
					List<TypeEntity> xlist = type102Engine.getDataList(result);
					if (xlist != null && xlist.size() > 0) {
						adapter.addItem(xlist);
						// After page 2 returns rows, tempPage becomes 3 for the next load-more.
						tempPage=page+1;
					} else {
						Toast.makeText(getApplicationContext(), R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} finally {
					// Always refreshes the view and stops the indicators, even if decoding fails.
					adapter.notifyDataSetChanged();
					onLoad();
					type102Engine = null;
				}
			}
			
			@Override
			public void onStart() {
				// Load-more pages skip the cache and keep the rows already shown.
				if (page == 1) {
					String result = FileUtils.readNetData(getApplicationContext(),
							MD5.getMD5(url));
					if (result == null) {
						LogUtil.info(url+",缓存为空...");
					} else {
						headerIsShow("true".equals(JsonUtil.getNodeValue(result, "headerShow")));
						msg.setText(JsonUtil.getNodeValue(result, "headerName"));
						type102Engine = new TypeEngineImpl();
						List<TypeEntity> xlist = type102Engine
								.getDataList(result);
						// An empty cached list leaves the adapter unchanged.
						if (xlist != null && xlist.size() > 0) {
							adapter.clearList();
							adapter.addItem(xlist);
							adapter.notifyDataSetChanged();
						}
					}
					
				}
			}
			
			@Override
			public void onFinish() {
				// Stops the indicators after success or failure.
				onLoad();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Shows the error text followed by the HTTP status, such as the text then 404.
				Toast.makeText(getApplicationContext(), getString(R.string.hande_httperror_arg)
						+ statusCode, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onRefresh() {
		prepareData(1, 20);
	}
	
	@Override
	public void onLoadMore() {
		prepareData(tempPage, 20);
	}
	/** 加入监听事件. */
	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the item at position - 1, the same offset as the other click handler.
				LogUtil.info("w外部的点击了:" + position);
				TypeEntity item = adapter.getData().get(position - 1);
				item.getUrl();
				item.getType();
				Intent innerIntent = SwitchIntent.getStartIntent(getApplicationContext(),  102);
				startActivity(innerIntent);
				
			}
		});
	}
}
