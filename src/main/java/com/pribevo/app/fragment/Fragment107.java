/*
 * Shows a list of items fetched 20 at a time from the URL in the arguments; tapping a row goes
 * straight to the screen SwitchIntent chooses for that item's type and passes along its url.
 * prepareData paints the cached response, stored under the MD5 of the URL, in onStart. onSuccess
 * then caches page 1 and replaces the list with it, or appends later pages and moves tempPage on.
 * onRefresh asks for page 1 and onLoadMore for tempPage. The list field is shared by the adapter,
 * the click handler and the callbacks, and onDestroy sets it to null along with the view and
 * adapter.
 */
package com.pribevo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;
import com.pribevo.app.widget.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 直接跳转页面类107
 * 
 * 解析空白页面 不做处理，直接跳往下一个页面
 */
public class Fragment107 extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener {

	

	private ListView listView;

	private BaseAdapter adapter;
	/**
	 * Hold the clicked item and its intent only while onItemClick runs.
	 */
	private Intent tempIntent;
	private TypeEntity tempTypeEntity;
	/**
	 * Next page to request; onSuccess sets it to page + 1.
	 */
	private int tempPage=1;
	private String url;
	private List<TypeEntity> list = new ArrayList<TypeEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_tonext, null);
		listView = (ListView) view.findViewById(R.id.refresh_listview);
		// Needs arguments carrying "url", or getArguments returns null and this throws.
		url = getArguments().getString("url");
		LogUtil.info("Fragment107创建:" + url);
		initImageLoad();
		prepareData(1, 20);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;

	}

	private void initImageLoad() {
	}

	@Override
	public void onDestroy() {
		listView = null;
		adapter = null;
		list = null;
		LogUtil.info("Fragment107  页面销毁");
		super.onDestroy();
	}

	private void onLoad() {
		if (listView!=null) {
		}
	}

	@Override
	public void onLoadMore() {
		prepareData(tempPage, 20);
	}

	@Override
	public void onRefresh() {
		prepareData( 1, 20);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (getActivity() != null) {
			// 点击某一项，直接跳转到另外一个页面
			if (list != null ) {
				// No header rows are added to this ListView here, so position indexes the list
				// directly.
				tempTypeEntity = list.get(position);
				LogUtil.info("TonextView", tempTypeEntity.toString());
				tempIntent = SwitchIntent
						.getStartIntent(
								getActivity()
										.getApplicationContext(),
								tempTypeEntity.getType());
				tempIntent
						.putExtra("url",tempTypeEntity.getUrl());
				tempTypeEntity = null;
				startActivity(tempIntent);
			}else{
				// Reached when onDestroy has already set the list to null.
				Toast.makeText(GloableParams.CONTEXT, "内容为空,请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 映射网络数据
	private void prepareData(final int page,int pageSize) {
		RequestParams params = new RequestParams();
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		HttpUtil.get(url, params, new AsyncHttpResponseHandler() {
			private TypeEngine	typeEngine;

			@Override
			public void onStart() {
				// Runs for every page, not just the first, so a load-more request first resets the
				// list to the cached first page, and onSuccess then appends the new page to it.
				if (getActivity() != null) {
					String netData = FileUtils.readNetData(getActivity()
							.getApplicationContext(), MD5.getMD5(url));
					if (netData == null) {
						LogUtil.info(url + ",缓存为空...");
					} else {
						 typeEngine=new TypeEngineImpl();
						list= typeEngine.getDataList(netData);
						adapter.notifyDataSetChanged();
						typeEngine=null;
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bs,
					Throwable e) {
				LogUtil.info("ToNextView", e.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					typeEngine=new TypeEngineImpl();
					String tempString = new String(responseBody,
							"UTF-8");
					// Page 1 is cached and replaces the list outright.
					if (page == 1) {
						if (getActivity() != null) {
							FileUtils.saveNetData(
									getActivity().getApplicationContext(),
									MD5.getMD5(url), tempString);
						}
						list =  typeEngine.getDataList(tempString);
					} else {
						List<TypeEntity> tempList=typeEngine.getDataList(tempString);
						// An empty later page keeps the list as it is and shows the no-more-data
						// toast.
						if (tempList != null
								&& tempList.size() > 0) {
							list.addAll(tempList);
							tempPage = page + 1;
						}else{
							Toast.makeText(GloableParams.CONTEXT, R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
						}
					}
					// Advances even when the page was empty: an empty page 2 still sets tempPage
					// to 3.
					tempPage = page + 1;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}finally{
					// Runs even if decoding fails, so the list view always matches the current
					// list; adapter is null once onDestroy has run while the request was pending.
					if (adapter != null) adapter.notifyDataSetChanged();
					typeEngine=null;
				}

			}

			@Override
			public void onFinish() {

				onLoad();
			}
		});
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Entity of the row being bound, kept in a field between the lines of getView.
		 */
		private TypeEntity typeEntity;

		@Override
		public int getCount() {
			return list==null ? 0 : list.size();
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
			typeEntity = list.get(position);
			if (convertView == null) {
				ViewHolder viewHolder=new ViewHolder();
				convertView = View.inflate(getActivity()
						.getApplicationContext(),
						R.layout.listview_item_eight, null);
				viewHolder.showImage  = (ImageView) convertView
						.findViewById(R.id.iv_showImage);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(viewHolder);
			}
			// Works for fresh and recycled views alike, because a new view gets its holder as its
			// tag just above.
			ViewHolder holder= (ViewHolder) convertView.getTag();
			// Reloads the image on every bind, so a recycled row shows the picture of its current
			// item.
			GloableParams.imageLoader.display(holder.showImage,typeEntity.getImgSrc());
			holder.title.setText(typeEntity.getTitle());
			return convertView;
		}
	
	
		
		private class ViewHolder{
			TextView title;
			ImageView showImage;
			
		}
	}

	@Override
	public void onClick(View v) {
		
	}

}
