/*
 * Shows a pageable news list headed by an auto-advancing image carousel, both filled from the
 * response text fetched from the "url" argument. prepareData requests one page; for page 1 its
 * onStart first shows the cached copy of the last page-1 response, then onSuccess parses the
 * carousel entries into topList and the news entries into list, caches the response, and rebuilds
 * the carousel pages and indicator dots. Later pages only append to list and advance tempPage. A
 * Timer started in onResume and cancelled in onPause posts to handler, which advances the pager on
 * the handler's thread.
 */
package com.pribevo.app.fragment;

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
 * 第一套方案类
 */
public class Fragment101 extends BaseFragment implements ViewPager.OnPageChangeListener, XListView.IXListViewListener {
	
	/**
	 * Created by timerTask in onResume and cancelled and nulled in onPause, so it is non-null only
	 * while the fragment is resumed.
	 */
	private Timer timer;
	/**
	 * Carousel header, returned by the list adapter as row 0.
	 */
	private View topView;
	private MyViewPageAdapter pagerAdapter;
	private MyListViewAdapter adapter;
	private ScrollViewPage viewPager;						// 顶部 viewPage
	private List<ImageView> imageViewList;					// 分页的ImageView 集合
	private List<TypeEntity> topList;						// 顶部特殊实体类信息列表
	private List<TypeEntity> list;							// 内部新闻列表类实体信息

	private TextView tvDescription;							// 图片描述
	private LinearLayout llPoints;							// 包裹点点的容器
	private XListView listView;								// 内容ListView
	
	private String url;										// 发送的URL 
	private TypeEngine typeEngine;							// Type101实体解析类
	private MorePicEngine morePicEngine;					// Type101头部实体解析类
	
	
	/**
	 * Next page number for load-more. Page 1 success resets it to 1, and it becomes page + 1 only
	 * when that page parsed to at least one item. Example: page 1 yields 20 items, so tempPage is
	 * 2; if page 2 yields none it stays 2 and the next pull-up asks for page 2 again.
	 */
	private int tempPage = 1;		
	/**
	 * Dot to disable when another page is selected.
	 */
	private int previousSelectPosition = 0;					//保存之前的点的位置
	private boolean isHome;									//是否是首页
	
