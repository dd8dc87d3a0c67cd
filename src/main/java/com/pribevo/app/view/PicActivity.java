/*
 * Shows a grid of entries fetched from the url extra, each with an image and a title, and opens a
 * matching screen when one is tapped. prepareData requests page 1 of 20 items of type 103. Its
 * handler first fills the shared list from a cached copy of the last response, then replaces it
 * with the fresh response and caches that. Finally it shows either the grid or a retry button,
 * depending on whether list is empty. The header's visibility and title come from the response's
 * headerShow and headerName nodes.
 */
package com.pribevo.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;

public class PicActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private GridView homeGridView;
	private Context context = this;
	private ImageAdapter adapter;
	/**
	 * Written by the request handler and read by the adapter and the click handler; null until the
	 * cache or a response yields data.
	 */
	private List<TypeEntity> list;
	private TypeEntity tempTypeEntity;
	private ImageButton emptyView;
	private String url;
	private TextView msg;
	/**
	 * Read once from the intent in onCreate and not changed afterwards.
	 */
	private boolean isHome;
	private View header;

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores taps while no data is loaded.
		if (list == null || list.size() < 1) {
			return;
		}
		tempTypeEntity = list.get(position);
		// The target screen is chosen from the entry's type, and the entry's own url is passed on
		// for that screen to load.
		Intent intent = SwitchIntent.getStartIntent(getApplicationContext(),
				tempTypeEntity.getType());
		intent.putExtra("url", tempTypeEntity.getUrl());
		tempTypeEntity = null;
		context.startActivity(intent);
	}

	/**
	 * 初始化控件
	 */
	protected void init() {
		initImageLoad();
		homeGridView = (GridView) findViewById(R.id.gv_homeGridView);
		emptyView = (ImageButton) findViewById(R.id.ib_emptyView);
		adapter = new ImageAdapter();
		homeGridView.setAdapter(adapter);
		homeGridView.setOnItemClickListener(this);
		// The empty-state button retries the same request.
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				prepareData();
			}
		});
		prepareData();
	}

	/**
	 * 控制标题头图标
	 */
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
		this.setContentView(R.layout.activity_pic);
		url = getIntent().getStringExtra("url");
		isHome = getIntent().getBooleanExtra("isHome", false);
		LogUtil.info("PicActivity type=103", url);
		// initTitle must come before headerIsShow and init, since it looks up header and msg,
		// which headerIsShow and the request callbacks use.
		initTitle();
		headerIsShow(true);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 加载数据到指定的位置
	 */
	private void prepareData() {
		RequestParams params = new RequestParams();
		params.put("type", "103");
		params.put("pageNo", String.valueOf(1));
		params.put("pageSize", String.valueOf(20));
		HttpUtil.get(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtil.info("PicActivity 图文样式:103,联网失败..."
						+ error.getMessage());
				Toast.makeText(getApplicationContext(), R.string.connectfail,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				LogUtil.info("PicActivity type=103联网结束...");
				// A failed request leaves any list filled from the cache in onStart, so the grid
				// still shows cached entries. The retry button appears only when neither the cache
				// nor the response produced data.
				if (list == null || list.size() == 0) {
					LogUtil.info("数据为空,显示重新加载按钮");
					homeGridView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					LogUtil.info("数据不为空");
					homeGridView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onStart() {
				LogUtil.info("PicActivity type=103开始联网...");
				// The cache key is the MD5 of the request url, the same key onSuccess saves under,
				// so each url keeps its own last response.
				String netData = FileUtils.readNetData(
						getApplicationContext(), MD5.getMD5(url));
				if (netData == null) {
					LogUtil.info(url + ",缓存为空...");
				} else {
					// Only the exact string "true" shows the header; a missing node or any other
					// value hides it.
					boolean state = "true".equals(JsonUtil.getNodeValue(netData, "headerShow"));
					headerIsShow(state);
					msg.setText(JsonUtil.getNodeValue(netData, "headerName"));
					TypeEngine typeEngine = new TypeEngineImpl();
					list = typeEngine.getDataList(netData);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				LogUtil.info("PicActivity type=103联网成功...");
				TypeEngine typeEngine = new TypeEngineImpl();
				String data;
				try {
					// If decoding fails, list keeps whatever the cache supplied, and the finally
					// block still refreshes the grid.
					data = new String(responseBody, "UTF-8");
					boolean state = "true".equals(JsonUtil.getNodeValue(data, "headerShow"));
					headerIsShow(state);
					msg.setText(JsonUtil.getNodeValue(data, "headerName"));
					FileUtils.saveNetData(getApplicationContext(),
							MD5.getMD5(url), data);
					list = typeEngine.getDataList(data);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} finally {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * ImageAdapter
	 * 
	 */
	public class ImageAdapter extends BaseAdapter {

		private String tempImgSrc;

		@Override
		public int getCount() {
			// Reporting 0 while list is null keeps the grid empty before any data arrives.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int item) {

			return list.get(item);
		}

		@Override
		public long getItemId(int id) {
			// Item ids are just the positions.
			return id;
		}

		class ViewHolder {
			TextView imageDescription;
			ImageView imageView;
			ProgressBar progressBar;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and their views are cached in a ViewHolder tag, so recycled
			// rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (View) View.inflate(context,
						R.layout.listview_item_five, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.fiveItemShowHot);
				holder.imageDescription = (TextView) convertView
						.findViewById(R.id.tv_image_description);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			tempImgSrc = list.get(position).getImgSrc();
			// Entries without an image source show the stub drawable, which also replaces any
			// image a recycled row still holds.
			if (!TextUtils.isEmpty(tempImgSrc)) {
				GloableParams.imageLoader.display(holder.imageView, tempImgSrc);
			} else {
				holder.imageView.setImageResource(R.drawable.hl_ic_stub);
			}
			holder.imageDescription.setText(list.get(position).getTitle());
			return convertView;
		}

	}

	/**
	 * 初始化ImageLoad
	 * 
	 */
	private void initImageLoad() {
	}

	private void headerIsShow(boolean isShow) {
		// isHome wins over isShow: on the home screen the header stays hidden even when the
		// response asks for it.
		if(isHome) {
			header.setVisibility(View.GONE);
		} else if(isShow) {
			header.setVisibility(View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
		}
	}
}
