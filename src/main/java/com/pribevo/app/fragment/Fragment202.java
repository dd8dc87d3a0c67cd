/*
 * Shows a pull-to-refresh text list from the "url" argument, using the same paging pattern: page 1
 * from the first load and each refresh, and tempPage from load-more. Requests carry type 202 and
 * ask for 20 rows. When a page-1 request starts, the cached page-1 text fills list. On success,
 * page 1 replaces list and rewrites the cache, while later pages append. After each request, an
 * empty-state image is shown when list has no rows. Every row shows a fixed icon and its title,
 * and opens ActivityView301 with the row's url.
 */
package com.pribevo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.TypeEngine;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.DateUtil;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;
import com.pribevo.app.view.ActivityView301;
import com.pribevo.app.widget.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class Fragment202 extends BaseFragment implements XListView.IXListViewListener{

	private BaseAdapter adapter;
	private ImageView isempty;
	private XListView listView;
	/**
	 * MyBaseAdapter reads this list directly, so changing it and calling notifyDataSetChanged is
	 * how rows change on screen.
	 */
	private List<TypeEntity> list = new ArrayList<TypeEntity>();
	/**
	 * Next page for load-more; it becomes page+1 only after a page comes back with rows.
	 */
	private int tempPage = 1;
	private String url;
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.activity_textview, null);
		url = getArguments().getString("url");
		LogUtil.info("Fragment202创建:"+url);
		
		// The layout's header is hidden in this fragment.
		view.findViewById(R.id.il_header).setVisibility(View.GONE); 
		listView = (XListView) view.findViewById(R.id.lv_favorite);
		listView.setPullLoadEnable(true);//设置上拉加载更多
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		isempty = (ImageView) view.findViewById(R.id.iv_myfavoritesisempty);
		// Attached before the first request; getCount is 0 until rows arrive.
		adapter = new MyBaseAdapter();
		listView.setAdapter(adapter);
        prepareData(1,20);
		return view;
	}
	@Override
	public void onLoadMore() {
		prepareData(tempPage,20);
	}

	@Override
	public void onRefresh() {
		prepareData(1,20);
	}

	private void onLoad() {
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(DateUtil.getCurrentTimeFull());
		}
	}
	private void prepareData(final int page,int pageSize) {
		RequestParams params = new RequestParams();
        params.put("type", "202");
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		HttpUtil.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}

			@Override
			public void onFinish() {
				// onFinish runs after either success or failure, so the empty image reflects
				// whatever list holds then, including rows taken from the cache.
				if(list==null||list.isEmpty()){
					isempty.setVisibility(View.VISIBLE);
	   			  }else{
	   				isempty.setVisibility(View.GONE);
	   			  }
	   			  onLoad();
			}

			@Override
			public void onStart() {
			    if(getActivity()!=null&&page==1) {
                    String readNetData = FileUtils.readNetData(getActivity().getApplicationContext(), MD5.getMD5(url));
                    // Only null counts as no cache here; any other text is handed to the parser.
                    if (readNetData == null) {
                        LogUtil.info("缓存为空...");
                    } else {
                        TypeEngine typeEngine = new TypeEngineImpl();
                        // Cached rows replace the shown ones, as a page-1 answer does, so a failed
                        // refresh leaves them once.
                        list.clear();
                        list.addAll(typeEngine.getDataList(readNetData));
                        adapter.notifyDataSetChanged();
                    }
                }
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				LogUtil.info("type=102数据接收成功...");
				TypeEngine typeEngine = new TypeEngineImpl();
				try {
					String response = new String(responseBody, "UTF-8");
					// Page 1 replaces the rows; later pages are appended below the existing ones.
					if (list != null&&page == 1){
						list.clear();
					}
					// Only page 1 is cached, matching onStart, which reads the cache only for page
					// 1.
					if(page==1&&getActivity()!=null){
						FileUtils.saveNetData(getActivity().getApplicationContext(), MD5.getMD5(url), response);
					}
                    List<TypeEntity> dataList = typeEngine.getDataList(response);
                    // On an empty page, tempPage stays the same, so the next load-more asks for
                    // that page again after the toast.
                    if(dataList!=null&&dataList.size()>0){
                    	tempPage = page+1;
						list.addAll(dataList);
					}else{
						Toast.makeText(GloableParams.CONTEXT, R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				  } finally{
					  // Notifies on both the normal path and the encoding error, so the list
					  // always matches list after a response.
					  adapter.notifyDataSetChanged();
				  } 
			}
		});
	}
	private class MyBaseAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return  list == null ? 0 : list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;  
	        // A row view is inflated only when there is none to reuse; otherwise its holder comes
	        // back from the tag.
	        if (convertView == null) {  
	        	viewHolder = new ViewHolder(); 
	        	convertView = View.inflate(getActivity().getApplicationContext(), R.layout.listview_item_six, null);
	        	viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_itemtwo_showImage);
	        	viewHolder.text = (TextView) convertView.findViewById(R.id.tv_itemtwo_title);
	            convertView.setTag(viewHolder);  
	        } else {  
	        	viewHolder = (ViewHolder) convertView.getTag();  
	        }  
	        // Every row gets the same icon, whatever its entry holds.
	        viewHolder.image.setImageResource(R.drawable.favoriteslist_text);
			viewHolder.text.setText(list.get(position).getTitle());
			// A new listener is set on every bind, replacing the one from the view's previous row,
			// so the captured position is always the row now shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				private Intent intent;
				@Override
				public void onClick(View v) {
					if(getActivity()!=null){
						intent = new Intent(getActivity().getApplicationContext(), ActivityView301.class);
						intent.putExtra("url", list.get(position).getUrl());
				        startActivity(intent);
					}
				}
			});
			return convertView; 
		}
		class ViewHolder{
			ImageView image;
			TextView text;
		}
	}
}
