/*
 * Shows a pull-to-refresh list of entries from the "url" argument, fetched 20 at a time by pageNo.
 * The first load and each refresh ask for page 1. When a page-1 request starts, the cached page-1
 * text is shown; on success, that page replaces the shown rows and is written to the cache.
 * Load-more asks for tempPage, which moves on only when a page comes back with rows. Tapping a row
 * starts the activity SwitchIntent picks for its type, passing its url.
 */
package com.pribevo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.engine.TypeEngine;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.DateUtil;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;
import com.pribevo.app.view.adapter.ItemTwoAdapter;
import com.pribevo.app.widget.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

//fragment 列表
public class Fragment201 extends BaseFragment implements XListView.IXListViewListener {

	private XListView listView;
	/**
	 * The click handler reads this same object, which is also passed to ItemTwoAdapter's
	 * constructor.
	 */
	private List<TypeEntity> list = new ArrayList<TypeEntity>();
	private ItemTwoAdapter adapter;
	/**
	 * Next page for load-more. For example, page 1 returns 20 rows, so tempPage becomes 2; if page
	 * 2 comes back empty, it stays 2 and the next load-more asks for page 2 again.
	 */
	private int tempPage = 1;
	private String url;

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_threeview, null);
		listView = (XListView) view.findViewById(R.id.refresh_listview);
		url = getArguments().getString("url");
		LogUtil.info("Fragment201创建:"+url);
		init();
		prepareData(1, 20);
		return view;
	}
	
	@Override
	public void onDestroy() {
		LogUtil.info("Fragment201--图文页面201销毁");
		// Responses can arrive after this, which is why onLoad and the click handler check for
		// null.
		listView = null;
		list = null;
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {
		prepareData(tempPage, 20);
	}

	@Override
	public void onRefresh() {
		prepareData(1, 20);
	}

	protected void init() {
        listView.setPullRefreshEnable(true);//设置下拉刷新
        listView.setPullLoadEnable(true);// 设置上拉加载更多
        listView.setXListViewListener(this);// 设置监听XListView的加载更多
        adapter = new ItemTwoAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	private TypeEntity tempTypeEntity;
        	private Intent tempIntent;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			    // position 含列表头,所以减一
			    if(getActivity()!=null&&list!=null){  
			    	tempTypeEntity = list.get(position-1);
				    tempIntent = SwitchIntent.getStartIntent(getActivity(),tempTypeEntity.getType());
	    		    tempIntent.putExtra("url", tempTypeEntity.getUrl());
	    		    tempTypeEntity = null;
	    		    startActivity(tempIntent);
			    }  
			}
		});
	}

	/**
	 * Ends both the refresh and the load-more indicators, whichever one started the request, and
	 * stamps the current time.
	 */
	private void onLoad() {
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(DateUtil.getCurrentTimeFull());
		}
	}

	private void prepareData(final int page,int pageSize) {
		RequestParams params = new RequestParams();
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		HttpUtil.get(url, params, new AsyncHttpResponseHandler() {
			private TypeEngine typeEngine;
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				onLoad();/* 停止刷新和加载更多 */
			}

			@Override
			public void onFinish() {
				onLoad();
			}

			@Override
			public void onStart() {
			    // Only page 1 uses the cache, and only page 1 is ever written to it.
			    if(getActivity()!=null&&page==1) {
                    String readNetData = FileUtils.readNetData( getActivity().getApplicationContext(), MD5.getMD5(url));
                    // TextUtils.isEmpty treats both a null and an empty cache as nothing cached.
                    if (TextUtils.isEmpty(readNetData)) {
                        LogUtil.info(url+",缓存为空...");
                    } else {
                        typeEngine = new TypeEngineImpl();
                        // The cached first page replaces what is shown, as a page-1 answer does.
                        adapter.clearData();
                        adapter.addData(typeEngine.getDataList(readNetData));
                        adapter.notifyDataSetChanged();
                        typeEngine = null;
                    }
                }
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				LogUtil.info("type=201数据接收成功...");
				typeEngine = new TypeEngineImpl();
				try {
					String response = new String(responseBody, "UTF-8");
					// Only the clear depends on this if; the lines below run for every page
					// despite their indent.
					if (adapter.getData() != null&&page == 1)
						adapter.getData().clear();
						if(page == 1&&getActivity()!=null)
							FileUtils.saveNetData(getActivity().getApplicationContext(), MD5.getMD5(url), response);
						List<TypeEntity> dataList = typeEngine.getDataList(response);
                         // An empty or null page shows the no-more-data toast and leaves tempPage
                         // as it was.
                         if(dataList!=null&&dataList.size()>0){
                         adapter.addData(dataList);
                         tempPage = page + 1;
                         }else{
                          Toast.makeText(GloableParams.CONTEXT, R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
                         }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} finally {
	                  adapter.notifyDataSetChanged();
					  typeEngine = null;
					  onLoad();
				}
			}
		});
	}
}
