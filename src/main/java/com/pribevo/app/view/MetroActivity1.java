package com.pribevo.app.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.engine.impl.MorePicEngineImpl;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.engine.impl.TypeExtEngineImpl;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;
import com.pribevo.app.view.manager.TitleManager;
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

// 有图片轮转的ScrollViewPage + gridView
public class MetroActivity1 extends BaseActivity implements ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener {

	/**
	 * Grid entries, read by MyBaseAdapter and onItemClick and replaced whenever cached or
	 * downloaded data is parsed.
	 */
	private List<TypeEntity> list;
	/**
	 * Carousel entries; an index here matches the pager page, the dot in llPoints and the
	 * ImageView in imageViewList.
	 */
	private List<TypeEntity> topList;
	private List<TypeEntity> extList;

	// topGallery
	private MyPagerAdapter pagerAdapter;
	/**
	 * Pages for MyPagerAdapter, one ImageView per topList entry, rebuilt by initData on each load.
	 */
	private ArrayList<ImageView> imageViewList;
	private TextView tvDescription;
	private LinearLayout llPoints;
	private ScrollViewPage viewPager;
	/**
	 * Index of the dot that is lit now, so onPageSelected can switch it off when the page changes.
	 */
	private int previousSelectPosition = 0;
	/**
	 * Set only between onResume and onPause; a cancelled Timer cannot be scheduled again, so
	 * timerTask makes a new one each time.
	 */
	private Timer timer;

	/**
	 * Created with the activity, so it is bound to the main thread and lets the Timer thread move
	 * the pager without touching views itself. With 4 images the pages go 0, 1, 2, 3, 0; once
	 * onDestroy nulls topList, late messages do nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (topList != null && topList.size() > 0) {
				LogUtil.info("MetroActivity1 切换了一次");
				if (viewPager.getCurrentItem() == topList.size() - 1) {
					viewPager.setCurrentItem(0);
				} else {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				}
			}
		};
	};

	private GridView gridView;
	private MyBaseAdapter adapter;
	private TextView copyright;

	private String url;

	/**
	 * Header title view, assigned in initTitle and set from the response's headerName node.
	 */
	private TextView msg;
	private View header;

	/**
	 * From the intent extra isHome; when true, the header stays hidden whatever headerShow says.
	 */
	private boolean isHome;

	/**
	 * Handles the header buttons and the call and share rows; the call and share actions use
	 * whatever tel and share hold when tapped.
	 */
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

