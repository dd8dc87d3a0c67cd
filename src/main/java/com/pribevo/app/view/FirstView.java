/*
 * Shows a paged, pull-to-refresh list of TypeEntity rows fetched from the URL passed in the
 * intent, and opens the matching screen when a row is tapped. onCreate reads the "url" and
 * "isHome" extras, wires the title bar and list, then requests page 1. Refresh requests page 1
 * again, and load-more requests tempPage. For page 1 the response handler first fills the list
 * from JSON cached under the MD5 of the url, then replaces it with the network result and
 * re-caches that JSON. tempPage only advances when a page returns rows.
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
import com.pribevo.app.view.adapter.ItemTwoAdapter;
import com.pribevo.app.widget.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/** 各类二级页面 */
public class FirstView extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Request endpoint taken from the "url" extra; its MD5 is also the key for the cached page-1
	 * JSON.
	 */
	private String url;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showLeft:
			finish();
			break;
		case R.id.btn_showRight:
			Toast.makeText(getApplicationContext(), "功能待定", Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}		
	}
	private TextView msg;
	/**添加头部背景*/
	private View header ;
	/**
	 * When true the header stays hidden, whatever headerShow the server sends.
	 */
	private boolean isHome;// 是否是资讯信息

	private List<TypeEntity> list = new ArrayList<TypeEntity>();
	private XListView listView;
	private ItemTwoAdapter adapter;

	@Override
	public void onLoadMore() {
		// tempPage is the page after the last one that returned rows, so after an empty page
		// load-more keeps asking for that same page.
		prepartData(tempPage, 20);
	}

	@Override
	public void onRefresh() {
		prepartData(1, 20);
	}

	/**
	 * The click handler reads rows from the list field while loading adds rows through the
	 * adapter, so taps resolve to the right row only while the adapter works on this same list.
	 */
	protected void init() {
		listView = (XListView) findViewById(R.id.refresh_listview);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		 
		adapter = new ItemTwoAdapter(getApplicationContext(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
				private TypeEntity typeEntity;
				private Intent intent;
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					boolean isNotNull = list!=null&list.size()>0;
					if (isNotNull) {
						// Position is shifted by one, so position 0 is treated as a non-data row;
						// tapping position 3 opens list.get(2).
						typeEntity = list.get(position-1);
						// The row's type picks the target screen, and its url travels as the "url"
						// extra, the same extra this class reads in onCreate.
						intent = SwitchIntent.getStartIntent(getApplicationContext(), typeEntity.getType());
						intent.putExtra("url", typeEntity.getUrl());
						typeEntity = null;
						startActivity(intent);			
					}
				}
		});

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twoview);
		url = getIntent().getStringExtra("url");
		isHome = getIntent().getBooleanExtra("isHome", false);
		initTitle();
		// The header starts visible unless isHome is set; the page-1 response may then hide it
		// through headerShow.
		headerIsShow(true);
		init();
		// This must follow init because the response handler uses adapter, listView and msg.
		prepartData(1, 20);
	}
	/**是否显示头部 ,true 显示,否则,进行判断资讯页面是否显示头部*/
	private void headerIsShow(boolean isShow) {
		if (isHome) {
			header.setVisibility(View.GONE);
		} else {
			if (isShow) {// 是否显示头部
				header.setVisibility(View.VISIBLE);
			} else {
				header.setVisibility(View.GONE);
			}
		}
	}

	private int tempPage = 1;

	/**
	 * Ends both the refresh and the load-more indicators, whichever one started the request; runs
	 * from onFinish and from the finally in onSuccess.
	 */
	private void onLoad() {
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(DateUtil.getCurrentTimeFull());
		}
	}
	private void prepartData(final int page, final int pageSize) {

		RequestParams params = new RequestParams();
		// Paging values go out as strings under pageNo and pageSize.
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		HttpUtil.get(this, url, params, new AsyncHttpResponseHandler() {
				private TypeEngine typeEngine;
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					LogUtil.info("type=102数据接收成功...");
					typeEngine = new TypeEngineImpl();
					try {
						String json = new String(responseBody, "UTF-8");
						// Only page 1 clears the rows, so a refresh replaces them while later
						// pages append.
						if (adapter.getData()!=null&&page==1) {// 如果集合内已有数据,进行清除
							adapter.getData().clear();
						}
						// Header visibility, title and the cache come only from the page-1
						// response.
						if (page==1) {
							headerIsShow("true"
									.equals(JsonUtil
											.getNodeValue(json,
													"headerShow")));
							msg.setText(JsonUtil.getNodeValue(json,
											"headerName"));
							//储存json
							FileUtils.saveNetData(getApplicationContext(), MD5.getMD5(url), json);
						}		
						// An empty or null result shows a toast and leaves tempPage unchanged.
						List<TypeEntity> tdataList = typeEngine.getDataList(json);
						if (tdataList!=null&&tdataList.size()>0) {
							// 添加,并更新数据
							adapter.addData(tdataList);
							// Page 2 returning 20 rows sets tempPage to 3.
							tempPage = page + 1;
						}else {
							Toast.makeText(getApplicationContext(), R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}finally{
						// 数据解析完成,通知更新数据
						adapter.notifyDataSetChanged();
						typeEngine = null;
						onLoad();// 停止刷新
					}
				}
				@Override
				public void onStart() {
					// Cached JSON is shown only for page 1, so old rows appear at once and are
					// cleared again when the page-1 response succeeds.
					if (page == 1) {
						String json = FileUtils.readNetData(getApplicationContext(), MD5.getMD5(url));
						if (TextUtils.isEmpty(json)) {
							LogUtil.info(url+",缓存为空...");
						}else {
							// url, headerName, headerShow
							headerIsShow("true".equals(JsonUtil.getNodeValue(json,"headerShow")));
							msg.setText(JsonUtil.getNodeValue(json,"headerName"));
							// 解析json
							typeEngine = new TypeEngineImpl();
							List<TypeEntity> tdataList = typeEngine.getDataList(json);
							if (tdataList!=null&&tdataList.size()>0) {
								// 添加,并更新数据
								adapter.clearData();
								adapter.addData(tdataList);
								adapter.notifyDataSetChanged();
							}
							typeEngine = null;
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// On failure the rows and tempPage stay as they were.
					Toast.makeText(getApplicationContext(),
							"网络连接异常,请稍后再试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					onLoad();
				}
			});
	}
}
