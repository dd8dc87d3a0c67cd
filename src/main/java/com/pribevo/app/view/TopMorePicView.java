/*
 * Shows a list of items from a paged JSON source under a header row holding an auto-advancing
 * image carousel with dot indicators. prepareData requests a page; on page 1 it first builds the
 * screen from a file cache keyed by the MD5 of the url, then rebuilds it from the reply and stores
 * that reply as the new cache. The parsed entries sit in the shared fields topList and list, which
 * the two adapters, the page listener and the click handlers all read. A Timer started in onResume
 * and cancelled in onPause posts to a Handler that moves the carousel one page forward every 2.5
 * seconds.
 */
package com.pribevo.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.MorePicEngine;
import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.engine.TypeEngine;
import com.pribevo.app.engine.impl.MorePicEngineImpl;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.DateUtil;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;
import com.pribevo.app.view.ui.ScrollViewPage;
import com.pribevo.app.widget.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 带有推荐图片的图文界面
 */
public class TopMorePicView extends BaseActivity implements ViewPager.OnPageChangeListener, XListView.IXListViewListener{
	private XListView listView;
	private View topView;
	private View header;
	private TextView msg;
	
	/**
	 * Request address from the "url" extra, also hashed with MD5 to name the cached copy of the
	 * first page.
	 */
	private String url;
	/**
	 * When true, headerIsShow hides the title bar whatever the data asks for.
	 */
	private boolean isHome;
	private ScrollViewPage viewPager;
	/**
	 * One ImageView per carousel entry, in topList order; MyViewPageAdapter hands these same views
	 * to the pager.
	 */
	private List<ImageView> imageViewList;
	
	private TextView tvDescription;
	/**
	 * Holds one dot per carousel entry; the enabled dot marks the selected page.
	 */
	private LinearLayout llPoints;
	
	
	private MyListViewAdapter adapter;
	private MyViewPageAdapter pagerAdapter;
	
	private MorePicEngine morePicEngine;
	private TypeEngine typeEngine;
	/**
	 * Carousel entries, parsed from the same JSON as list by MorePicEngine.
	 */
	private List<TypeEntity> topList;
	/**
	 * Rows below the carousel; null until the first parse, then cleared and refilled on page 1 and
	 * appended to on later pages.
	 */
	private List<TypeEntity> list;
	
