/*
 * Paged list screen loaded from the address in the intent's "url" extra, twenty rows per request.
 * prepareData sends pageNo and pageSize. For page 1, its onStart first shows the cached copy of
 * the last page-1 response. onSuccess then clears the rows, sets the title and header visibility
 * from the JSON, re-caches it under MD5(url) and adds the parsed TypeEntity rows. tempPage holds
 * the next page for load-more, and onFinish stops the XListView indicators after success or
 * failure. Tapping a row opens the screen SwitchIntent picks for that row's type and passes the
 * row's url on.
 */
package com.pribevo.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class ActivityView102 extends BaseActivity implements XListView.IXListViewListener {

	private XListView listView;
	private List<TypeEntity> list = new ArrayList<TypeEntity>();
	private ItemOneAdapter adapter;
	/**
	 * Next page for onLoadMore: it starts at 1 and becomes page + 1 only when a page returns rows.
	 */
	private int tempPage = 1;
	/**
	 * Created afresh before each parse in onStart and onSuccess, so it carries nothing from one
	 * response to the next.
	 */
	private TypeEngine type102Engine;

	private String url;
	private TextView msg; // 栏目名称,同时是标题内容
	private View header; // 标题容器
	private boolean isHome; // 是否是首页

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showLeft: // 返回
			finish();
			break;
		case R.id.btn_showRight: // 栏目设置

			Toast.makeText(getApplicationContext(), "功能待定", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	@Override
	public void onLoadMore() {

		// Only the success handler advances tempPage, so a failed page is asked for again.
		prepareData(tempPage, 20);

	}

	@Override
	public void onRefresh() {
		// A page-1 success clears the adapter before adding, so a refresh replaces the rows and
		// sets tempPage back to 2.
		prepareData(1, 20);

	}

	@Override
	protected void initTitle() {
		TextView left = (TextView) findViewById(R.id.btn_showLeft); // 返回
		msg = (TextView) findViewById(R.id.tv_showTitleMsg); // 标题
		TextView right = (TextView) findViewById(R.id.btn_showRight); // 栏目设置
		header = findViewById(R.id.il_header);
		left.setOnClickListener(this);
		right.setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threeview);
		// The url is both the request address and, through MD5, the cache file key, so each list
		// address gets its own cache.
		url = getIntent().getStringExtra("url");
		isHome = getIntent().getBooleanExtra("isHome", false);
		// 准备数据
		prepareData(1, 20);
		// initTitle assigns msg and header, and adapter is assigned below; the request callbacks
		// use all three, so none of them may run before onCreate finishes.
		initTitle();
		// Shows the header unless the intent flagged the home screen; page-1 data can hide it
		// again.
		headerIsShow(true);
		listView = (XListView) findViewById(R.id.refresh_listview);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		adapter = new ItemOneAdapter(ActivityView102.this, list, false);
		listView.setAdapter(adapter);
		setListener();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private TypeEntity tempTypeEntity;
			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position从1开始,因为有一个头

				if (null != list && list.size() > 0) {
					tempTypeEntity = list.get(position - 1);
					// The row's type picks the target activity, and its url goes into the same
					// "url" extra this screen reads in onCreate.
					intent = SwitchIntent.getStartIntent(
							getApplicationContext(), tempTypeEntity.getType());
					intent.putExtra("url", tempTypeEntity.getUrl()); // 设置url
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
		// super.onDestroy() has already cancelled this screen's requests, and a null listView
		// makes onLoad do nothing if a callback still arrives.
		listView = null;
		list = null;

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * 对头部是否显示进行控制
	 * 
	 * @param isShow
	 *            接收到的是否要显示的标识,不是首页且接收到的标识是true的时候,才显示这个header
	 */
	private void headerIsShow(boolean isShow) {
		if (isHome) { // 是首页
			header.setVisibility(View.GONE);
		} else { // 不是首页
			if (isShow) { // 根据isShow显示
				header.setVisibility(View.VISIBLE);
			} else {
				header.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置xListview的显示属性
	 */
	private void onLoad() {
		if (null != listView) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(DateUtil.getCurrentTimeFull());
		}
	}

	/**
	 * 准备数据
	 * 
	 * @param page
	 * @param pageSize
	 */
	private void prepareData(final int page, final int pageSize) {
		RequestParams params = new RequestParams();
		// Both values are sent as strings; every call in this class asks for 20 rows.
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));

		HttpUtil.get(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				LogUtil.info("ActivityView102 type=102数据接收成功...");

				// 初始化
				type102Engine = new TypeEngineImpl();

				try {
					String json = new String(responseBody, "UTF-8");
					// Only page 1 replaces existing rows; later pages append. With 40 rows shown,
					// a successful refresh clears them and adds the new 20.
					if (null != adapter.getData() && 1 == page) {
						adapter.clearList();
					}

					// Only page 1 updates the header and title, and only its raw JSON is cached,
					// under the same MD5(url) key that onStart reads.
					if (1 == page) {

						// 首页的头部显示
						headerIsShow("true".equals(JsonUtil.getNodeValue(json,
								"headerShow")));
						// 头部导航名称
						msg.setText(JsonUtil.getNodeValue(json,
								"headerName"));
						// 缓存数据
						FileUtils.saveNetData(getApplicationContext(),
								MD5.getMD5(url), json);
					}

					List<TypeEntity> dataList = type102Engine.getDataList(json); // 处理数据
					if (null != dataList && dataList.size() != 0) { // 有数据

						adapter.addItem(dataList);
						adapter.notifyDataSetChanged();
						// After page 2 succeeds, tempPage is 3; an empty page leaves it unchanged
						// and only shows a toast.
						tempPage = page + 1;
					} else { // 无数据
						Toast.makeText(getApplicationContext(),
								R.string.nothavemoredate, Toast.LENGTH_SHORT)
								.show();
					}
					type102Engine = null;
				} catch (UnsupportedEncodingException e) {
					// Java requires every platform to support UTF-8, so this decoding does not
					// throw.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode,
					Header[] headers, byte[] responseBody,
					Throwable error) {
				// Rows and tempPage stay as they were; only the status code is shown.
				Toast.makeText(
						getApplicationContext(),
						statusCode + ":网络连接失败,请重试",
						Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onStart() {
				// For page 1, cached rows are shown at once while the request runs; onSuccess
				// later clears and replaces them.
				if (1 == page){ //如果是第一页
					String oldjson = FileUtils.readNetData(getApplicationContext(), MD5.getMD5(url));
					if (TextUtils.isEmpty(oldjson)){
						LogUtil.info(url+",缓存为空...");
					}else{
						// 首页的头部显示
						headerIsShow("true".equals(JsonUtil.getNodeValue(oldjson,
								"headerShow")));
						msg.setText(JsonUtil.getNodeValue(oldjson, "headerName"));
						
						// 初始化
						type102Engine = new TypeEngineImpl();
						List<TypeEntity> dataList = type102Engine.getDataList(oldjson); // 处理数据
						if (null != dataList && dataList.size() != 0) { // 有数据

							// Cleared because the cache always holds a page-1 response, which
							// replaces whatever rows were shown.
							adapter.clearList();
							adapter.addItem(dataList);
							adapter.notifyDataSetChanged();
						} else { // 无数据
							Toast.makeText(getApplicationContext(),
									R.string.nothavemoredate, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
			
			@Override
			public void onFinish() {
				// Runs after both success and failure, so the pull indicators stop either way.
				onLoad();
			}
			
		});
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// **************************************点击*****************************//
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.info("w外部的点击了:" + position);
				Toast.makeText(getApplicationContext(), "点击了条目:" + position,
						Toast.LENGTH_SHORT).show();
				TypeEntity item = adapter.getData().get(
						position - 1);
				item.getUrl(); // 跳转后的页面url
				item.getType(); // 跳转后的页面type类型标识

				Intent intent = SwitchIntent.getStartIntent(
						getApplicationContext(), 102);
				startActivity(intent);
			}

		});

	}

}
