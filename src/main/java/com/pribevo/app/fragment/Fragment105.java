/*
 * Shows a pull-to-refresh, load-more list of picture sets fetched page by page, 20 at a time, from
 * the URL given in the fragment arguments; tapping a row opens PhotoBrowserActivity with every
 * image of that set. All fetching goes through prepareData. For page 1, onStart first fills the
 * list from the cached response stored under the MD5 of the URL. onSuccess saves a fresh page-1
 * response to that cache and clears the list before appending, while later pages are appended and
 * tempPage moves on. The shared list field backs the adapter, and onFinish ends the refresh and
 * load-more indicators through onLoad.
 */
package com.pribevo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.pribevo.app.bean.ImageEntity;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.TypeEngine;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.DateUtil;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;
import com.pribevo.app.view.PhotoBrowserActivity;
import com.pribevo.app.widget.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 图集页面
 */
public class Fragment105 extends BaseFragment implements XListView.IXListViewListener {

	
	private XListView listView;
	private MyListAdapter adapter;
	/**
	 * Shared by the adapter, the click listener and the response handler; it is replaced outright
	 * when the cache is read, cleared on a page-1 success and set to null in onDestroy, which
	 * getCount and onSuccess check for.
	 */
	private List<TypeEntity> list = new ArrayList<TypeEntity>();
	// 获取数据的引擎
	private TypeEngine typeEngine;