	private Timer timer;
	/**
	 * Created with the activity on the UI thread, so the Timer's background thread posts here and
	 * the pager is only changed on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(topList != null && topList.size()>0){
				LogUtil.info("TopMorePicView 切换了一次");
				// Wraps around: with 4 entries, page 3 goes back to 0, any other page advances by
				// one.
				if(viewPager.getCurrentItem() == (topList.size() -1)){
					viewPager.setCurrentItem(0);
				}else{
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				}
			}
		};
	};

	/**
	 * Next page number for onLoadMore; it only grows when a reply brings rows, so an empty page is
	 * requested again next time.
	 */
	private int tempPage = 1;//图文页面中当前页面位置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toppic);
		url = getIntent().getStringExtra("url");
		isHome = getIntent().getBooleanExtra("isHome", false);
		imageViewList = new ArrayList<ImageView>();
		initImageLoad();
		initTitle();
		headerIsShow(true);
		topView = getHeadView();
		header = this.findViewById(R.id.il_header);
		listView = (XListView) findViewById(R.id.list);
		// getHeadView must already have run, since the cache path in onStart fills viewPager,
		// llPoints and tvDescription.
		prepareData(1, 20);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private TypeEntity tempTypeEntity;
			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 2 reads list index 0, so only positions above 1 map to entries and
				// lower rows do nothing.
				if(list != null && position > 1){
					tempTypeEntity = list.get(position -2);
					intent = SwitchIntent.getStartIntent(getApplicationContext(),tempTypeEntity.getType());
					intent.putExtra("url", tempTypeEntity.getUrl());
					tempTypeEntity = null;
					startActivity(intent);	
				}
				
			}
		});
		adapter = new MyListViewAdapter();
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		// Pull-down calls onRefresh and pull-up calls onLoadMore through the listener set on the
		// next line.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling these lets late callbacks detect teardown: onSuccess returns early and onLoad
		// skips when listView is null.
		imageViewList = null;
		listView = null;
		viewPager = null;
		topView= null;
		topList = null;
		list= null;
		LogUtil.info("图文页面101销毁");
	}

	/**
	 * 初始化标题栏
	 */
	@Override
	protected void initTitle() {
		// Both title buttons use this activity as listener, so their taps arrive in onClick below.
		TextView left = (TextView) this.findViewById(R.id.btn_showLeft);
		msg = (TextView) this.findViewById(R.id.tv_showTitleMsg);
		TextView right = (TextView) this.findViewById(R.id.btn_showRight);
		header = this.findViewById(R.id.il_header);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	/**
	 * 标题栏按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showLeft://返回键
			this.finish();
			break;
		case R.id.btn_showRight:
			Toast.makeText(getApplicationContext(),"功能待定", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 获得ListView顶部的轮播图布局
	 * @return
	 */
	private View getHeadView() {
		topView = LayoutInflater.from(this).inflate(R.layout.listview_item_seven,null);
		viewPager = (ScrollViewPage)topView.findViewById(R.id.viewpager);
		tvDescription = (TextView)topView.findViewById(R.id.tv_image_description);
		llPoints = (LinearLayout)topView.findViewById(R.id.ll_points);
		pagerAdapter = new MyViewPageAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		return topView;
	}
	
	/**
	 * 根据 Type101 的特定字符串键值对,判断标题栏和返回键是否显示
	 * */
	private void headerIsShow(boolean show){
		// isHome wins over the show argument, so a home screen never shows the bar even if the
		// JSON sets headerShow to "true".
		if(isHome){
			header.setVisibility(View.GONE);
			return;
		}
		if(show){
			header.setVisibility(View.VISIBLE);
		}else {
			header.setVisibility(View.GONE);
		}
	}
	
	private void initImageLoad() {
	}
	
	/**
	 * XListView停止刷新和加载
	 */
	private void onLoad() {
		// Called after every request ends, success or failure, so both the pull-down and pull-up
		// indicators are stopped whichever started it.
		if(listView != null){
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(DateUtil.getCurrentTimeFull());
		}
	}

	/**
	 * 数据装配和数据适配器装配
	 */
	private void prepareData(final int page,final int pageSize) {
		// Both numbers are sent as strings; every caller uses pageSize 20.
		RequestParams params = new RequestParams();
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		HttpUtil.get(this, this.url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				LogUtil.info("type=101数据接收失败-->"+error.toString());
				Toast.makeText(getApplicationContext(), getString(R.string.hande_httperror_arg)+statusCode, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFinish() {
				// Runs after success or failure, so the list and indicators are refreshed even
				// when the request failed.
				adapter.notifyDataSetChanged();
				onLoad();
			}

			@Override
			public void onStart() {
				LogUtil.info("type=101 开始接收数据...");
				// Only the first page has a cache; a cached copy fills the screen before the
				// network reply, which later replaces it.
				if(page ==1){
					String readNetData = FileUtils.readNetData(getApplicationContext(), MD5.getMD5(url));
					if(readNetData ==null){
						LogUtil.info(url+",缓存为空...");
					}else{
						morePicEngine = new MorePicEngineImpl();
						typeEngine = new TypeEngineImpl();
						// topList and list come from the same cached text, one engine per list.
						topList = morePicEngine.getDataList(readNetData);//用于viewpager发布
						list = typeEngine.getDataList(readNetData);//用于下面的list
						headerIsShow("true".equals(JsonUtil.getNodeValue(readNetData, "headerShow")));
						msg.setText(JsonUtil.getNodeJson(readNetData, "headerName"));
						adapter.notifyDataSetChanged();
						if(page ==1){
							imageViewList.clear();
							llPoints.removeAllViews();//切记
							if(topList == null || topList.size()<1){
								onLoad();
								return;
							}
							for(int i = 0; i<topList.size();i++){
								//放多个点点
								View view = new View(TopMorePicView.this);
								view.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_background));
								//设置点点大小
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(5, 5);
								// Each dot is 5 by 5 pixels with 10 pixels of left spacing, and
								// starts disabled so only the selected one shows as active.
								lp.leftMargin = 10;
								view.setLayoutParams(lp);
								view.setEnabled(false);
								llPoints.addView(view);
								//图片的点击事件
								ImageView iv = new ImageView(getApplicationContext());
								iv.setOnClickListener(new View.OnClickListener() {
									private TypeEntity tempType101Entity;
									private Intent intent;
									
									@Override
									public void onClick(View v) {
										LogUtil.info("ViewPager 中的条目 的点击事件...");
										if(topList != null){
											// Uses the pager's current page rather than the loop
											// index, so the entry opened is the one on screen when
											// tapped.
											tempType101Entity = topList.get(viewPager.getCurrentItem());
											intent = SwitchIntent.getStartIntent(getApplicationContext(), tempType101Entity.getType());
											intent.putExtra("url", tempType101Entity.getUrl());
											tempType101Entity =null;
											startActivity(intent);
										}
									}
								});
								iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
								GloableParams.imageLoader.display(iv, topList.get(i).getImgSrc());
								imageViewList.add(iv);
							}
							// The pager drops the old pages and starts again at page 0.
							viewPager.setAdapter(pagerAdapter);
							//默认设置选中第一个点
							if(topList !=null && topList.size()>0){
								tvDescription.setText(topList.get(0).getTitle());
							}
							// Child 0 exists here because the empty case already returned, and
							// previousSelectPosition is reset to match it.
							llPoints.getChildAt(0).setEnabled(true);
							previousSelectPosition = 0;
						}
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogUtil.info("type=101数据接收成功...");
				// onDestroy cleared the lists and views; a reply that comes after it is dropped.
				if(imageViewList == null){
					return;
				}
				try {
					String content = new String(responseBody, "UTF-8");
					// Page 1 replaces the carousel data and the header texts; later pages only add
					// rows.
					if(page ==1){
						msg.setText(JsonUtil.getNodeJson(content, "headerName"));
						headerIsShow("true".equals(JsonUtil.getNodeValue(content, "headerShow")));
						morePicEngine = new MorePicEngineImpl();
						topList = morePicEngine.getDataList(content);
						morePicEngine = null;
						pagerAdapter.notifyDataSetChanged();
						// Only the first page is cached, under the same MD5 key onStart reads.
						FileUtils.saveNetData(getApplicationContext(), MD5.getMD5(url), content);
					}
					typeEngine = new TypeEngineImpl();
					// A refresh empties the list but keeps the object, so the append branch below
					// refills it.
					if(list != null && page ==1){//当需要重新加载数据时，需要先清空当前数据
						tempPage = 1;
						list.clear();
					}
					if(list == null){
						list = typeEngine.getDataList(content);
						// First ever load: tempPage becomes 2, so the next onLoadMore asks for
						// page 2.
						tempPage = page +1;
					}else{
						List<TypeEntity> dataListTemp = typeEngine.getDataList(content);
						if(dataListTemp !=null && dataListTemp.size()>0){
							// Example: after page 2 returns rows, tempPage becomes 3; if it
							// returns none, tempPage stays 2 and a toast says there is no more
							// data.
							tempPage = page +1;
							list.addAll(dataListTemp);
						}else{
							Toast.makeText(getApplicationContext(), R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
						}
					}
					if(page ==1){
						imageViewList.clear();
						llPoints.removeAllViews();//切记
						// With no carousel entries the pager is told its pages are gone, the loading
						// indicators are reset and building stops; the finally block still runs.
						if(topList == null || topList.size()<1){
							pagerAdapter.notifyDataSetChanged();
							onLoad();
							return;
						}
						// Builds one dot and one ImageView per entry, so dot indices, page indices
						// and topList indices all line up for onPageSelected.
						for(int i = 0; i<topList.size();i++){
							//放多个点点
							View view = new View(TopMorePicView.this);
							view.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_background));
							//设置点点大小
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(5, 5);
							lp.leftMargin = 10;
							view.setLayoutParams(lp);
							view.setEnabled(false);
							llPoints.addView(view);
							//图片的点击事件
							ImageView iv = new ImageView(getApplicationContext());
							iv.setOnClickListener(new View.OnClickListener() {
								private TypeEntity tempType101Entity;
								private Intent intent;
								
								@Override
								public void onClick(View v) {
									LogUtil.info("ViewPager 中的条目 的点击事件...");
									if(topList != null){
										tempType101Entity = topList.get(viewPager.getCurrentItem());
										intent = SwitchIntent.getStartIntent(getApplicationContext(), tempType101Entity.getType());
										intent.putExtra("url", tempType101Entity.getUrl());
										tempType101Entity =null;
										startActivity(intent);
									}
								}
							});
							iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
							GloableParams.imageLoader.display(iv, topList.get(i).getImgSrc());
							imageViewList.add(iv);
						}
						// Setting the adapter again makes the pager take the new view list and
						// start at page 0.
						viewPager.setAdapter(pagerAdapter);
						//默认设置选中第一个点
						tvDescription.setText(topList.get(0).getTitle());
						llPoints.getChildAt(0).setEnabled(true);
						previousSelectPosition = 0;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}finally{
					// Runs on every path, including the early return for an empty carousel, so the
					// list is redrawn and the indicators stopped.
					adapter.notifyDataSetChanged();
					typeEngine = null;
					onLoad();
				}
			}
			
			
		});
	}
	
	/**
	 * 设置轮询定时器和轮询任务	
	 */
	private void timerTask(){
		// A new Timer each call; onPause cancels it, so each resume starts one ticking task.
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		// First tick after 1000 ms, then every 2500 ms.
		timer.schedule(task, 1000, 2500);
	}
	
	
	
	
	/**
	 * 
	 * ListView 的数据适配器
	 */
	public class MyListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// One extra row for the carousel header at position 0; with no data the list shows
			// nothing, not even the carousel.
			return list==null?0:list.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The carousel view is returned as is, with no tag, so the tag check below never
			// reuses it as a row.
			if(position ==0){
				return topView;
			}
			ViewHolder hoder;
			if(convertView ==null || convertView.getTag() == null){
				hoder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_item_one, null);
				hoder.ivPreview = (ImageView) convertView.findViewById(R.id.ivPreview);
				hoder.iv_itemtype = (ImageView) convertView.findViewById(R.id.iv_itemtype);
				hoder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				hoder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				hoder.tvReview = (TextView) convertView.findViewById(R.id.tvReview);
				convertView.setTag(hoder);
			}else{
				hoder = (ViewHolder) convertView.getTag();
			}
			// Subtracting one skips the carousel row: adapter position 1 shows list index 0.
			TypeEntity tempTypeEntity = list.get(position -1);
			GloableParams.imageLoader.display(hoder.ivPreview, tempTypeEntity.getImgSrc());
			hoder.tvTitle.setText(tempTypeEntity.getTitle());
			hoder.tvContent.setText(tempTypeEntity.getBrief());
			// Types 1 and any unknown value show the comment text; types 2 to 6 hide it and show
			// one of five icons instead.
			switch (tempTypeEntity.getItemType()) {
			case 1:
				hoder.tvReview.setText(tempTypeEntity.getComment());
				hoder.tvReview.setVisibility(View.VISIBLE);
				hoder.iv_itemtype.setVisibility(View.GONE);
				break;
			case 2:
				hoder.tvReview.setVisibility(View.GONE);
				hoder.iv_itemtype.setVisibility(View.VISIBLE);
				hoder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_1);
				break;
			case 3:
				hoder.tvReview.setVisibility(View.GONE);
				hoder.iv_itemtype.setVisibility(View.VISIBLE);
				hoder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_2);
				break;
			case 4:
				hoder.tvReview.setVisibility(View.GONE);
				hoder.iv_itemtype.setVisibility(View.VISIBLE);
				hoder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_3);
				break;
			case 5:
				hoder.tvReview.setVisibility(View.GONE);
				hoder.iv_itemtype.setVisibility(View.VISIBLE);
				hoder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_4);
				break;
			case 6:
				hoder.tvReview.setVisibility(View.GONE);
				hoder.iv_itemtype.setVisibility(View.VISIBLE);
				hoder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_5);
				break;
			default:
				hoder.tvReview.setVisibility(View.VISIBLE);
				hoder.tvReview.setText(tempTypeEntity.getComment());
				hoder.iv_itemtype.setVisibility(View.GONE);
				break;
			}
			return convertView;
		}
		
	}
	
	
	
	/**
	 * viewPager 的数据适配器
	 */
	public class MyViewPageAdapter extends PagerAdapter{

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page itself, since imageViewList may already hold a reload's shorter list.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Zero after onDestroy nulls the list, so the pager asks for no pages.
			return imageViewList == null? 0 : imageViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView instance is added and returned as the page key, which
			// isViewFromObject compares by identity.
			container.addView(imageViewList.get(position));
			return imageViewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
	
	
	
	/**
	 * Index of the dot that is enabled now, so the next selection can disable it.
	 */
	private int previousSelectPosition =0;
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Skips when no carousel data is loaded, since the title and dots would have nothing to
		// index.
		if(topList == null || topList.size() ==0){
			return;
		}
		//根据ViewPager最新滑动到的地方将描述和多少个点点进行设置
		tvDescription.setText(topList.get(position).getTitle());
		// position and previousSelectPosition index llPoints directly, which relies on one dot per
		// carousel page.
		llPoints.getChildAt(previousSelectPosition).setEnabled(false);
		llPoints.getChildAt(position).setEnabled(true);
		previousSelectPosition = position;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	/**
	 * 列表条目的控件缓存
	 */
	private class ViewHolder{
		ImageView ivPreview;
		ImageView iv_itemtype;
		TextView tvTitle;
		TextView tvContent;
		TextView tvReview;
	}

	@Override
	protected void onPause() {
		// Stops the auto-advance while the screen is not in front; onResume starts a new timer.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		timerTask();
		super.onResume();
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last one that returned rows, 20 rows at a time.
		prepareData(tempPage, 20);
	}


	@Override
	public void onRefresh() {
		// Reloads from page 1, which also rebuilds the carousel and resets tempPage.
		prepareData(1, 20);
	}
}
