/*
 * Shows a paged list of image-and-title entries loaded from the "url" intent extra, with each row
 * opening the screen SwitchIntent picks for the entry's type. prepareData sends pageNo and
 * pageSize; on page 1 the cached reply under the MD5 of url replaces the list in onStart, and the
 * network reply replaces it again and is cached. Later pages append and advance tempPage. The
 * callbacks check adapter for null and the adapter reads the list field on every call, so
 * onDestroy sets adapter and list to null and the callbacks then stop.
 */
package com.pribevo.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.engine.TypeEngine;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;
import com.pribevo.app.widget.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ToNextView extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private ListView listView;
	/**
	 * Replaced whole by page-1 and cached replies, so it may become whatever the type engine
	 * returns.
	 */
	private List<TypeEntity> list = new ArrayList<TypeEntity>();
	/**
	 * Holds the clicked entry only while the intent is built.
	 */
	private TypeEntity tempTypeEntity;
	private Intent intent;
	private String url;
	private BaseAdapter adapter;
	/**
	 * Next page for load-more: a page-1 reply sets it to 2, and a later page with entries moves it
	 * on, so page 2 with rows sets it to 3.
	 */
	private int tempPage = 1;
	private TextView msg;
	private View header;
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (list != null) {
			// The position indexes the list directly: position 0 opens entry 0.
			tempTypeEntity = list.get(position);
			LogUtil.info("TonextView", tempTypeEntity.toString());
			intent = SwitchIntent.getStartIntent(getApplicationContext(), tempTypeEntity.getType());
			// The next screen gets the entry's own url to load.
			intent.putExtra("url", tempTypeEntity.getUrl());
			tempTypeEntity = null;
			startActivity(intent);
		} else {
			// Reached once onDestroy has set list to null.
			Toast.makeText(getApplicationContext(), R.string.dateisnull, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tonext);
		url = getIntent().getStringExtra("url");
		isHome = getIntent().getBooleanExtra("isHome", false);
		// Held as a plain ListView, so click positions match list indices.
		listView = (ListView) this.findViewById(R.id.refresh_listview);
		initTitle();
		headerIsShow(true);
		initImageLoad();
		// Starts before the adapter exists; the adapter checks in onStart and onSuccess skip the
		// work while it is null.
		prepareData(1, 20);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting adapter to null makes late replies return early.
		listView = null;
		adapter = null;
		list = null;
		LogUtil.info("ToNextView 页面销毁");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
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
		// isHome overrides show and always hides the header.
		if (isHome) {
			header.setVisibility(View.GONE);
		} else {
			if (show) {
				header.setVisibility(View.VISIBLE);
			} else {
				header.setVisibility(View.GONE);
			}
		}
	}
	
	private void initImageLoad() {
	}
	
	private void onLoad() {
		if (listView == null) {
		}
	}
	
	@Override
	public void onRefresh() {
		prepareData(1, 20);
		
	}
	
	@Override
	public void onLoadMore() {
		// tempPage is 1 until a page-1 reply arrives, then 2 or more.
		prepareData(tempPage, 20);
	}
	
	private void prepareData(final int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		HttpUtil.get(this, url, params, new AsyncHttpResponseHandler() {
			private TypeEngine typeEngine;
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A reply that arrives after onDestroy has no adapter or list to fill.
				if (adapter == null) {
					return;
				}
				try {
					typeEngine = new TypeEngineImpl();
					String result = new String(responseBody, "UTF-8");
					if (page == 1) {
						// Only the text "true" shows the header.
						headerIsShow("true".equals(JsonUtil.getNodeValue(result, "headerShow")));
						msg.setText(JsonUtil.getNodeValue(result, "headerName"));
						FileUtils.saveNetData(getApplicationContext(), MD5.getMD5(url), result);
						// Page 1 replaces the list even if the reply has no entries, and tempPage
						// becomes 2 either way.
						list = typeEngine.getDataList(result);
						tempPage = page + 1;
					} else {
						List<TypeEntity> templist = typeEngine.getDataList(result);
						// An empty later page leaves the list and tempPage unchanged and shows the
						// no-more-data notice.
						if (templist != null && templist.size() > 0) {
							list.addAll(typeEngine.getDataList(result));
							tempPage = page + 1;
						} else {
							Toast.makeText(getApplicationContext(), R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} finally {
					// Runs even when decoding fails, so the view always reflects the list field.
					adapter.notifyDataSetChanged();
					typeEngine = null;
				}
			}
			
			@Override
			public void onStart() {
				// For page 1 only, a cached reply replaces the list before the network answer
				// arrives; later pages keep the rows already loaded, and after onDestroy nothing
				// is shown.
				if (page != 1 || adapter == null) {
					return;
				}
				String result = FileUtils.readNetData(getApplicationContext(), MD5.getMD5(url));
				if (result == null) {
					LogUtil.info(url+",缓存为空...");
				} else {
					msg.setText(JsonUtil.getNodeValue(result, "headerName"));
					headerIsShow("true".equals(JsonUtil.getNodeValue(result, "headerShow")));
					typeEngine = new TypeEngineImpl();
					// The cached list replaces the rows even when empty; getCount treats a null
					// list as 0 rows.
					list = typeEngine.getDataList(result);
					adapter.notifyDataSetChanged();
					typeEngine = null;
				}
			}
			
			@Override
			public void onFinish() {
				onLoad();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Shows the error text with the HTTP status and logs the exception message.
				Toast.makeText(getApplicationContext(), getString(R.string.hande_httperror_arg) + statusCode, Toast.LENGTH_SHORT).show();
				LogUtil.info("ToNextView", error.getMessage());
			}
		});
	}
	
	private class MyAdapter extends BaseAdapter {
		private TypeEntity typeEntity;
		
		@Override
		public int getCount() {
			// A null list counts as no rows, after onDestroy or a null parse.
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
			// The row's entry is kept in a field shared by all getView calls and overwritten on
			// each bind.
			typeEntity = list.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.listview_item_eight, null);
				holder.showImage = (ImageView) convertView.findViewById(R.id.iv_showImage);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The entry's image source is handed to the shared image loader for this row's image
			// view.
			GloableParams.imageLoader.display(holder.showImage, typeEntity.getImgSrc());
			holder.title.setText(typeEntity.getTitle());
			return convertView;
		}
		
		private class ViewHolder {
			ImageView showImage;
			TextView title;
		}
	}
}
