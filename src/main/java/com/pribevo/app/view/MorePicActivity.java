/*
 * Shows a paged, pull-to-refresh list of picture sets loaded from the url in the starting Intent,
 * and opens a photo browser for the tapped set. prepareData sends pageNo and pageSize to that url;
 * on page 1 it first shows any cached reply stored under the MD5 of the url. On success,
 * TypeEngineImpl parses the reply, which replaces the shared list field on page 1 and extends it
 * on later pages; the adapter reads that same field. tempPage records the next page to ask for
 * after a non-empty reply, and onLoad stops the list's refresh and load-more indicators after each
 * request. The header bar stays hidden whenever the isHome extra is true; otherwise it follows the
 * reply's headerShow node.
 */
package com.pribevo.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.pribevo.app.util.JsonUtil;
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
 * 本类的描述: 图集Activity
 */

public class MorePicActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/** 标题文本 */
	private TextView msg;
	/** 下拉刷新组件 */
	private XListView listView;
	/** 请求的连接 */
	private String url;
	/** 列表适配器 */
	private MyListAdapter adapter;
	/** 类型引擎 */
	private TypeEngine morePicEngine;
	/** 图集实体 */
	private TypeEntity morePicEntity;
	/** 数据集合 */
	private List<TypeEntity> list = new ArrayList<TypeEntity>();
	/** 分页临时标志 */
	private int tempPage = 1;
	/** 头布局 */
	private View header;
	/** 是否是首页 */
	private boolean isHome;

	/**
	 * 初始化Title(标题栏)
	 */
	@Override
	protected void initTitle() {
		// initTitle runs before headerIsShow in onCreate because headerIsShow dereferences the
		// header view found here.
		TextView left = (TextView) findViewById(R.id.btn_showLeft);
		msg = (TextView) findViewById(R.id.tv_showTitleMsg);
		TextView right = (TextView) findViewById(R.id.btn_showRight);
		header = findViewById(R.id.il_header);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {
		// 响应每个按钮
		switch (v.getId()) {
		case R.id.btn_showLeft:
			this.finish();
			break;
		case R.id.btn_showRight:
			Toast.makeText(getApplicationContext(), "功能待定", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}

	}

	/** 上拉加载 **/
	@Override
	public void onLoadMore() {
		// Asks for the page held in tempPage, which starts at 1 and becomes page + 1 after each
		// reply that returned rows; e.g. after page 1 returns rows, the next pull-up requests page
		// 2.
		prepareData(tempPage, 20);
	}

	/** 下拉刷新 **/
	@Override
	public void onRefresh() {
		// Pull-down always restarts at page 1, which reloads the cache in onStart and clears the
		// list in onSuccess before the reply's rows are added.
		prepareData(1, 20);
	}

	/**
	 * 执行入口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morepic);
		// The url is both the request address and, through its MD5, the cache key used by
		// prepareData.
		url = getIntent().getStringExtra("url");
		// Defaults to false when the extra is absent, so the header then follows the argument
		// passed to headerIsShow.
		isHome = getIntent().getBooleanExtra("isHome", false);
		initImageLoad();
		prepareData(1, 20);
		listView = (XListView) findViewById(R.id.refresh_listview);
		initTitle();
		headerIsShow(true);
		adapter = new MyListAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// Enables the pull-up gesture that triggers onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private TypeEntity tempTypeEntity;
			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (list != null && list.size() > 0) {
					// Positions from the list view run one ahead of the list index, so the first
					// data row, position 1, reads list.get(0).
					tempTypeEntity = list.get(position - 1);
					intent = new Intent(getApplicationContext(),
							PhotoBrowserActivity.class);
					// The set's image entries are cast to ArrayList so they fit
					// putParcelableArrayListExtra, and PhotoBrowserActivity receives them under
					// the key imgSrcs.
					intent.putParcelableArrayListExtra("imgSrcs",
							(ArrayList<ImageEntity>) tempTypeEntity
									.getImgSrcs());
					intent.putExtra("url", tempTypeEntity.getUrl()); // 分享的Url
					startActivity(intent);
					tempTypeEntity = null;
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 显示和隐藏头布局
	 * 
	 * @param isShow 是否显示
	 */
	private void headerIsShow(boolean isShow) {
		// isHome wins over isShow: a home-screen instance keeps the header hidden even when a
		// reply's headerShow is "true".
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

	/**
	 * 初始化图片加载器
	 */
	private void initImageLoad() {
	}

	/** 停止刷新和加载功能 **/
	private void onLoad() {
		// prepareData is first called in onCreate before listView is assigned, so this check
		// covers callbacks that arrive while it is still null.
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			// Stamps the list's refresh time with the current full time string.
			listView.setRefreshTime(DateUtil.getCurrentTimeFull());
		}
	}

	/**
	 * 预加载数据
	 */
	private void prepareData(final int page, int pagesize) {
		RequestParams requestParams = new RequestParams();
		// pageNo and pageSize are sent as strings.
		requestParams.put("pageNo", String.valueOf(page));
		requestParams.put("pageSize", String.valueOf(pagesize));
		HttpUtil.get(MorePicActivity.this, url, requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// Only a first-page request shows cached data, so a load-more never
						// overwrites rows already appended.
						if (page == 1) {
							// 获取缓存数据
							String json = FileUtils.readNetData(
									getApplicationContext(), MD5.getMD5(url));
							if (json == null) {
								LogUtil.info(url + ",缓存为空...");
							} else {
								// headerShow counts as true only when the node equals the string
								// "true"; any other value hides the header.
								headerIsShow("true".equals(JsonUtil
										.getNodeValue(json, "headerShow")));
								morePicEngine = new TypeEngineImpl();
								// Replaces the list object with the parsed cache, so the adapter
								// shows cached rows until the reply arrives.
								list = morePicEngine.getDataList(json);
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFinish() {
						// Runs after success or failure, so the pull indicators stop even when
						// onFailure only shows a toast.
						onLoad();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						morePicEngine = new TypeEngineImpl();
						String result;
						try {
							result = new String(responseBody, "UTF-8");
							// On page 1 the old rows are dropped, the header follows the reply and the
							// raw reply replaces the cache under MD5 of url, the key onStart reads.
							if (list != null && page == 1) {
								// 第一页新数据到来后清空集合
								list.clear();
								headerIsShow("true".equals(JsonUtil
										.getNodeValue(result, "headerShow")));
								// 缓存页面的数据
								FileUtils.saveNetData(getApplicationContext(),
										MD5.getMD5(url), result);
							}
							// Reached only when list is null; the whole reply then becomes the
							// list and tempPage is left unchanged.
							if (list == null) {
								headerIsShow("true".equals(JsonUtil
										.getNodeValue(result, "headerShow")));
								// 缓存页面的数据
								FileUtils.saveNetData(getApplicationContext(),
										MD5.getMD5(url), result);
								list = morePicEngine.getDataList(result);
							} else {
								List<TypeEntity> tempList = morePicEngine
										.getDataList(result);
								// A non-empty page advances tempPage; e.g. page 3 with rows sets
								// it to 4. An empty page leaves it as it was, so the next pull-up
								// repeats the same page and shows the no-more-data toast again.
								if (tempList != null && tempList.size() > 0) {
									tempPage = page + 1;
									list.addAll(tempList);
								} else {
									Toast.makeText(getApplicationContext(),
											R.string.nothavemoredate,
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} finally {
							// Runs whether or not decoding threw, so the adapter always redraws
							// from the current list.
							adapter.notifyDataSetChanged();
							morePicEngine = null;
							onLoad();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The HTTP status code is appended to the error text, and the list keeps
						// its current rows.
						Toast.makeText(getApplicationContext(),
								getString(R.string.loaddate_error) + statusCode,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 列表项视图缓存
	 */
	private class ViewHolder {
		/**
		 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
		 * lookups.
		 */
		TextView title;
		TextView tvReview;
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView ivitemtype;
	}

	/**
	 * 图集列表适配器
	 */
	private class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list shows as zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Stores the row's entity in the activity field morePicEntity, which every getView
			// call overwrites.
			morePicEntity = list.get(position);
			ViewHolder holder;
			View view = convertView;
			// Inflates and tags a new row only when no recycled view is supplied; otherwise the
			// holder comes from the tag.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(getApplicationContext(),
						R.layout.listview_item_four, null);
				holder.title = (TextView) view.findViewById(R.id.tv_title);
				holder.img1 = (ImageView) view.findViewById(R.id.iv_img_item1);
				holder.img2 = (ImageView) view.findViewById(R.id.iv_img_item2);
				holder.img3 = (ImageView) view.findViewById(R.id.iv_img_item3);
				holder.ivitemtype = (ImageView) view
						.findViewById(R.id.iv_itemtype);
				holder.tvReview = (TextView) view.findViewById(R.id.tvReview);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// 设置标题
			holder.title.setText(morePicEntity.getTitle());
			// 设置图片
			List<ImageEntity> imgSrcsList = morePicEntity.getImgSrcs();
			// All three image slots are hidden first because a recycled row may still show images
			// from an earlier entity.
			holder.img1.setVisibility(View.GONE);
			holder.img2.setVisibility(View.GONE);
			holder.img3.setVisibility(View.GONE);
			// The loop is capped at three indices when there are more than four images; e.g. 6
			// images fill img1 to img3, while 2 images fill img1 and img2 and leave img3 hidden.
			// An empty image url leaves its slot hidden.
			for (int i = 0; i < (imgSrcsList.size() > 4 ? 3 : imgSrcsList
					.size()); i++) {
				String imgSrc = imgSrcsList.get(i).getUrl();
				if (!TextUtils.isEmpty(imgSrc)) {
					if (i == 0) {
						GloableParams.imageLoader.display(holder.img1, imgSrc);
						holder.img1.setVisibility(View.VISIBLE);
					}
					if (i == 1) {
						GloableParams.imageLoader.display(holder.img2, imgSrc);
						holder.img2.setVisibility(View.VISIBLE);
					}
					if (i == 2) {
						GloableParams.imageLoader.display(holder.img3, imgSrc);
						holder.img3.setVisibility(View.VISIBLE);
					}
				}
			}
			// 按条目类型显示评论或类型图标
			switch (morePicEntity.getItemType()) {
			// Type 1 and any unlisted type show the comment text; types 2 to 6 hide it and show
			// one of five type icons. Each branch sets both views, so a recycled row never keeps
			// the previous state.
			case 1:
				holder.tvReview.setVisibility(View.VISIBLE);
				holder.tvReview.setText(morePicEntity.getComment());
				holder.ivitemtype.setVisibility(View.GONE);
				break;
			case 2:
				holder.tvReview.setVisibility(View.GONE);
				holder.ivitemtype.setVisibility(View.VISIBLE);
				holder.ivitemtype
						.setBackgroundResource(R.drawable.renew_news_icon_type_1);
				break;
			case 3:
				holder.tvReview.setVisibility(View.GONE);
				holder.ivitemtype.setVisibility(View.VISIBLE);
				holder.ivitemtype
						.setBackgroundResource(R.drawable.renew_news_icon_type_2);
				break;
			case 4:
				holder.tvReview.setVisibility(View.GONE);
				holder.ivitemtype.setVisibility(View.VISIBLE);
				holder.ivitemtype
						.setBackgroundResource(R.drawable.renew_news_icon_type_3);
				break;
			case 5:
				holder.tvReview.setVisibility(View.GONE);
				holder.ivitemtype.setVisibility(View.VISIBLE);
				holder.ivitemtype
						.setBackgroundResource(R.drawable.renew_news_icon_type_4);
				break;
			case 6:
				holder.tvReview.setVisibility(View.GONE);
				holder.ivitemtype.setVisibility(View.VISIBLE);
				holder.ivitemtype
						.setBackgroundResource(R.drawable.renew_news_icon_type_5);
				break;
			default:
				holder.tvReview.setVisibility(View.VISIBLE);
				holder.tvReview.setText(morePicEntity.getComment());
				holder.ivitemtype.setVisibility(View.GONE);
				break;
			}

			return view;
		}
	}
}