		// tel keeps its default until initExtData replaces it with the telephone value, and this
		// row only gets a listener when that value is non-empty.
		case R.id.ll_callNum:
			Intent callNumIntent = new Intent();
			callNumIntent.setAction(Intent.ACTION_CALL);
			callNumIntent.setData(Uri.parse("tel:" + tel));
			LogUtil.info("拨打的电话号码:"+tel);
			startActivity(callNumIntent);
			break;
		case R.id.ll_sharMsg:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			shareIntent.putExtra(Intent.EXTRA_TEXT, share);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(shareIntent, "分享到:"));
			break;

		default:
			break;
		}
	}

	/**
	 * Defaults for the call and share rows until initExtData overwrites them from the extra rows.
	 */
	private String tel ="861000000000";
	private String share="欢迎您的使用.";
	private String mapString;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.info("MetroActivity1 页面点击了" + position + "," + id);
		// position indexes list directly, because the grid adapter shows list in the same order.
		if (list != null && list.size() > 0) {
			TypeEntity tempEntity = list.get(position);
			Intent intent = SwitchIntent.getStartIntent(
					getApplicationContext(), tempEntity.getType());
			intent.putExtra("url", tempEntity.getUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Assumes llPoints holds one dot per topList entry, as initData builds them together.
	 */
	@Override
	public void onPageSelected(int position) {
		if(topList!=null){
			tvDescription.setText(topList.get(position).getTitle());
			// 把上一个点设置为默认，设置当前点为选中
			llPoints.getChildAt(previousSelectPosition).setEnabled(false);
			llPoints.getChildAt(position).setEnabled(true);
			previousSelectPosition = position;
		}
	}

	// 添加扩展属性
	protected void initExtData() {
		// ext
		if (extList != null && extList.size() != 0) {
			// Counts telephone, share and map entries whose value is empty; only those three keys
			// count, and a key that is absent adds nothing.
			int emptyExtCount = 0;
			for (int i = 0; i < extList.size(); i++) {
				TypeEntity extEntity = extList.get(i);
				if ("copyright".equalsIgnoreCase(extEntity.getBrief())) {
					if (TextUtils.isEmpty(extEntity.getTempString())) {
						findViewById(R.id.ll_copyright).setVisibility(View.GONE);
					} else {
						copyright.setText(extEntity.getTempString());
					}
				} else if ("telephone".equalsIgnoreCase(extEntity
						.getBrief())) {
					// tel is overwritten even with an empty value, and in that case its row is
					// hidden.
					tel = extEntity.getTempString();
					if(TextUtils.isEmpty(tel)){
						emptyExtCount++;
						findViewById(R.id.ll_callNum).setVisibility(View.GONE);
					}else{
						findViewById(R.id.ll_callNum).setVisibility(View.VISIBLE);
						findViewById(R.id.ll_callNum).setOnClickListener(this);
					}
				} else if ("share".equalsIgnoreCase(extEntity.getBrief())) {
					share = extEntity.getTempString();
					if(TextUtils.isEmpty(share)){
						emptyExtCount++;
						findViewById(R.id.ll_sharMsg).setVisibility(View.GONE);
					}else{
						findViewById(R.id.ll_sharMsg).setOnClickListener(this);
					}
				}else if ("map".equalsIgnoreCase(extEntity.getBrief())) {
					mapString = extEntity.getTempString();
					if(TextUtils.isEmpty(mapString)){
						emptyExtCount++;
						findViewById(R.id.ll_wapMap).setVisibility(View.GONE);
					}else{
						findViewById(R.id.ll_wapMap).setOnClickListener(this);
					}
				}
			}
			// The container is hidden only when all three action rows came back empty; with
			// telephone empty and share and map filled, the count is 1 and the container stays.
			if (emptyExtCount==3) {
				findViewById(R.id.ll_otherall).setVisibility(View.GONE);
			}
			// Cleared so that a later call without a freshly parsed list takes the else branch and
			// hides both containers.
			extList = null;
		} else {
			// Reached when the response had no extra rows, or when extList was never set or was
			// already consumed by an earlier call.
			findViewById(R.id.ll_otherall).setVisibility(View.GONE);
			findViewById(R.id.ll_copyright).setVisibility(View.GONE);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metro1);

		findID();

		// url is both the request target and, through its MD5, the name of the cache file.
		url = getIntent().getStringExtra("url");
		isHome = getIntent().getBooleanExtra("isHome", false);
		TitleManager.getInstance().setTitleGone();
		// initTitle must run before headerIsShow, because it assigns header and msg, which
		// headerIsShow and the data loaders use. prepareData comes last because it needs url.
		initTitle();
		headerIsShow(true);
		prepareData();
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

	/**
	 * Drops references to data and views; the timer was already cancelled in onPause.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
		pagerAdapter = null;
		list = null;
		topList = null;
		extList = null;
		viewPager = null;
		gridView = null;
		LogUtil.info("item108页面销毁 ");
	}

	@Override
	protected void onPause() {
		LogUtil.info("MetroActivity1失去焦点");
		// Stops the carousel while the screen is not in front; onResume starts a fresh timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();

	}

	@Override
	protected void onResume() {
		LogUtil.info("MetroActivity1获取焦点");

		timerTask();
		super.onResume();
	}

	@Override
	protected void onStart() {
		LogUtil.info("MetroActivity1可见");
		super.onStart();
	}

	@Override
	protected void onStop() {
		LogUtil.info("MetroActivity1隐藏");
		super.onStop();
	}

	/**
	 * Must run right after setContentView; it also attaches the grid adapter, which reports 0
	 * items until list is loaded.
	 */
	private void findID() {
		tvDescription = (TextView) findViewById(R.id.tv_image_description);
		llPoints = (LinearLayout) findViewById(R.id.ll_points);
		viewPager = (ScrollViewPage) findViewById(R.id.viewPager);
		gridView = (GridView) findViewById(R.id.moregallery);

		adapter = new MyBaseAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		copyright = (TextView) findViewById(R.id.tv_copyright);
	}

	/**
	 * Draws the last saved response, if there is one, so the screen has content before the network
	 * answers.
	 */
	private void getCacheData() {
		String readNetData = FileUtils.readNetData(getApplicationContext(),
				MD5.getMD5(url));

		if (readNetData == null) {
			LogUtil.info("缓存为空-------->" + url);
		} else {
			// Only the exact string "true" shows the header; a missing node or any other value
			// hides it.
			headerIsShow("true".equals(JsonUtil.getNodeValue(readNetData,
					"headerShow")));
			msg.setText(JsonUtil.getNodeValue(readNetData, "headerName"));

			MorePicEngineImpl morepic = new MorePicEngineImpl();
			TypeEngineImpl typeimpl = new TypeEngineImpl();
			TypeExtEngineImpl typeextimpl = new TypeExtEngineImpl();

			topList = morepic.getDataList(readNetData);

			list = typeimpl.getDataList(readNetData);

			extList = typeextimpl.getDataList(readNetData);

			initData();
			initExtData();
		}
	}

	/**
	 * isHome wins over show, so on the home screen the header is hidden even when the data asks
	 * for it.
	 */
	private void headerIsShow(boolean show) {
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

	/**
	 * Rebuilds the dots and carousel pages from topList, then refreshes the grid from list; the
	 * lists must be assigned before this runs.
	 */
	private void initData() {
		// Started fresh on every call, so pages and dots from an earlier load are dropped before
		// the new ones are added.
		imageViewList = new ArrayList<ImageView>();
		llPoints.removeAllViews();
		if (topList == null || topList.size() == 0) {
			// A new, empty adapter takes the pager's old pages away.
			pagerAdapter = new MyPagerAdapter();
			viewPager.setAdapter(pagerAdapter);
			adapter.notifyDataSetChanged();
			return;
		}
		for (int i = 0; i < topList.size(); i++) {
			View view = new View(getApplicationContext());
			view.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.point_background));
			// Each dot is 5 by 5 pixels with a 10-pixel left margin, and it starts disabled until
			// its page is selected.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(5, 5);
			lp.leftMargin = 10;
			view.setLayoutParams(lp);
			view.setEnabled(false);
			llPoints.addView(view);

			ImageView iv = new ImageView(getApplicationContext());
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			GloableParams.imageLoader.display(iv, topList.get(i).getImgSrc());
			imageViewList.add(iv);

			// The handler reads the pager's current item, not i, so it opens the entry for
			// whichever page is on screen.
			iv.setOnClickListener(new View.OnClickListener() {
				private TypeEntity tempTypeEntity;
				private Intent intent;

				@Override
				public void onClick(View v) {
					LogUtil.info("ViewPager 中的条目 的点击事件...");
					if (topList != null) {
						tempTypeEntity = topList.get(viewPager
								.getCurrentItem());
						intent = SwitchIntent.getStartIntent(
								getApplicationContext(),
								tempTypeEntity.getType());
						intent.putExtra("url", tempTypeEntity.getUrl());
						tempTypeEntity = null;
						startActivity(intent);
					}
				}
			});
		}
		// A new adapter is set instead of notifying the old one, so the pager rebuilds all pages
		// from the new imageViewList.
		pagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// The new adapter shows page 0, so the caption and the highlighted dot start there too.
		previousSelectPosition = 0;
		// 设置item描述信息textview
		tvDescription.setText(topList.get(previousSelectPosition)
				.getTitle());

		// 把当前点设置为选中
		llPoints.getChildAt(previousSelectPosition).setEnabled(true);
		// Registered after the first dot is lit, so later page changes keep the caption and dots
		// in step.
		viewPager.setOnPageChangeListener(this);

		pagerAdapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the cached copy first, then requests page 1 with 20 entries of type item108 and
	 * redraws when the reply arrives.
	 */
	private void prepareData() {
		LogUtil.info("开始联网...........1......");
		getCacheData();
		RequestParams params = new RequestParams();
		params.put("type", "item108");
		params.put("pageNo", String.valueOf(1));
		params.put("pageSize", String.valueOf(20));

		// The handler's callbacks are delivered on the main thread, so onSuccess can update views
		// directly.
		HttpUtil.get(this, url, params, new AsyncHttpResponseHandler() {

			// 请求失败
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtil.info("联网失败");
			}

			// 请求完成
			@Override
			public void onFinish() {
				LogUtil.info("开始联网...........3......");
			}

			// 请求开始
			@Override
			public void onStart() {
				LogUtil.info("开始联网...........2......");
			}

			// 请求成功
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				LogUtil.info("联网成功");
				try {
					// If UTF-8 decoding throws, nothing is parsed or cached, but the finally block
					// still runs initExtData.
					String response = new String(responseBody, "UTF-8");
					headerIsShow("true".equals(JsonUtil.getNodeValue(response,
							"headerShow")));
					msg.setText(JsonUtil.getNodeValue(response, "headerName"));
					// Saved before parsing, so the next getCacheData draws this same response.
					FileUtils.saveNetData(getApplicationContext(),
							MD5.getMD5(url), response);

					// 解析处理
					MorePicEngineImpl morepic = new MorePicEngineImpl();
					TypeEngineImpl typeimpl = new TypeEngineImpl();
					TypeExtEngineImpl typeextimpl = new TypeExtEngineImpl();

					topList = morepic.getDataList(response);

					list = typeimpl.getDataList(response);

					extList = typeextimpl.getDataList(response);
					initData();

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} finally {
					// 更新其他的数据
					initExtData();
				}
			}
		});
	}

	/**
	 * The first tick comes 1000 ms after resuming and then one every 3000 ms; each tick only posts
	 * to handler.
	 */
	private void timerTask() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		timer.schedule(task, 1000, 3000);
	}

	/**
	 * Grid adapter over list; getItem assumes list is set, while getCount reports 0 until it is.
	 */
	class MyBaseAdapter extends BaseAdapter {

		private TypeEntity tempEntity;
		private Random random = new Random();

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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_metro1, null);

				holder.ll = (RelativeLayout) convertView
						.findViewById(R.id.ll_show);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each channel is drawn from 0 to 235, so a tile is never pure white; the colour is
			// picked again on every bind, so a tile may change colour when it is scrolled back
			// into view.
			holder.ll.setBackgroundColor(Color.rgb(random.nextInt(236),
					random.nextInt(236), random.nextInt(236)));
			tempEntity = list.get(position);
			holder.text.setText(tempEntity.getTitle());
			GloableParams.imageLoader.display(holder.image,
					tempEntity.getImgSrc());
			return convertView;
		}

	}

	/**
	 * Holds a tile's views in its tag, so recycled tiles skip the findViewById lookups.
	 */
	private class ViewHolder {
		private RelativeLayout ll;
		private ImageView image;
		private TextView text;
	}

	/**
	 * Serves the ImageViews in imageViewList as pages, and each view is its own page key.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViewList == null ? 0 : imageViewList.size();
		}

		/**
		 * Comparing identity works because instantiateItem returns the page view itself as the
		 * key.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// 固定判断写法
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 删除指定位置的view: the page itself, since imageViewList may already hold a reload's shorter list
			container.removeView((View) object);
		}

		/**
		 * Each ImageView is created once in initData and only added here, so a page can be shown
		 * again after destroyItem removes it.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LogUtil.info("实例化角标为:" + position);
			ImageView imgView = imageViewList.get(position);
			// 添加page
			container.addView(imgView);
			return imgView;
		}

	}
}