	/**
	 * Bound to the looper of the thread that constructs the fragment, so Timer ticks turn into
	 * pager changes there rather than on the Timer thread. It wraps on topList's size: with 3
	 * entries the item goes 0, 1, 2, 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (topList != null && topList.size() > 0) {
				LogUtil.info("TopMorePicView 切换了一次");
				if (viewPager.getCurrentItem() == topList.size() - 1) {
					viewPager.setCurrentItem(0);
				} else {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				}
			}
		}
	};


	@Override
	public void onClick(View v) {
		// Ids other than btn_showRight are ignored.
		switch (v.getId()) {
		case R.id.btn_showRight:
			Toast.makeText(GloableParams.CONTEXT, "功能待定", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_toppic, null);
		// getArguments() is null if the fragment was created without arguments, so callers must
		// pass a Bundle holding "url".
		url = getArguments().getString("url");
		imageViewList = new ArrayList<ImageView>();
		initImageLoad();
		// Builds the header and assigns viewPager, tvDescription and llPoints, which the request
		// callbacks started by prepareData use.
		topView = getHeadView();
		view.findViewById(R.id.il_header).setVisibility(View.GONE);

		// 初始化ListView
		listView = (XListView) view.findViewById(R.id.list);

		
		// 拼接URL并获取和解析数据
		prepareData(1, 20);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private TypeEntity tempTypeEntity;
			private Intent tempIntent;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: position 2 opens list.get(0); taps on positions 0 and 1 do nothing.
				if (list != null && position > 1) {
					// 减去下拉刷新头和顶部轮播视图
					tempTypeEntity = list.get(position - 2);
					// SwitchIntent chooses the target from the entity's type; the entity's url is
					// passed on as the "url" extra.
					tempIntent = SwitchIntent.getStartIntent(GloableParams.CONTEXT, tempTypeEntity.getType());
					LogUtil.info("TopPicView-->"+tempTypeEntity.getUrl());
					tempIntent.putExtra("url", tempTypeEntity.getUrl());
					tempTypeEntity = null;
					startActivity(tempIntent);
				}
			}
		});
		adapter = new MyListViewAdapter();
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);		//启用下拉
		listView.setPullLoadEnable(true);			//启用上拉
		listView.setXListViewListener(this);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		imageViewList = null;
		listView = null;
		viewPager = null;
		topView = null;
		topList = null;
		list = null;
		LogUtil.info("图文页面101销毁");
	}

	@Override
	public void onLoadMore() {
		// Asks for tempPage, the page after the last non-empty one.
		prepareData(tempPage, 20);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		if (topList == null || topList.size() == 0) {
			return;
		}
		tvDescription.setText(topList.get(position).getTitle());
		llPoints.getChildAt(previousSelectPosition).setEnabled(false);
		llPoints.getChildAt(position).setEnabled(true);
		previousSelectPosition = position;
	}

	@Override
	public void onPause() {
		//取消轮播
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
		onStop();
	}

	@Override
	public void onRefresh() {
		prepareData(1, 20);
	}

	@Override
	public void onResume() {
		//开始轮播
		timerTask();
		super.onResume();
		onStart();
	}

	/**
	 * 创建头部视图
	 */
	private View getHeadView() {
		topView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_item_seven, null);
		viewPager = (ScrollViewPage) topView.findViewById(R.id.viewpager);
		tvDescription = (TextView) topView.findViewById(R.id.tv_image_description);
		llPoints = (LinearLayout) topView.findViewById(R.id.ll_points);
		pagerAdapter = new MyViewPageAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		return topView;
	}


	private void initImageLoad() {
	}
	
	/**
	 * 停止加载
	 */
	private void onLoad() {
		if(listView != null){
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(DateUtil.getCurrentTimeFull());
		}
	}

	/**
	 * 准备响应的需要拼接的资源
	 */ 
	private void prepareData(final int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		HttpUtil.get(url, params, new AsyncHttpResponseHandler(){
			
			// Shared by onStart, which fills it from the cache, and onSuccess, which replaces it
			// with the network text.
			String response;

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogUtil.info("type=101数据接收失败-->"+error.toString());
			}

			@Override
			public void onFinish() {
				// Runs whatever the outcome, so the list is redrawn and both loading indicators
				// stop even after a failure.
				adapter.notifyDataSetChanged();
				onLoad();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogUtil.info("type=101数据接收成功...");
				try {
					response = new String(responseBody, "UTF-8");
					if (page == 1) {
						// 解析 一套特殊的实体类 (用于头部的实体类解析)
						morePicEngine = new MorePicEngineImpl();
						topList = morePicEngine.getDataList(response);
						morePicEngine = null;
						
						// 通知头部刷新
						pagerAdapter.notifyDataSetChanged();
						// The cache key is the MD5 of url, so the same url reuses it; only page-1
						// responses are stored, and onStart reads them back.
						FileUtils.saveNetData(GloableParams.CONTEXT,MD5.getMD5(url), response);
					}
					typeEngine = new TypeEngineImpl();
					if (list != null) {
						// A page-1 result replaces whatever was shown before, including items
						// shown from the cache.
						if (page == 1) {
							tempPage = 1;
							list.clear();
						}
					}
				
					//开始填充数据
					if (list == null) {
						list = typeEngine.getDataList(response);
						if (list != null && list.size() > 0) tempPage = page + 1;
					} else {
						List<TypeEntity> dataListTemp;
						dataListTemp = typeEngine.getDataList(response);
						if (dataListTemp != null && dataListTemp.size() > 0) {
							// 发现新闻
							tempPage = page + 1;
							list.addAll(dataListTemp);
						} else {
							// 没有更多新闻
							Toast.makeText(GloableParams.CONTEXT, R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
						}
					}
					// Later pages only append news items. The carousel is rebuilt for page 1 only,
					// and not once onDestroy has dropped its views; the finally block still
					// refreshes the list and stops loading after this return.
					if (page != 1 || imageViewList == null) return;
					
					// Old pages and dots are removed before rebuilding, so their counts stay equal
					// to topList's size.
					imageViewList.clear();
					llPoints.removeAllViews();
					// With no carousel entries the pager keeps no pages; the finally block still
					// runs.
					if (topList == null || topList.size() < 1) {
						onLoad();
						return;
					}
					for (int i = 0; i < topList.size(); i++) {
						// Each dot is 5 by 5 pixels with a 10-pixel left margin; disabled means
						// not selected, and only the current page's dot is enabled.
						View view = new View(GloableParams.CONTEXT);
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_background));
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(5, 5);
						lp.leftMargin = 10;
						view.setLayoutParams(lp);
						view.setEnabled(false);
						llPoints.addView(view);
						ImageView iv = new ImageView(GloableParams.CONTEXT);
						iv.setOnClickListener(new View.OnClickListener() {
							private Intent tempIntent;
							private TypeEntity tempType101Entity;
							@Override
							public void onClick(View v) {
								LogUtil.info("ViewPager 中的条目 的点击事件...");
								if (topList != null) {
									// Reads the pager's current item at click time rather than the
									// loop index, so it follows topList as it is when tapped.
									tempType101Entity = topList.get(viewPager.getCurrentItem());
									tempIntent = SwitchIntent.getStartIntent(GloableParams.CONTEXT, tempType101Entity.getType());
									tempIntent.putExtra("url", tempType101Entity.getUrl());
									tempType101Entity = null;
									getActivity().startActivity(tempIntent);
								}
							}
						});
						iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
						GloableParams.imageLoader.display(iv, topList.get(i).getImgSrc());
						imageViewList.add(iv);
					}
					// The pager drops the old pages and starts again at page 0.
					viewPager.setAdapter(pagerAdapter);
					
					// topList has at least one entry here, so entry 0 and dot 0 both exist.
					tvDescription.setText(topList.get(0).getTitle());
					llPoints.getChildAt(0).setEnabled(true);
					previousSelectPosition = 0;
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} finally {
					// Also runs after the early returns above, so every success path ends by
					// redrawing the list and stopping loading.
					adapter.notifyDataSetChanged();
					typeEngine = null;
					onLoad();
				}
			}

			@Override
			public void onStart() {
				LogUtil.info("type=101 开始接收数据...");
				if(page == 1){
					// 先显示缓存数据
					response = FileUtils.readNetData(GloableParams.CONTEXT, MD5.getMD5(url));
					if(response == null){
						LogUtil.info(url+",缓存为空...");
					}else{
						typeEngine = new TypeEngineImpl();
						morePicEngine = new MorePicEngineImpl();
						topList = morePicEngine.getDataList(response);
						list = typeEngine.getDataList(response);
						adapter.notifyDataSetChanged();
						
						if (page == 1) {
							imageViewList.clear();
							llPoints.removeAllViews();
							if (topList == null || topList.size() < 1) {
								onLoad();
								return;
							}
							for (int i = 0; i < topList.size(); i++) {
								View view = new View(GloableParams.CONTEXT);
								view.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_background));
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(5, 5);
								lp.leftMargin = 10;
								view.setLayoutParams(lp);
								view.setEnabled(false);
								llPoints.addView(view);
								ImageView iv = new ImageView(GloableParams.CONTEXT);
								iv.setOnClickListener(new View.OnClickListener() {
									private Intent tempIntent;
									private TypeEntity tempType101Entity;
									@Override
									public void onClick(View v) {
										LogUtil.info("ViewPager 中的条目 的点击事件...");
										if (topList != null) {
											tempType101Entity = topList.get(viewPager.getCurrentItem());
											tempIntent = SwitchIntent.getStartIntent(GloableParams.CONTEXT, tempType101Entity.getType());
											tempIntent.putExtra("url", tempType101Entity.getUrl());
											tempType101Entity = null;
											getActivity().startActivity(tempIntent);
										}
									}
								});
								iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
								GloableParams.imageLoader.display(iv, topList.get(i).getImgSrc());
								imageViewList.add(iv);
							}
							viewPager.setAdapter(pagerAdapter);
							if (topList != null && topList.size() > 0) {
								tvDescription.setText(topList.get(0).getTitle());
							}
							// Dot 0 exists because an empty topList returned above.
							llPoints.getChildAt(0).setEnabled(true);
							previousSelectPosition = 0;
						}
					}
				}
			}
		});
	}

	/**
	 * Holds a row's subviews in the row's tag so a recycled row skips the findViewById calls.
	 */
	private class ViewHolder {
		ImageView ivPreview;
		ImageView iv_itemtype;
		TextView tvTitle;
		TextView tvContent;
		TextView tvReview;
	}

	/**
	 * Pages are the entries of imageViewList; getCount is 0 once onDestroy has nulled it.
	 */
	public class MyViewPageAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are the ImageViews themselves, so isViewFromObject compares by identity. The
			// page is removed as it was given, since imageViewList may already hold a new carousel.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageViewList == null ? 0 : imageViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView is returned as the page key, which isViewFromObject relies on.
			container.addView(imageViewList.get(position));
			return imageViewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	public class MyListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// 第一项为顶部轮播视图
			return list == null ? 0 : list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not an entity.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (position == 0) {
				return topView;
			} else {
				TypeEntity tempTypeEntity;
				// The header view carries no tag, so if it comes back as convertView a new row is
				// inflated rather than reused.
				if (convertView == null || convertView.getTag() == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_item_one, null);
					holder.ivPreview = (ImageView) convertView.findViewById(R.id.ivPreview);
					holder.iv_itemtype = (ImageView) convertView.findViewById(R.id.iv_itemtype);
					holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
					holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
					holder.tvReview = (TextView) convertView.findViewById(R.id.tvReview);
					convertView.setTag(holder);
				}
				holder = (ViewHolder) convertView.getTag();
				// Row n shows list.get(n - 1), because row 0 is the carousel.
				tempTypeEntity = list.get(position - 1);
				GloableParams.imageLoader.display(holder.ivPreview, tempTypeEntity.getImgSrc());
				holder.tvTitle.setText(tempTypeEntity.getTitle());
				holder.tvContent.setText(tempTypeEntity.getBrief());
				// itemType 1 and unknown types show the comment text; types 2 to 6 hide it and
				// show an icon, type n using renew_news_icon_type_(n - 1), for example 4 uses
				// type_3.
				switch (tempTypeEntity.getItemType()) {
				case 1:
					holder.tvReview.setText(tempTypeEntity.getComment());
					holder.tvReview.setVisibility(View.VISIBLE);
					holder.iv_itemtype.setVisibility(View.GONE);
					break;
				case 2:
					holder.tvReview.setVisibility(View.GONE);
					holder.iv_itemtype.setVisibility(View.VISIBLE);
					holder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_1);
					break;
				case 3:
					holder.tvReview.setVisibility(View.GONE);
					holder.iv_itemtype.setVisibility(View.VISIBLE);
					holder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_2);
					break;
				case 4:
					holder.tvReview.setVisibility(View.GONE);
					holder.iv_itemtype.setVisibility(View.VISIBLE);
					holder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_3);
					break;
				case 5:
					holder.tvReview.setVisibility(View.GONE);
					holder.iv_itemtype.setVisibility(View.VISIBLE);
					holder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_4);
					break;
				case 6:
					holder.tvReview.setVisibility(View.GONE);
					holder.iv_itemtype.setVisibility(View.VISIBLE);
					holder.iv_itemtype.setBackgroundResource(R.drawable.renew_news_icon_type_5);
					break;
				default:
					holder.tvReview.setVisibility(View.VISIBLE);
					holder.tvReview.setText(tempTypeEntity.getComment());
					holder.iv_itemtype.setVisibility(View.GONE);
					break;
				}
				return convertView;
			}
		}
	}

	/**
	 * 开启定时轮播
	 */
	private void timerTask() {
		// First tick after 1000 ms, then every 2500 ms; the Timer thread only sends an empty
		// message, and handler moves the pager.
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		timer.schedule(task, 1000, 2500);
		
	}
}
