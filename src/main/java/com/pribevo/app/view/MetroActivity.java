/*
 * Shows a page with an image carousel that advances by itself, above a grid of entries, both
 * filled from one JSON reply fetched from the intent's url. prepareData applies a cached copy of
 * the last reply first and then the network reply. Each reply is parsed twice: MorePicEngineImpl
 * gives the carousel entries in topList and TypeEngineImpl the grid entries in list, and then
 * initData rebuilds the carousel pages and dots. While the screen is in the foreground, a Timer
 * posts a message every 2.5 seconds to handler, which moves the pager one page on; onPageSelected
 * then moves the caption and the highlighted dot. Tapping a carousel image or a grid cell starts
 * the screen SwitchIntent picks for that entry's type and passes on its url.
 */
package com.pribevo.app.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.engine.impl.MorePicEngineImpl;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;
import com.pribevo.app.view.ui.MyGridView;
import com.pribevo.app.view.ui.ScrollViewPage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 这是Metro风格的页面,上方的是一个轮转图,下方是多图网格;
 * 
 */
public class MetroActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener {

	private ScrollViewPage			viewPager;
	private TextView				tvDescription;
	private LinearLayout			llPoints;
	private MyGridView				gridView;
	/**
	 * Index of the dot that is currently enabled; onPageSelected disables that dot before enabling
	 * the new one, and initData resets it to 0.
	 */
	private int						previousSelectPosition	= 0;
	private MyPagerAdapter			pagerAdapter;
	private MyBaseAdapter			adapter;
	/**
	 * Non-null only between onResume and onPause; a cancelled Timer cannot be scheduled again, so
	 * onResume creates a new one.
	 */
	private Timer					timer;
	/**
	 * Carousel entries; their order matches imageViewList and the dots in llPoints, so one index
	 * addresses all three.
	 */
	private List<TypeEntity>		topList;
	private List<TypeEntity>		list;
	private TextView				msg;
	private ScrollView				scroll;
	private View					header;
	private boolean					isHome;
	private String					url;
	/** 轮转图中的图片控件 */
	private ArrayList<ImageView>	imageViewList;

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtil.info("MetroActivity 页面点击了" + position + "," + id);
		// list is null until data arrives and after onDestroy; the position maps straight into
		// list because MyBaseAdapter reads its rows from it.
		if (list != null) {
			TypeEntity tempEntity = list.get(position);// 获取到了底下的条目中的数据
			Intent intent = SwitchIntent.getStartIntent(getApplicationContext(), tempEntity.getType());
			intent.putExtra("url", tempEntity.getUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/** 监听滚动事件 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int position) {
		if (topList != null) {
			// Example: moving from page 1 to page 2 disables dot 1, enables dot 2 and stores 2 for
			// the next change. This relies on llPoints holding one dot per topList entry, which
			// initData builds in the same loop.
			tvDescription.setText(topList.get(position).getTitle());
			llPoints.getChildAt(previousSelectPosition).setEnabled(false);
			llPoints.getChildAt(position).setEnabled(true);
			previousSelectPosition = position;
		}
	}

	@Override
	protected void initTitle() {
		TextView btn_left = (TextView) findViewById(R.id.btn_showLeft);
		msg = (TextView) findViewById(R.id.tv_showTitleMsg);
		TextView btn_right = (TextView) findViewById(R.id.btn_showRight);
		// header is set here so that it is ready before any headerIsShow call in the request
		// callbacks.
		header = findViewById(R.id.il_header);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metro);
		url = getIntent().getStringExtra("url");
		isHome = getIntent().getBooleanExtra("isHome", false);
		initImageLoad();
		initTitle();
		// findID attaches the grid adapter before prepareData, because the cache path in onStart
		// may call initData and notify that adapter straight away.
		findID();
		prepareData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initData checks whether viewPager is null, and nulling it here makes initData ignore
		// replies that arrive after the screen is destroyed.
		adapter = null;
		pagerAdapter = null;
		list = null;
		topList = null;
		viewPager = null;
		gridView = null;
		LogUtil.info("item108页面销毁 ");
	}

	@Override
	protected void onPause() {
		LogUtil.info("MetroActivity失去焦点");
		// Cancelling here stops carousel ticks while the screen is not in the foreground; clearing
		// the field leaves the Timer from onResume as the only one running.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	/** 获取焦点时重新开启轮转定时任务 */
	@Override
	protected void onResume() {
		LogUtil.info("MetroActivity获取焦点");
		// onResume also runs after onCreate, so the first timer starts here; until data arrives,
		// handler skips each tick because topList is null.
		timerTask();
		super.onResume();
	}

	@Override
	protected void onStart() {
		LogUtil.info("MetroActivity可见");
		super.onStart();
	}

	@Override
	protected void onStop() {
		LogUtil.info("MetroActivity隐藏");
		super.onStop();
	};

	/**
	 * 初始化控件
	 */
	private void findID() {
		tvDescription = (TextView) findViewById(R.id.tv_image_description);
		llPoints = (LinearLayout) findViewById(R.id.ll_points);
		viewPager = (ScrollViewPage) findViewById(R.id.viewPager);
		scroll = (ScrollView) findViewById(R.id.scroll);
		gridView = (MyGridView) findViewById(R.id.moregallery);
		adapter = new MyBaseAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	private void headerIsShow(boolean isShow) {
		// isHome forces the header hidden; otherwise isShow decides.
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

	private void initData() {
		// onDestroy cleared the views and lists; a reply that comes after it is not shown.
		if (viewPager == null) {
			return;
		}
		imageViewList = new ArrayList<ImageView>();
		// initData runs once for the cached data and again after the network reply. The dots and
		// page images are rebuilt from scratch each time.
		llPoints.removeAllViews(); // 避免重复添加
		if (topList != null) {
			for (int i = 0; i < topList.size(); i++) {
				View view = new View(getApplicationContext());
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_background));
				// Each dot is a 5 by 5 pixel view, spaced from the previous dot by a 10 pixel left
				// margin.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(5, 5);
				lp.leftMargin = 10;
				view.setLayoutParams(lp);
				// All dots start disabled. Only the dot at previousSelectPosition (0) is
				// enabled later.
				view.setEnabled(false);
				llPoints.addView(view);
				// 创建轮转图中的图片
				ImageView iv = new ImageView(getApplicationContext());
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				GloableParams.imageLoader.display(iv, topList.get(i).getImgSrc());
				imageViewList.add(iv);
				// The click reads the pager's current item at tap time rather than capturing i, so
				// it opens the entry for the page on screen.
				iv.setOnClickListener(new View.OnClickListener() {

					private TypeEntity	tempTypeEntity;
					private Intent		intent;

					@Override
					public void onClick(View v) {
						LogUtil.info("ViewPager 中的条目 的点击事件...");
						if (topList != null) {
							tempTypeEntity = topList.get(viewPager.getCurrentItem());
							intent = SwitchIntent.getStartIntent(getApplicationContext(), tempTypeEntity.getType());
							intent.putExtra("url", tempTypeEntity.getUrl());
							tempTypeEntity = null;
							MetroActivity.this.startActivity(intent);
						}
					}
				});
			}
			// A new adapter is built on every rebuild and reads imageViewList, which now holds the
			// freshly created pages.
			pagerAdapter = new MyPagerAdapter();
			viewPager.setAdapter(pagerAdapter);
			// The new adapter shows page 0, so the caption and the highlighted dot start there too.
			previousSelectPosition = 0;
			// The bounds check skips the caption and the dot when topList is empty, since there is
			// no page 0 then.
			if (previousSelectPosition < topList.size()) {
				tvDescription.setText(topList.get(previousSelectPosition).getTitle());
				llPoints.getChildAt(previousSelectPosition).setEnabled(true);
			}
			viewPager.setOnPageChangeListener(this);
			pagerAdapter.notifyDataSetChanged();
			// The grid is refreshed here as well, so this refresh happens only when topList is
			// non-null.
			adapter.notifyDataSetChanged();
		}
	}

	class MyPagerAdapter extends PagerAdapter {
		/** 销毁position 位置的界面 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are the prebuilt ImageViews, added and removed as they are, so
			// isViewFromObject can compare by identity. The page is the object itself, since
			// imageViewList may already hold a reload's shorter list.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// imageViewList is null until initData first runs, which gives zero pages.
			return imageViewList == null ? 0 : imageViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LogUtil.info("角标为:" + position);
			// The page view is the same ImageView stored in imageViewList; it is added to the
			// container directly and returned as its own key.
			ImageView imgView = imageViewList.get(position);
			container.addView(imgView);
			return imgView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	class MyBaseAdapter extends BaseAdapter {
		private TypeEntity	tempEntity;

		public MyBaseAdapter() {
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_metro, null);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_show);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}
			// Both new and recycled rows read their holder back from the tag.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// 随机生成条目的背景色
			Random random = new Random();
			// Each colour channel is drawn from 0 to 244, for example rgb(12, 200, 97). A new
			// colour is picked every time a row is bound, so a recycled or redrawn cell changes
			// colour.
			holder.ll.setBackgroundColor(Color.rgb(random.nextInt(245), random.nextInt(245), random.nextInt(245)));

			tempEntity = list.get(position);
			holder.text.setText(tempEntity.getTitle());
			GloableParams.imageLoader.display(holder.image, tempEntity.getImgSrc());
			return convertView;
		}

		private class ViewHolder {
			private ImageView	image;
			private TextView	text;
			private LinearLayout ll;
		}
	}

	private void initImageLoad() {
	}

	/**
	 * 网络获取数据,先读取缓存,再联网更新
	 */
	private void prepareData() {
		RequestParams params = new RequestParams();
		// The request asks for the first page of 20 items, with a fixed string as the type value.
		params.put("type", "item108");
		// 设置分页号
		params.put("pageNo", String.valueOf(1));
		// 设置每一页的数据
		params.put("pageSize", String.valueOf(20));
		HttpUtil.get(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Failure is only logged; whatever the cache supplied stays on screen, and no
				// retry is offered.
				LogUtil.info("联网失败");
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onStart() {
				// The cached reply is applied before the request completes; null means nothing is
				// cached under this url's key.
				String json = FileUtils.readNetData(getApplicationContext(), MD5.getMD5(url));
				if (json == null) {
					LogUtil.info(url + ",缓存为空...");
				} else {
					headerIsShow("true".equals(JsonUtil.getNodeValue(json, "headerShow")));
					msg.setText(JsonUtil.getNodeValue(json, "headerName"));
					MorePicEngineImpl morepic = new MorePicEngineImpl();
					TypeEngineImpl typeimpl = new TypeEngineImpl();
					topList = morepic.getDataList(json);
					list = typeimpl.getDataList(json);
					initData();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogUtil.info("联网成功");
				try {
					// The raw reply text is saved to the cache before it is parsed, so the next
					// visit's onStart shows this reply.
					String json = new String(responseBody, "UTF-8");
					headerIsShow("true".equals(JsonUtil.getNodeValue(json, "headerShow")));
					msg.setText(JsonUtil.getNodeValue(json, "headerName"));
					// 保存数据
					FileUtils.saveNetData(getApplicationContext(), MD5.getMD5(url), json);
					MorePicEngineImpl morepic = new MorePicEngineImpl();
					TypeEngineImpl typeimpl = new TypeEngineImpl();
					topList = morepic.getDataList(json);
					list = typeimpl.getDataList(json);
					// 将数据初始化在界面上
					initData();

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The Handler is created along with the activity on its main thread, so the timer's messages
	 * are handled there and the pager is moved on the UI thread, not the Timer thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (topList != null) {
				if (topList.size() > 0) {
					LogUtil.info("MetroActivity 切换了一次");
					// Example: with 4 carousel entries, page 3 wraps back to 0 and any other page
					// advances by one; either change fires onPageSelected.
					if (viewPager.getCurrentItem() == topList.size() - 1) {
						viewPager.setCurrentItem(0);
					} else {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					}
				}
			}
		};
	};

	/** 定时切换轮转图 */
	private void timerTask() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0x0);
			}
		};
		// The first tick comes after 1 second and then every 2.5 seconds, until onPause cancels
		// the timer.
		timer.schedule(task, 1000, 2500);
	}
}
