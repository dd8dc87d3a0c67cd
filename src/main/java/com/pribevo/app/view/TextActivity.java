/*
 * Shows a paged list of text entries loaded from the "url" intent extra, each row opening
 * ActivityView301 with that entry's own url. prepareData sends pageNo and pageSize, and its
 * callbacks run in order: onStart fills page 1 from a cached reply, onSuccess replaces or extends
 * the shared list and caches page 1, and onFinish toggles the empty marker and cancels the dialog.
 * The pull-refresh and load-more callbacks call prepareData with page 1 or tempPage. The adapter
 * reads the list field on every call, so updates appear after notifyDataSetChanged.
 */
package com.pribevo.app.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.TypeEngine;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.DateUtil;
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

/**
 * 文本页面
**/
public class TextActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView listView;
	private BaseAdapter adapter;
	private ImageView isempty;
	private String url;
	private TextView msg;
	private View header;
	/**
	 * When set, the title header stays hidden whatever the server's headerShow says.
	 */
	private boolean isHome;
	/**
	 * Rows for the adapter; replaced wholesale by a non-empty cached page and cleared before a
	 * page-1 reply is appended.
	 */
	private List<TypeEntity> list = new ArrayList<>();
	/**
	 * Next page for load-more; it only advances when a reply carries rows.
	 */
	private int tempPage = 1;
	
	@Override
	public void onClick(View v) {
		// The left title button closes the screen; the right one only shows a notice.
		switch (v.getId()) {
		case R.id.btn_showLeft:
			finish();
			break;
		case R.id.btn_showRight:
			Toast.makeText(getApplicationContext(), "功能待定", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onLoadMore() {
		// After page 1 returns rows tempPage is 2, so this asks for page 2; if page 2 is empty
		// tempPage stays 2 and the next pull asks again.
		prepareData(tempPage, 20);
	}
	
	@Override
	public void onRefresh() {
		// Page 1 makes onSuccess clear the list before appending, so a refresh replaces the rows.
		prepareData(1, 20);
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
		setContentView(R.layout.activity_textview);
		// The url is both the request address and, hashed, the cache key.
		url = getIntent().getStringExtra("url");
		isHome = getIntent().getBooleanExtra("isHome", false);
		initTitle();
		headerIsShow(true);
		listView = (XListView) this.findViewById(R.id.lv_favorite);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		adapter = new MyBaseAdapter();
		listView.setAdapter(adapter);
		isempty = (ImageView) findViewById(R.id.iv_myfavoritesisempty);
		// Must follow the adapter and isempty setup, because the callbacks use both.
		prepareData(1, 20);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("用户收藏页面关闭");
	}
	
	private void headerIsShow(boolean show) {
		// isHome takes precedence: the header is hidden even when show is true.
		if(isHome){
			header.setVisibility(View.GONE);
		}else{
			if (show) {
				header.setVisibility(View.VISIBLE);
			} else {
				header.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Every method reads the outer list field, so a list swapped in by onStart is picked up on the
	 * next notifyDataSetChanged.
	 */
	private class MyBaseAdapter extends BaseAdapter {
		private Intent intent;
		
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
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.listview_item_six, null);
				holder.image = (ImageView) convertView.findViewById(R.id.iv_itemtwo_showImage);
				holder.text = (TextView) convertView.findViewById(R.id.tv_itemtwo_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// All rows get the same icon; only the title varies.
			holder.image.setImageResource(R.drawable.favoriteslist_text);
			holder.text.setText(list.get(position).getTitle());
			// The listener is set on every bind, so a recycled view opens the entry for the
			// position it was last bound to.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					intent = new Intent(getApplicationContext(), ActivityView301.class);
					intent.putExtra("url", list.get(position).getUrl());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			ImageView image;
			TextView text;
		}
	}
	
	/** 结束加载 */
	private void onLoad() {
		// Ends both the refresh and load-more indicators and stamps the refresh time.
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(DateUtil.getCurrentTimeFull());
		}
	}
	
	/***
	 * 页面加载数据
	 * 
	 * @param page 当前页面的页码
	 * @param pageSize 页面数据大小
	 */
	private void prepareData(final int page, int pageSize) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("页面加载中....");
		RequestParams params = new RequestParams();
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		HttpUtil.get(this, url, params, new AsyncHttpResponseHandler() {
			private TypeEngine typeEngine;
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
			
			@Override
			public void onFinish() {
				// The empty marker appears when no rows are shown.
				if (list == null || list.isEmpty()) {
					isempty.setVisibility(View.VISIBLE);
				} else {
					isempty.setVisibility(View.GONE);
				}
				onLoad();
				pd.cancel();
			}
			
			@Override
			public void onStart() {
				if (page == 1) {
					// Only page 1 reads the cache, keyed by the MD5 of url, so earlier rows show
					// before the network reply.
					String result = FileUtils.readNetData(getApplicationContext(), MD5.getMD5(url));
					if (result == null) {
						LogUtil.info("缓存为空...");
					} else {
						// Only the exact text "true" shows the header; any other value or a
						// missing node hides it.
						headerIsShow("true".equals(JsonUtil.getNodeValue(result, "headerShow")));
						msg.setText(JsonUtil.getNodeValue(result, "headerName"));
						typeEngine = new TypeEngineImpl();
						List<TypeEntity> xlist = typeEngine.getDataList(result);
						// An empty or null cached list leaves the current rows in place.
						if (xlist != null && xlist.size() > 0) {
							list = xlist;
						}
						adapter.notifyDataSetChanged();
					}
					
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogUtil.info("type=102数据接收成功...");
				typeEngine = new TypeEngineImpl();
				try {
					String result = new String(responseBody, "UTF-8");
					// Clears the rows the cache put in on onStart so page 1 is not shown twice.
					if (list != null && page == 1) {
						list.clear();
					}
					if (page == 1) {
						headerIsShow("true".equals(JsonUtil.getNodeValue(result, "headerShow")));
						msg.setText(JsonUtil.getNodeValue(result, "headerName"));
						// Stores the raw page-1 reply for the next onStart to read.
						FileUtils.saveNetData(getApplicationContext(), MD5.getMD5(url), result);
					}
					List<TypeEntity> xlist = typeEngine.getDataList(result);
					if (xlist != null && xlist.size() > 0) {
						// Page 3 with rows sets tempPage to 4; an empty page leaves it and shows
						// the no-more-data notice.
						tempPage = page + 1;
						list.addAll(xlist);
					} else {
						Toast.makeText(getApplicationContext(), R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} finally {
					// Runs even when decoding fails, so the list view and its loading indicators
					// are always updated.
					adapter.notifyDataSetChanged();
					onLoad();
					typeEngine = null;
				}
			}
		});
	}
}
