/*
 * Shows a pull-to-refresh list fed by paged HTTP requests to the URL passed in the starting
 * Intent, with one top picture row above the item rows. prepareData asks for a page, and its
 * response handler parses the JSON with two engines: the MorePicEngine result fills topList and
 * the TypeEngine result fills list. MyListViewAdapter then draws row 0 from topList and the other
 * rows from list. Page 1 is first drawn from a cached copy of the last page-1 response, keyed by
 * the MD5 of the URL, and each new page-1 response replaces that cache. onRefresh restarts at page
 * 1 and onLoadMore asks for tempPage.
 */
package com.pribevo.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.pribevo.app.widget.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;

/**
 * 101类型,滑动界面
 */
public class TopPicView extends BaseActivity  implements XListView.IXListViewListener {
	
	private XListView listView;
	/**
	 * Item rows of the list, shown from adapter position 1 onward; it stays null until the first
	 * cached or network page has been parsed.
	 */
	private List<TypeEntity> list;
	/**
	 * Entries for the top picture row; only the first entry is ever drawn.
	 */
	private List<TypeEntity> topList;
	private MyListViewAdapter adapter;
	/**
	 * 延伸接口
	 */
	private String url;
	/**
	 * Next page number for onLoadMore; it moves to page+1 only when a page returns data, so an
	 * empty page is asked for again on the next load-more.
	 */
	private int tempPage=1;
	private TypeEngine type102Engine;
	private MorePicEngine type101Engine;
	
