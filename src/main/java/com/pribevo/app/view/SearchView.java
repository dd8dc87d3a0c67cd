/*
 * Searches the service passed as the "url" extra and pages results into an XListView, 20 per page.
 * A typed keyword or a "word" extra starts search(1), pull-to-refresh repeats page 1, and
 * load-more asks for tempPage. Page 1 also stores the keyword through the history DAO and reloads
 * the history list, newest first. Each request's handler parses the body with TypeEngineImpl,
 * clears or appends adapter data, and always ends in onLoad to stop the list's indicators.
 */
package com.pribevo.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.ConstantValue;
import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.db.domain.SearchHistoryPO;
import com.pribevo.app.db.impl.SeachHistoryDaoImpl;
import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.DateUtil;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.view.adapter.HistoryItemAdapter;
import com.pribevo.app.view.adapter.ItemTwoAdapter;
import com.pribevo.app.widget.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 搜索页面: 按关键字搜索 url 下的内容, 搜索过的关键字记入搜索历史
 */
public class SearchView extends BaseActivity implements XListView.IXListViewListener {
	/** 搜索服务的地址 */
	private String url;
	/** 当前搜索的关键字, 加载更多时沿用 */
	private String keyword;
	/**
	 * Next page for load-more. It starts at 1 and becomes page + 1 only after a page that returned
	 * entries, so an empty page is requested again.
	 */
	private int tempPage = 1;
	private EditText input;
	private XListView listView;
	private ItemTwoAdapter adapter;
	private List<TypeEntity> list = new ArrayList<TypeEntity>();
	/**
	 * This list is handed to HistoryItemAdapter, so loadHistory refills it in place instead of
	 * replacing it.
	 */
	private List<SearchHistoryPO> history = new ArrayList<SearchHistoryPO>();
	private HistoryItemAdapter historyAdapter;
	private SeachHistoryDaoImpl historyDao = new SeachHistoryDaoImpl();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showLeft:
			finish();
			break;
		case R.id.btn_search:
			// The keyword is read only when the button is pressed; load-more reuses it even if the
			// text is edited afterwards.
			keyword = input.getText().toString().trim();
			search(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initTitle() {
		TextView left = (TextView) findViewById(R.id.btn_showLeft);
		((TextView) findViewById(R.id.tv_showTitleMsg)).setText("搜索");
		findViewById(R.id.btn_showRight).setVisibility(View.GONE);
		left.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		url = getIntent().getStringExtra("url");
		initTitle();
		input = (EditText) findViewById(R.id.et_search_keyword);
		findViewById(R.id.btn_search).setOnClickListener(this);
		historyAdapter = new HistoryItemAdapter(this, history);
		((ListView) findViewById(R.id.lv_search_history)).setAdapter(historyAdapter);
		loadHistory();
		listView = (XListView) findViewById(R.id.lv_search_result);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new ItemTwoAdapter(getApplicationContext(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第 0 行是下拉刷新的头部
				if (position > 0 && position <= list.size()) {
					// Checking position ≤ list.size() also drops any row past the last entry; for
					// example, with 20 entries, positions 1 to 20 map to indexes 0 to 19.
					TypeEntity entity = list.get(position - 1);
					// The screen to open is chosen from the entry's type, and it receives the
					// entry's url.
					Intent intent = SwitchIntent.getStartIntent(getApplicationContext(), entity.getType());
					intent.putExtra("url", entity.getUrl());
					startActivity(intent);
				}
			}
		});
		// Runs last because search may call onLoad at once, which needs listView to be set up.
		String word = getIntent().getStringExtra("word");
		if (!TextUtils.isEmpty(word)) {
			input.setText(word);
			keyword = word;
			search(1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("搜索页面销毁");
	}

	@Override
	public void onLoadMore() {
		search(tempPage);
	}

	@Override
	public void onRefresh() {
		search(1);
	}

	/** 搜索历史, 最近的在前 */
	private void loadHistory() {
		history.clear();
		history.addAll(historyDao.findByCondition(null, null, "timestamp desc"));
		historyAdapter.notifyDataSetChanged();
	}

	private void onLoad() {
		// Stops both indicators, whichever one started the request, and stamps the refresh time.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtil.getCurrentTimeFull());
	}

	/**
	 * 搜索关键字的第 page 页; 第一页替换结果并记入搜索历史, 之后的页追加
	 */
	private void search(final int page) {
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(getApplicationContext(), "请输入搜索关键字", Toast.LENGTH_SHORT).show();
			// Without a keyword nothing is sent, but onLoad still stops any refresh or load-more
			// that triggered this call.
			onLoad();
			return;
		}
		if (page == 1) {
			SearchHistoryPO po = new SearchHistoryPO();
			po.setKeyWorld(keyword);
			po.setTime(System.currentTimeMillis());
			// Recorded before the request, so the keyword stays in history even when the search
			// then fails.
			historyDao.enhanceInsert(po);
			loadHistory();
		}
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(20));
		params.put("siteId", GloableParams.identity);
		HttpUtil.get(this, url + "/search.action", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					List<TypeEntity> result = new TypeEngineImpl().getDataList(new String(responseBody, ConstantValue.CHARSET));
					if (page == 1) {
						// The list is cleared only once the reply arrives, so old results stay
						// visible during the request; an empty page 1 leaves the list empty and
						// shows the no-more-data toast.
						adapter.clearData();
					}
					if (result != null && result.size() > 0) {
						adapter.addData(result);
						tempPage = page + 1;
					} else {
						Toast.makeText(getApplicationContext(), R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} finally {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), "网络连接异常,请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// The library calls onFinish after onSuccess or onFailure, so the indicators stop
				// either way.
				onLoad();
			}
		});
	}
}
