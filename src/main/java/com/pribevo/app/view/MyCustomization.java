/*
 * Builds a tabbed pager whose tabs come from a list fetched from the url in the starting Intent;
 * each tab's page is a fragment chosen by SwitchFragment for that entry. prepareData first shows
 * any reply cached under the MD5 of the url, then replaces typeList with the parsed network reply
 * and saves that reply as the new cache. After each load the adapter and the TabPageIndicator are
 * notified, and the tab given by the currentId extra is selected. A progress dialog spans each
 * request, an empty-view button appears when no tabs loaded and repeats the request, and two image
 * buttons open preset pages through SwitchIntent.
 */
package com.pribevo.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.pribevo.app.fragment.SwitchFragment;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;
import com.pribevo.app.util.PromptManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

/**
 * 本类的描述:用户个性化定制ViewPage
 */

public class MyCustomization extends FragmentActivity implements
		View.OnClickListener {
	/** 用户选择的标题标题标识 */
	private TabPageIndicator indicator;
	/** 用户选择的栏目 */
	private List<TypeEntity> typeList;
	/** FragementPage管理器 */
	private FragmentStatePagerAdapter adapter;
	/** 请求地址 */
	private String url;
	/** 空布局 */
	private ImageButton emptyView;
	/** 新增选项 */
	private ImageButton addItem;
	/** 当前页 */
	private Fragment currentFragment;
	/**
	 * Title text, filled from the headerName node of the cached or fetched reply.
	 */
	private TextView msg;
	/**
	 * Header bar, hidden whenever isHome is true.
	 */
	private View header;
	/**
	 * Read from the isHome extra; false when the extra is absent.
	 */
	private boolean isHome;
	private FinalBitmap finalBitMap = null;

	/**
	 * 执行入口 启动入口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycustomization);
		// Looked up before headerIsShow, which dereferences it.
		header = findViewById(R.id.il_header);
		url = getIntent().getStringExtra("url");
		isHome = getIntent().getBooleanExtra("isHome", false);
		// 初始化操作栏
		initHeader();
		headerIsShow(true);
		// 预加载数据
		prepareData();
		// 初始化专题
		initZT();

		emptyView = (ImageButton) findViewById(R.id.ib_emptyView);
		emptyView.setOnClickListener(this);

		addItem = (ImageButton) findViewById(R.id.ib_addItem);
		// 隐藏增加按钮
		addItem.setVisibility(View.GONE);

		// The adapter reads typeList directly, so it reports zero pages until data arrives.
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// Binds the tab strip to the pager so its titles come from getPageTitle.
		indicator.setViewPager(pager);

	}

	/**
	 * 初始化专题按钮
	 */
	private void initZT() {
		// Both image buttons start the screen SwitchIntent returns for code 301, each passing its
		// own fixed url extra.
		ImageView ivzt1 = (ImageView) findViewById(R.id.img_zuanti1);
		ivzt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = SwitchIntent.getStartIntent(
						getApplicationContext(), 301);
				intent.putExtra("url", "https://mp.weixin.qq.com/s?__biz=MzA4MDA0MzcwMA==&mid=2652517461&idx=1&sn=c7b0825827edbab5e0f3bae4be2d5d6e&chksm=8444df8eb333569858d186b3ec60d54bd5c45816d49cc72b0a2dcef07ca1cfd0b6190bff91ab&mpshare=1&scene=1&srcid=1220jv8Wx6ryTJBiF6aYg7On#rd");
				startActivity(intent);
			}
		});
		
		ImageView iv2 = (ImageView) findViewById(R.id.img_zuanti2);
		iv2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = SwitchIntent.getStartIntent(
						getApplicationContext(), 301);
				intent.putExtra("url", "http://www.gov.cn/xinwen/2018-09/20/content_5323786.htm");
				startActivity(intent);
			}
		});
	}

	/**
	 * 结束、清理
	 */
	@Override
	protected void onDestroy() {
		// Closes any dialog still showing from an unfinished request before the activity goes
		// away.
		PromptManager.closeProgressDialog();
		super.onDestroy();
		LogUtil.info("用户个性化显示页面销毁");

		// 销毁操作
		typeList = null;
		adapter = null;
		System.gc();
		this.finish();
	}

	/**
	 * 显示和隐藏头布局
	 * 
	 * @param isShow 是否显示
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

	/** 初始化ActionBar **/
	private void initHeader() {
		TextView leftButton = (TextView) findViewById(R.id.btn_showLeft);
		TextView rightButton = (TextView) findViewById(R.id.btn_showRight);
		msg = (TextView) findViewById(R.id.tv_showTitleMsg);
		// 设置监听
		leftButton.setOnClickListener(this);
		// 隐藏右边按钮
		rightButton.setVisibility(View.GONE);
	}

	/**
	 * 按钮监听处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showLeft:
			this.finish();
			break;
		// The empty-view button doubles as a retry and repeats the same first-page request.
		case R.id.ib_emptyView:
			prepareData();
			break;
		case R.id.ib_addItem:
			Intent intent = new Intent(MyCustomization.this,
					ColumnEditActivity.class);
			// Request code 100 tags the result from ColumnEditActivity; the add button is hidden
			// in onCreate, so this branch runs only if it is made visible.
			startActivityForResult(intent, 100);
			Toast.makeText(getApplicationContext(), "点击了添加条目的页面",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 预加载数据
	 */
	private void prepareData() {
		RequestParams requestParams = new RequestParams();
		// Always asks for type "100", page 1 and 20 rows, together with the global identity; this
		// screen does no paging.
		requestParams.put("identity", GloableParams.identity);
		requestParams.put("type", "100");
		requestParams.put("pageNo", String.valueOf(1));
		requestParams.put("pageSize", String.valueOf(20));
		LogUtil.info("MyCustomization 开始联网");
		HttpUtil.get(this, url, requestParams,
				new AsyncHttpResponseHandler() {
					TypeEngine typeEngine;

					@Override
					public void onStart() {
						// Closing first keeps a retry from stacking a second dialog over one still
						// open.
						PromptManager.closeProgressDialog();
						PromptManager.showSimpleProgressDialog(
								MyCustomization.this, "内容加载中...");
						LogUtil.info("MyCustomization:联网获取数据开始...");
						// 获取缓存数据
						String cachedJson = FileUtils.readNetData(
								getApplicationContext(), MD5.getMD5(url));
						// An empty or null cache is skipped; otherwise the cached reply sets the
						// header, title and tabs until the network reply arrives.
						if (TextUtils.isEmpty(cachedJson)) {
							LogUtil.info(url + ",缓存为空...");
						} else {
							headerIsShow("true".equals(JsonUtil.getNodeValue(
									cachedJson, "headerShow")));
							msg.setText(JsonUtil.getNodeValue(cachedJson, "headerName"));
							typeEngine = new TypeEngineImpl();
							typeList = typeEngine.getDataList(cachedJson);
							typeEngine = null;
							// Null checks are needed because the request starts in onCreate before
							// the adapter and indicator are assigned.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							if (indicator != null) {
								indicator.notifyDataSetChanged();
							}
							if (typeList != null) {
								// Selects the tab index from the currentId extra, or 0 when the
								// extra is absent, once a tab list exists.
								indicator.setCurrentItem(getIntent()
										.getIntExtra("currentId", 0));
							}
						}
					}

					/**
					 * 联网数据获取完成后回调
					 */
					@Override
					public void onFinish() {
						LogUtil.info("MyCustomization:联网获取数据完成...");
						// After a request ends, on success or failure, the empty view shows when
						// typeList is null or empty.
						if (typeList != null && typeList.size() > 0) {
							emptyView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String response = new String(responseBody, "UTF-8");
							typeEngine = new TypeEngineImpl();
							headerIsShow("true".equals(JsonUtil.getNodeValue(
									response, "headerShow")));
							msg.setText(JsonUtil.getNodeValue(response,
									"headerName"));
							// The raw reply overwrites the cache under the same MD5 key that
							// onStart reads.
							FileUtils.saveNetData(getApplicationContext(),
									MD5.getMD5(url), response);
							typeList = typeEngine.getDataList(response);
						} catch (UnsupportedEncodingException e) {
							LogUtil.info("MyCustomization:联网获取数据异常...");
							e.printStackTrace();
						} finally {
							// This block runs even when decoding throws, so the tabs refresh and
							// the dialog closes on every successful response.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							if (indicator != null) {
								indicator.notifyDataSetChanged();
							}
							if (typeList != null) {
								indicator.setCurrentItem(getIntent()
										.getIntExtra("currentId", 0));
							}
							typeEngine = null;
							PromptManager.closeProgressDialog();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Leaves typeList as it was, so cached tabs stay; onFinish then decides
						// whether the empty view shows.
						LogUtil.info("MyCustomization:联网获取数据失败...");
						PromptManager.closeProgressDialog();
					}
				});

	}

	/**
	 * 提供Fragment给ViewPage的适配器
	 */
	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds the entry that getItem read most recently.
		 */
		private TypeEntity tempEntity;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		/**
		 * Every page is rebuilt after notifyDataSetChanged, so a new tab list shows no fragment of the
		 * old one under its titles.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// A null typeList means zero pages.
			return typeList == null ? 0 : typeList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter calls getItem for neighbouring pages as well as the one
			// shown, so currentFragment holds the most recently built fragment, which is not
			// always the visible page.
			tempEntity = typeList.get(position);
			currentFragment = SwitchFragment.getStartFragment(tempEntity);
			return currentFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Each tab's title is its entry's title.
			return typeList.get(position).getTitle();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

	}
}