	/**
	 * ListView Header 标题
	 */
	private TextView msg;
	/**
	 * ListView Header View
	 */
	private View header;
	/**
	 * 判断是否是首页调用的
	 */
	private boolean isHome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toppic);
		url=getIntent().getStringExtra("url");
		isHome=getIntent().getBooleanExtra("isHome", false);
		initImageLoad();
		listView = (XListView) findViewById(R.id.list);
		// Asks for page 1 with 20 items per page.
		prepareData(1,20);
		 initTitle();
		 // headerIsShow dereferences header, so this call must follow initTitle, which assigns it.
		 headerIsShow(true);
		adapter=new MyListViewAdapter();
		listView.setAdapter(adapter);
		// 设置下拉刷新和上拉加载更多的监听
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		 //点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 private TypeEntity tempTypeEntity;
			 private Intent intent;
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Click positions below 2 open nothing, and position 2 maps to list index 0,
					// so the click position runs two ahead of the list index.
					if(list!=null && position>1){
						tempTypeEntity=list.get(position-2);
						// The entry's type picks the Activity to start, and the entry's URL is
						// passed on as that screen's "url" extra.
						intent=SwitchIntent.getStartIntent(getApplicationContext(),tempTypeEntity.getType());
						LogUtil.info("TopPicView-->"+tempTypeEntity.getUrl());
						intent.putExtra("url", tempTypeEntity.getUrl());
						tempTypeEntity=null;
						startActivity(intent);
					}
				}
			});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("图文页面101销毁");
		// Clearing these fields lets onLoad and the late-reply check in onSuccess see that the
		// screen has gone.
		list=null;
		adapter=null;
		listView=null;
		topList=null;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 控制 header是否显示
	 * @param isshow
	 */
	private void headerIsShow(boolean isshow){
		// On the home screen the header is always hidden, whatever isshow asks for.
		if(isHome){
		
			header.setVisibility(View.GONE);
		}else{
			if(isshow){
				header.setVisibility(View.VISIBLE);
			}else{
				header.setVisibility(View.GONE);
			}
			
		}
	}

	private void initImageLoad(){
		
	}
	
	/**
	 * 数据加载完成之后调用
	 */
	private void onLoad() {
		// listView is null after onDestroy, and a request that finishes later still reaches this
		// method through onFinish or onSuccess.
		if(listView!=null){
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the pull-refresh header with the current time.
		listView.setRefreshTime(DateUtil.getCurrentTimeFull());
		}
	}

	/**
	 * 准备往适配器传递的数据 这里使用异步框架获取数据 并且 块将使用的字符串数据保存起来
	 * 
	 * @param page
	 *            页码
	 * @param length
	 *            每页显示条数
	 */
	private void prepareData(final int page,int length) {
		LogUtil.info("联网加载数据方法....");
		RequestParams params=new RequestParams();
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(length));
		// Runs asynchronously; onStart fills the screen from the cache, and onSuccess or onFailure
		// then handles the reply, with onLoad reached from onFinish and from onSuccess.
		HttpUtil.get(this, url, params,new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				LogUtil.info("type=101数据接收失败-->"+error.toString());
				// The toast text ends with the HTTP status code of the failed request.
				Toast.makeText(getApplicationContext(),getString(R.string.hande_httperror_arg)+statusCode, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				onLoad();
			}

			@Override
			public void onStart() {
				LogUtil.info("type=101 开始接收数据...");
				// Only page 1 reads the cache, because only page-1 responses are saved by
				// onSuccess.
				if(page==1){
				String json= FileUtils.readNetData(getApplicationContext(), MD5.getMD5(url));
				if(json==null){
					LogUtil.info("缓存为空...");
				}else{
					// The header is shown only when the "headerShow" node is exactly the string
					// "true"; any other value or a missing node hides it.
					headerIsShow("true".equals(JsonUtil.getNodeValue(json, "headerShow")));
					msg.setText(JsonUtil.getNodeValue(json, "headerName"));
					type101Engine=new MorePicEngineImpl();
					type102Engine=new TypeEngineImpl();
					topList=type101Engine.getDataList(json);
					list=type102Engine.getDataList(json);
					adapter.notifyDataSetChanged();
					//destroy type101Engine
					type101Engine=null;
					type102Engine=null;
				}
					
				}
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseByte) {
				LogUtil.info("TopPicView type=101数据接收成功...");
				// onDestroy cleared the adapter and the lists; a reply that comes after it is dropped.
				if(adapter==null){
					return;
				}
				try {
					// The body is decoded as UTF-8 before JSON parsing.
					String response=new String(responseByte,"UTF-8");
					if(page==1){
					//每次刷新时 也加载一组 101 image Resources
					type101Engine=new MorePicEngineImpl();
					topList=type101Engine.getDataList(response);
					//destroy type101Engine
					type101Engine=null;
					}
					type102Engine=new TypeEngineImpl();
					if(list!=null){
						// Only a refresh to page 1 clears the old items; a later page keeps them
						// so new items are appended.
						if(page==1)
					list.clear();
					}
					// A page-1 response, or any response while list is null, becomes the list and
					// is saved as the page-1 cache; later pages are appended and not cached.
					if(list==null||page==1){
						headerIsShow("true".equals(JsonUtil.getNodeValue(response, "headerShow")));
						 list=type102Engine.getDataList(response);
						 // After page 1, tempPage becomes 2, so the next load-more asks for page
						 // 2.
						 tempPage=page+1;
						 msg.setText(JsonUtil.getNodeValue(response, "headerName"));
						 FileUtils.saveNetData(getApplicationContext(), MD5.getMD5(url), response);
					}else{
						List<TypeEntity> temp=type102Engine.getDataList(response);
						// Example: page 2 returns 20 items, so they are appended and tempPage
						// becomes 3; if it returns none, tempPage stays at 2 and a toast says
						// there is no more data.
						if(temp!=null && temp.size()>0){
							tempPage=page+1;
							list.addAll(temp);
						}else{
							Toast.makeText(getApplicationContext(), R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
				}finally{
					// Runs even when decoding fails, so the list is redrawn and the refresh and
					// load-more indicators stop.
					adapter.notifyDataSetChanged();
					//destroy type102Engine
					type102Engine=null;
					onLoad();
				}
			}
			
		});
			

	}

	/**
	 * 初始化顶部标题显示
	 */
	@Override
	protected void initTitle() {
		// Assigns msg and header, which the response handlers and headerIsShow use later.
		TextView left = (TextView) this.findViewById(R.id.btn_showLeft);
		msg = (TextView) this.findViewById(R.id.tv_showTitleMsg);
		TextView right = (TextView) this.findViewById(R.id.btn_showRight);
		header=this.findViewById(R.id.il_header);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showLeft:
			finish();

			break;
		case R.id.btn_showRight:
			// The right button only shows a fixed toast.
			Toast.makeText(getApplicationContext(), "功能待定", Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
	}

	/**
	 * ListView adapt
	 * 
	 */
	public class MyListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra row for the top picture: 20 items give 21 rows. While list is null the
			// count is 0, so the top picture is not shown either.
			return list == null ? 0 : list.size()+1;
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
			ViewHolder holder = null;
			// Row 0 is inflated fresh each time and never gets a tag, so when it is recycled into
			// an item row, the tag check below forces a new item layout.
			if (position == 0) {

				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.listview_item_five, null);
				// With an empty or null topList, row 0 shows the layout without an image or text.
				if (topList != null && topList.size() >= 1) {
					GloableParams.imageLoader.display(convertView
							.findViewById(R.id.fiveItemShowHot), topList.get(0)
							.getImgSrc());
					((TextView) convertView
							.findViewById(R.id.tv_image_description))
							.setText(topList.get(0).getTitle());
				}
			} else {
				if (convertView == null || convertView.getTag() == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.listview_item_one, null);
					holder.ivPreview = (ImageView) convertView
							.findViewById(R.id.ivPreview);
					holder.ivitemtype = (ImageView) convertView.findViewById(R.id.iv_itemtype);
					holder.tvTitle = (TextView) convertView
							.findViewById(R.id.tvTitle);
					holder.tvContent = (TextView) convertView
							.findViewById(R.id.tvContent);
					holder.tvReview = (TextView) convertView
							.findViewById(R.id.tvReview);
					
					convertView.setTag(holder);
				}
				holder = (ViewHolder) convertView.getTag();
				// Row n shows list entry n-1, skipping the top picture row.
				TypeEntity tempType102Entity = list.get(position - 1);
				GloableParams.imageLoader.display(holder.ivPreview,
						tempType102Entity.getImgSrc());
				holder.tvTitle.setText(tempType102Entity.getTitle());
				holder.tvContent.setText(tempType102Entity.getBrief());
				// Item type 1 and any unknown type show the comment text and hide the icon, while
				// types 2 to 6 hide the comment and show a type icon instead.
				switch (tempType102Entity.getItemType()) {
				case 1:
					holder.tvReview.setVisibility(View.VISIBLE);
					holder.tvReview.setText(tempType102Entity.getComment());
					holder.ivitemtype.setVisibility(View.GONE);
						break;
				case 2:
					holder.tvReview.setVisibility(View.GONE);
					holder.ivitemtype.setVisibility(View.VISIBLE);
					holder.ivitemtype.setBackgroundResource(R.drawable.renew_news_icon_type_1);
					break;
				case 3:
					holder.tvReview.setVisibility(View.GONE);
					holder.ivitemtype.setVisibility(View.VISIBLE);
					holder.ivitemtype.setBackgroundResource(R.drawable.renew_news_icon_type_2);
						break;
				case 4:
					holder.tvReview.setVisibility(View.GONE);
					holder.ivitemtype.setVisibility(View.VISIBLE);
					holder.ivitemtype.setBackgroundResource(R.drawable.renew_news_icon_type_3);
					break;
				case 5:
					holder.tvReview.setVisibility(View.GONE);
					holder.ivitemtype.setVisibility(View.VISIBLE);
					holder.ivitemtype.setBackgroundResource(R.drawable.renew_news_icon_type_4);
					break;
				case 6:
					holder.tvReview.setVisibility(View.GONE);
					holder.ivitemtype.setVisibility(View.VISIBLE);
					holder.ivitemtype.setBackgroundResource(R.drawable.renew_news_icon_type_5);
					break;
				default:
					holder.tvReview.setVisibility(View.VISIBLE);
					holder.tvReview.setText(tempType102Entity.getComment());
					holder.ivitemtype.setVisibility(View.GONE);
						break;
				} 

			}
			return convertView;
		}

	}

	/**
	 * Holds the views of one item row so that a recycled row needs no new lookups.
	 */
	private class ViewHolder {

		ImageView ivPreview;
		TextView tvTitle;
		TextView tvContent;
		TextView tvReview;	
		ImageView ivitemtype;
	}


	@Override
	public void onRefresh() {
		// A pull-down refresh always restarts at page 1 with 20 items.
		prepareData(1,20);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last page that returned data.
		prepareData(tempPage,20);
		
	}
}
