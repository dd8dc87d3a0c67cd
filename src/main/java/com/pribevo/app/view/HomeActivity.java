/*
 * Shows a grid of entries loaded from the url passed in the launching intent, and opens a new
 * screen for the entry the user taps. prepareData first fills the list from a cached copy of the
 * last reply, stored under MD5.getMD5(url). It then requests page 1 of up to 20 items, and the
 * reply replaces both the list and the cache. The title bar and the grid adapter read fields that
 * these callbacks set, so onCreate looks up the views before the request starts. If the list stays
 * empty, the grid is swapped for a reload button that runs prepareData again.
 */
package com.pribevo.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.pribevo.app.util.PromptManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;

public class HomeActivity extends BaseActivity {

	private View				header;
	// 当前页面的上下文
	private Context				context	= this;

	private ImageButton			emptyView;
	private GridView			homeGridView;
	private TextView			msg;
	/** 传递过来的数据源 */
	private List<TypeEntity>	list;
	private ImageAdapter		adapter;
	/**
	 * Read from the launching intent; when true, headerIsShow keeps the title bar hidden whatever
	 * headerShow value the server sends.
	 */
	private boolean				isHome;
	/** 数据来源的接口 */
	private String				url;

	/**
	 * The left title button closes this screen; the right one only shows a placeholder toast.
	 */
	@Override
	public void onClick(View v) {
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

	protected void init() {
	}

	@Override
	protected void initTitle() {
		TextView btn_left = (TextView) findViewById(R.id.btn_showLeft);
		msg = (TextView) findViewById(R.id.tv_showTitleMsg);
		TextView btn_right = (TextView) findViewById(R.id.btn_showRight);
		// header must be assigned here before headerIsShow runs, because that method sets its
		// visibility directly.
		header = findViewById(R.id.il_header);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		url = getIntent().getStringExtra("url");
		isHome = getIntent().getBooleanExtra("isHome", false);
		homeGridView = (GridView) findViewById(R.id.gv_homeGridView);
		// initTitle has to run before headerIsShow(true) so that header and msg are set; the
		// header starts visible unless isHome is true.
		initTitle();
		headerIsShow(true);
		emptyView = (ImageButton) findViewById(R.id.ib_emptyView);
		// The adapter is attached before prepareData so that the notifyDataSetChanged calls in the
		// callbacks reach the grid.
		adapter = new ImageAdapter();
		homeGridView.setAdapter(adapter);
		prepareData();
		// The reload button is visible only when no entries are loaded, and tapping it repeats the
		// whole cache-then-network fetch.
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prepareData();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * When isHome is set, the header is always hidden, whatever isShow says.
	 */
	private void headerIsShow(boolean isShow) {
		if (isHome) {
			header.setVisibility(View.GONE);
		} else {
			if (isShow) {
				header.setVisibility(View.VISIBLE);
			} else {
				header.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 准备接收列表的数据;先读取缓存,再联网更新
	 */
	private void prepareData() {
		// Every request asks for the first page of 20 items; no later pages are requested here.
		RequestParams params = new RequestParams();
		// 访问类型是106
		params.put("type", "106");
		// 设置分页号
		params.put("pageNo", String.valueOf(1));
		// 设置每一页的数据
		params.put("pageSize", String.valueOf(20));
		HttpUtil.get(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure only the dialog is closed, so a list already loaded from the cache
				// stays on screen; onFinish then chooses between the grid and the reload button.
				LogUtil.info("type=106,联网失败..." + error.getMessage());
				Toast.makeText(getApplicationContext(), R.string.connectfail, Toast.LENGTH_SHORT).show();
				PromptManager.closeProgressDialog();
			}

			@Override
			public void onFinish() {
				LogUtil.info("HomeActivity访问网络完成...");
				// onFinish runs after both success and failure, so this check covers both; if
				// neither the cache nor the network gave entries, the grid is hidden and the
				// reload button shown.
				if (list == null || list.size() < 1) {
					LogUtil.info("数据为空,显示重新加载按钮");
					homeGridView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					LogUtil.info("数据不为空");
					homeGridView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onStart() {
				PromptManager.showSimpleProgressDialog(HomeActivity.this, "内容加载中...");
				// The cached reply is shown at once while the request is still in flight; json is
				// null when nothing is cached for this url.
				String json = FileUtils.readNetData(getApplicationContext(), MD5.getMD5(url));
				if (json == null) {
					LogUtil.info(url + ",缓存为空...");
				} else {
					// Only an exact "true" passes true, so a missing headerShow node or any other
					// value hides the header.
					headerIsShow("true".equals(JsonUtil.getNodeValue(json, "headerShow")));
					msg.setText(JsonUtil.getNodeValue(json, "headerName"));
					TypeEngine engin = new TypeEngineImpl();
					list = engin.getDataList(json);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				TypeEngine engin = new TypeEngineImpl();
				try {
					// The finally block refreshes the grid and closes the progress dialog even
					// when the catch returns early.
					String json = new String(responseBody, "UTF-8");
					headerIsShow("true".equals(JsonUtil.getNodeValue(json, "headerShow")));
					msg.setText(JsonUtil.getNodeValue(json, "headerName"));
					// 保存数据
					FileUtils.saveNetData(getApplicationContext(), MD5.getMD5(url), json);
					// 将数据存放到集合中;
					list = engin.getDataList(json);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return;
				} finally {
					adapter.notifyDataSetChanged();
					PromptManager.closeProgressDialog();
				}
			}
		});

	}

	/** 网格列表的适配器 */
	private class ImageAdapter extends BaseAdapter {
		/**
		 * This single holder field is reassigned on every getView call and only carries the
		 * current row's views during that call.
		 */
		ViewHolder	holder;

		@Override
		public int getCount() {
			// Before any data arrives the list is null, and the grid then has no rows instead of
			// throwing.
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

			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.activity_home_item_grid, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.textView = (TextView) convertView.findViewById(R.id.focusTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textView.setText(list.get(position).getTitle());
			GloableParams.imageLoader.display(holder.imageView, list.get(position).getImgSrc());
			// The listener is set on every bind and reads list at tap time, so after a reload it
			// opens the entry now at that position. SwitchIntent picks the target screen from the
			// entry's type, and the entry's url is passed on as the url extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.info("内部方法点击了条目:" + position);
					Intent intent = SwitchIntent.getStartIntent(context, list.get(position).getType());
					intent.putExtra("url", list.get(position).getUrl());
					context.startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView	imageView;
			TextView	textView;
		}
	}

}