	/**
	 * Entity of the row most recently bound in getView; as a field it only ever holds the last row
	 * drawn.
	 */
	private TypeEntity morePicEntity;
	/**
	 * Request address taken from the arguments; its MD5 hash is also the key of the cached
	 * response.
	 */
	private String url;
	// 临时页面变量
	private int tempPage=1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_morepic, null);
		// Needs arguments carrying "url"; if the fragment was created without arguments,
		// getArguments returns null and this line throws.
		url = getArguments().getString("url");
		LogUtil.info("Fragment105创建:" + url);
		// 初始化数据
		prepareData(1, 20);

		listView = (XListView) view.findViewById(R.id.refresh_listview);
		adapter = new MyListAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// Turns on the footer whose pull calls onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private TypeEntity tempTypeEntity;
			private Intent tempIntent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (getActivity() != null&&list!=null&&list.size()>0) {
					// 列表带有头部，位置需减一
					tempTypeEntity = list.get(position - 1);
					tempIntent = new Intent(getActivity(),
							PhotoBrowserActivity.class);
					// 传递该图集的全部图片
					tempIntent.putParcelableArrayListExtra("imgSrcs",
							(ArrayList) tempTypeEntity
									.getImgSrcs());
					tempIntent.putExtra("url", tempTypeEntity.getUrl());
					// Drops the entity reference once its data has been copied into the intent.
					tempTypeEntity = null;
					startActivity(tempIntent);
				}
			}
		});
		return view;

	}

	@Override
	public void onDestroy() {
		LogUtil.info("Fragment105--图文页面105销毁");
		// Pending callbacks can still fire after this; onLoad checks listView, and onSuccess
		// rebuilds list when it is null.
		listView = null;
		list = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Stops both the header and footer progress states and stamps the refresh time; the null check
	 * lets it run safely from onFinish after the view is gone.
	 */
	private void onLoad() {
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(DateUtil.getCurrentTimeFull());
		}
	}

	//监听方法,当页面滑动到最底部时被监听到，从而回调
	@Override
	public void onLoadMore() {
		// tempPage is the next page to request; onSuccess sets it to page + 1, so after page 1
		// loads this asks for page 2.
		prepareData( tempPage, 20);
	}

	@Override
	public void onRefresh() {
			// Restarting at page 1 makes onStart repaint from the cache and onSuccess clear the
			// list before the fresh rows go in.
			prepareData( 1, 20);
	}

	// 映射网络数据
	private void prepareData(final int page,int pageSize) {
		RequestParams params = new RequestParams();
		params.put("pageNo", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		HttpUtil.get(url, params, new AsyncHttpResponseHandler() {
		

			// 请求开始抽象方法，开始执行该方法
			@Override
			public void onStart() {
				// The cache only holds a first page, so only page-1 requests are painted from it
				// ahead of the network response.
				if (getActivity() != null&&page==1) {
					String netData = FileUtils.readNetData(getActivity()
							.getApplicationContext(), MD5.getMD5(url));
					if (netData == null) {
						LogUtil.info(url + ",缓存为空...");
					} else {
						typeEngine = new TypeEngineImpl();
						// Replaces the shared list with a new one parsed from the cache, rather
						// than adding to it.
						list = typeEngine.getDataList(netData);
						adapter.notifyDataSetChanged();
					}
				}
			}

			// 请求失败方法
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bs,
					Throwable e) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				typeEngine = new TypeEngineImpl();
				String tempString=null;
				try {
					tempString=new String(responseBody, "UTF-8");
					
					// Page 1 with an existing list: the response is cached and the list emptied,
					// and the else branch below then appends the parsed rows, so a refresh ends
					// with only the fresh page.
					if(list!=null&&page==1){
						//当请求为列表的第一页是，清空list中的数据
						if(getActivity()!=null){
							FileUtils.saveNetData(getActivity().getApplicationContext(), MD5.getMD5(url), tempString);
						}
						list.clear();
					}
					// A null list means onDestroy has run; the response is still cached and parsed
					// into a new list.
					if(list==null){
						if(getActivity()!=null){
							FileUtils.saveNetData(getActivity().getApplicationContext(), MD5.getMD5(url), tempString);
						}
						list = typeEngine.getDataList(tempString);
					}else{
						List<TypeEntity> tempList = typeEngine.getDataList(tempString);
						// An empty page leaves the list unchanged and shows the no-more-data
						// toast.
						if (tempList != null && tempList.size() > 0) {
							tempPage = page + 1;
							list.addAll(tempList);
						}else{
							Toast.makeText(GloableParams.CONTEXT, R.string.nothavemoredate, Toast.LENGTH_SHORT).show();
						}
					}
					// Advances whether or not rows came back: an empty page 3 still sets tempPage
					// to 4.
					tempPage = page + 1;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}finally{
					// Runs even if decoding fails, so the adapter is told to redraw after every
					// successful response.
					adapter.notifyDataSetChanged();
					typeEngine = null;
				}
			}

			// 请求结束，停止列表的刷新状态
			@Override
			public void onFinish() {
				onLoad();
			}
		});
	}

	// 加载数据的list适配器
	private class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero rows after onDestroy has nulled the list.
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

		// getView()方法，映射每个一列表的视图
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			/**
			 * 列表数据有类型之分，每种类型的条目显示存在着差异性，而这种差异性的调整，是根据list的
			 * TypeEntity 中的 ItemType 类型进行调整的，每次设置条目前，通过list取
			 * 得当前位置的TypeEntity，然后取得其中的ItemType
			 * 判断，从而进行显示的调整
			 */
			ViewHolder viewHolder;
			morePicEntity = list.get(position);
			// 如果 convertView 为空，则创建ViewHolder，并进行初始化
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.listview_item_four, null);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.img1 = (ImageView) convertView
						.findViewById(R.id.iv_img_item1);
				viewHolder.img2 = (ImageView) convertView
						.findViewById(R.id.iv_img_item2);
				viewHolder.img3 = (ImageView) convertView
						.findViewById(R.id.iv_img_item3);
				viewHolder.ivitemtype = (ImageView) convertView
						.findViewById(R.id.iv_itemtype);
				viewHolder.tvReview = (TextView) convertView
						.findViewById(R.id.tvReview);
				// 将初始化Item存入convertView并返回，进行Item缓存
				convertView.setTag(viewHolder);
			}
			// 循环利用 convertView 对象，进行 viewHolder 的赋值
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 进行ViewHolder内的View设置
			// 设置新闻标题
			viewHolder.title.setText(morePicEntity.getTitle());
			// 使用业务逻辑层，获取每个新闻中的图片URL集合
			List<ImageEntity> imgSrcsList = morePicEntity.getImgSrcs();
			// 获取每组图集元素前3图片的URL，利用imageLoader进行生成
				viewHolder.img1.setVisibility(ImageView.GONE);
				// With the line above, hides all three image slots first, so a recycled row does
				// not keep pictures from its previous item.
				viewHolder.img2.setVisibility(ImageView.GONE);
				viewHolder.img3.setVisibility(ImageView.GONE);
				// Draws at most three images: a set of 5 gives a bound of 3, a set of 2 gives 2,
				// and a set of 4 runs four times, but index 3 matches no slot, so three are shown.
				for (int i = 0; i < (imgSrcsList.size() > 4 ? 3
						: imgSrcsList.size()); i++) {
					String imgSrcs = imgSrcsList.get(i).getUrl();
					// An empty URL leaves its slot hidden.
					if (!TextUtils.isEmpty(imgSrcs)) {
						if (i == 0) {
							GloableParams.imageLoader.display(
									viewHolder.img1, imgSrcs);
							viewHolder.img1
									.setVisibility(ImageView.VISIBLE);
						}
						if (i == 1) {
							GloableParams.imageLoader.display(
									viewHolder.img2, imgSrcs);
							
							viewHolder.img2
									.setVisibility(ImageView.VISIBLE);
						}
						if (i == 2) {
							GloableParams.imageLoader.display(
									viewHolder.img3, imgSrcs);
							
							viewHolder.img3
									.setVisibility(ImageView.VISIBLE);
						}

					}
				}
			
			// 条目前图标的提示设置
			// 根据 ItemType 进行布局调整
			switch (morePicEntity.getItemType()) {
			// Types 1 and any unlisted value show the comment text and hide the type icon; types 2
			// to 6 hide the comment and show icons type_1 to type_5.
			case 1:
				// 评论Item
				viewHolder.tvReview.setVisibility(TextView.VISIBLE);
				viewHolder.tvReview.setText(morePicEntity.getComment());
				viewHolder.ivitemtype.setVisibility(ImageView.GONE);
				break;
			case 2:
				viewHolder.tvReview.setVisibility(TextView.GONE);
				viewHolder.ivitemtype.setVisibility(ImageView.VISIBLE);
				viewHolder.ivitemtype
						.setBackgroundResource(R.drawable.renew_news_icon_type_1);
				break;

			case 3:
				viewHolder.tvReview.setVisibility(TextView.GONE);
				viewHolder.ivitemtype.setVisibility(ImageView.VISIBLE);
				viewHolder.ivitemtype
						.setBackgroundResource(R.drawable.renew_news_icon_type_2);
				break;
			case 4:
				viewHolder.tvReview.setVisibility(TextView.GONE);
				viewHolder.ivitemtype.setVisibility(ImageView.VISIBLE);
				viewHolder.ivitemtype
						.setBackgroundResource(R.drawable.renew_news_icon_type_3);
				break;
			case 5:
				viewHolder.tvReview.setVisibility(TextView.GONE);
				viewHolder.ivitemtype.setVisibility(ImageView.VISIBLE);
				viewHolder.ivitemtype
						.setBackgroundResource(R.drawable.renew_news_icon_type_4);
				break;
			case 6:
				viewHolder.tvReview.setVisibility(TextView.GONE);
				viewHolder.ivitemtype.setVisibility(ImageView.VISIBLE);
				viewHolder.ivitemtype
						.setBackgroundResource(R.drawable.renew_news_icon_type_5);
				break;

			default:
				// 评论Item
				viewHolder.tvReview.setVisibility(TextView.VISIBLE);
				viewHolder.tvReview.setText(morePicEntity.getComment());
				viewHolder.ivitemtype.setVisibility(ImageView.GONE);
				break;

			}
			return convertView;
		}

	}

	/**
	 * 列表条目的控件缓存
	 */
	private class ViewHolder {
		TextView title;
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView ivitemtype;
		TextView tvReview;
	}

}
