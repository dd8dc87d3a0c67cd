/*
 * Shows one branch page loaded from the url passed in the intent: a banner of pictures that
 * advances by itself, with a title and indicator dots, above a grid of at most six tiles.
 * prepareData sends a GET. Its handler first renders any JSON cached under the MD5 of the url. On
 * success it renders the fresh JSON and caches it again. Each time it parses topList for the
 * banner and list for the grid, then calls initData to rebuild the pager and refresh the grid. A
 * Timer started in onResume and cancelled in onPause posts a message every 2.5 seconds to a
 * Handler that moves the pager forward on the UI thread.
 */
package com.pribevo.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.pribevo.app.view.ui.ScrollViewPage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 一层首页分支界面
 * @ClassName: MetroActivity2 
 */
public class MetroActivity2 extends BaseActivity implements ViewPager.OnPageChangeListener,AdapterView.OnItemClickListener {
		/**
		 * One ImageView per banner entry, rebuilt by initData; MyPagerAdapter hands these views
		 * out as its pages.
		 */
		private ArrayList<ImageView> imageViewList;//图片的 集合
		/**
		 * Grid entries; MyBaseAdapter shows at most the first five of them, followed by a "more"
		 * tile.
		 */
		private List<TypeEntity> list;//list[0,5]界面显示
		private List<TypeEntity> topList;//Viewpage 数据 
		private ScrollView scroll;
		private LinearLayout llPoints;
		private TextView tvDescription;
		private ScrollViewPage viewPager;
		private MyPagerAdapter pagerAdapter;
		/**
		 * The page last selected; initData sets it back to 0, the page a new adapter shows.
		 */
		private int previousSelectPosition = 0;// 上一个选中的位置  
		private MyBaseAdapter adapter;
		private GridView gallery;
		private String url;
		private TextView msg;
		/**
		 * The title bar; headerIsShow keeps it gone whenever isHome is set.
		 */
		private View header;
		private boolean isHome;
		
		/**
		 * 标题处理
		 */
		@Override
		protected void initTitle() {
			TextView left=(TextView) findViewById(R.id.btn_showLeft);//初始化返回按钮
			msg=(TextView) findViewById(R.id.tv_showTitleMsg);//初始化中间文字显示控件
			TextView right=(TextView) findViewById(R.id.btn_showRight);//初始化右边按钮控件
			header=findViewById(R.id.il_header);
			// The activity itself listens to both title buttons, and onClick tells them apart by
			// view id.
			left.setOnClickListener(this);
			right.setOnClickListener(this);
		}
		
		/**
		 * 点击监听事件
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_showLeft://左侧按钮
				finish();
				break;
			case R.id.btn_showRight://右侧按钮
				Toast.makeText(getApplicationContext(), "功能待定", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
		/**
		 * 创建页面
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_metro2);
			// url and isHome are read first because headerIsShow depends on isHome and prepareData
			// depends on url.
			url=getIntent().getStringExtra("url");
			isHome=getIntent().getBooleanExtra("isHome", false);
			initImageLoad();
			initTitle();
			headerIsShow(true);
			// findID must run before prepareData, since the handler's onStart can call initData at
			// once, and initData uses llPoints, viewPager and adapter.
			findID();
			prepareData();
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			LogUtil.info("item108页面销毁 ");
		}
		
		/**
		 * 失去焦点时执行代码，资源释放
		 */
		@Override
		protected void onPause() {
			LogUtil.info("MetroActivity失去焦点");
			// A cancelled Timer cannot schedule again, so it is dropped here and onResume builds a
			// new one; this also stops page ticks while the activity is hidden.
			if(timer!=null){
				timer.cancel();
				timer=null;
			}
			super.onPause();
		}
		
		/**
		 * 获取焦点时执行的代码，生命周期方法
		 */
		@Override
		protected void onResume() {
			LogUtil.info("MetroActivity获取焦点");
			// Runs on every resume, including the first one after onCreate, so a timer exists
			// whenever the activity is in the foreground.
			timerTask();
			super.onResume();
		}
		
		/**
		 * 被启动的时候执行
		 */
		@Override
		protected void onStart() {
			LogUtil.info("MetroActivity可见");
			super.onStart();
		}
		
		/**
		 * 被隐藏的时候执行
		 */
		@Override
		protected void onStop() {
			LogUtil.info("MetroActivity隐藏");
			super.onStop();
		}
		
		/**
		 * 初始化控件相关
		 */
		private void findID() {
			tvDescription=(TextView) findViewById(R.id.tv_image_description);
			llPoints=(LinearLayout) findViewById(R.id.ll_points);
			viewPager=(ScrollViewPage) findViewById(R.id.viewPager);
			scroll=(ScrollView) findViewById(R.id.scroll);
			gallery=(GridView) findViewById(R.id.moregallery);
			adapter=new MyBaseAdapter();
			gallery.setAdapter(adapter);
			gallery.setOnItemClickListener(this);
		}
		
		/**
		 * 控制Header信息
		 * @param show
		 */
		private void headerIsShow(boolean show){
			// isHome overrides the argument: on the home screen the header stays gone whatever the
			// JSON's headerShow says.
			if(isHome)
				header.setVisibility(View.GONE);
			else
				if(show)
					header.setVisibility(View.VISIBLE);
				else
					header.setVisibility(View.GONE);
		}
		
		/**
		 * 处理动态添加数据
		 */
		private void initData() {
			// Runs after each parse, of cached or fresh JSON, so pages and dots are rebuilt from
			// scratch instead of being appended.
			imageViewList=new ArrayList<ImageView>();
			llPoints.removeAllViews();//清理指示点 布局
			if(topList==null||topList.size()<1){
				// A new, empty adapter takes the pager's old pages away.
				pagerAdapter = new MyPagerAdapter();
				viewPager.setAdapter(pagerAdapter);
				return;
			}
			// 遍历数据源
			for (int i = 0; i < topList.size(); i++) {
				// 创建点
				View view = new View(getApplicationContext());
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_background));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(5, 5);
				lp.leftMargin = 10;// 设置左侧空隙
				view.setLayoutParams(lp);// 给点设置属性
				// Dots start disabled; the enabled state marks the current page through the
				// point_background drawable.
				view.setEnabled(false);
				// 把点添加到线性布局中
				llPoints.addView(view);
				
				// 创建imageview
				ImageView iv = new ImageView(getApplicationContext());
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				GloableParams.imageLoader.display(iv, topList.get(i).getImgSrc());
				imageViewList.add(iv);// viewpager的数据源，线性集合

				// The listener reads the pager's current item rather than the loop index, so the
				// page on show decides which entry opens, with its url passed as an extra.
				iv.setOnClickListener(new View.OnClickListener() {
					private Intent intent;
					private TypeEntity tempTypeEntity;

					@Override
					public void onClick(View v) {
						LogUtil.info("ViewPager 中的条目 的点击事件...");
						if(topList!=null){
							tempTypeEntity=topList.get(viewPager.getCurrentItem());
							intent=SwitchIntent.getStartIntent(getApplicationContext(), tempTypeEntity.getType());
							intent.putExtra("url", tempTypeEntity.getUrl());
							tempTypeEntity=null;
							startActivity(intent);
						}
					}
				});
			}

			pagerAdapter = new MyPagerAdapter();
			viewPager.setAdapter(pagerAdapter);//设置适配器
			previousSelectPosition = 0;// the new adapter shows page 0
			// 1.默认显示的文本内容 2.默认高亮显示的点
			tvDescription.setText(topList.get(previousSelectPosition).getTitle());
			llPoints.getChildAt(previousSelectPosition).setEnabled(true);
			viewPager.setOnPageChangeListener(this);
			pagerAdapter.notifyDataSetChanged();
			// Redraws the grid from the list parsed together with topList.
			adapter.notifyDataSetChanged();
		}
		
		/**
		 * 初始化ImageLoad设置
		 */
		private void initImageLoad() {
			
		}
		
		/**
		 * 获取ViewPage数据
		 * 
		 */
		private void prepareData(){
			RequestParams params=new RequestParams();
			// Asks for page 1 with 20 entries and the fixed type item108.
			params.put("type", "item108");
			params.put("pageNo", String.valueOf(1));
			params.put("pageSize",String.valueOf(20));
			
			HttpUtil.get(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart(){
					// onStart runs before the network reply, so cached JSON for the same url fills
					// the screen at once; onSuccess later redraws it from fresh data.
					String json=FileUtils.readNetData(getApplicationContext(), MD5.getMD5(url));
					if(json==null)
						LogUtil.info(url+",缓存为空...");
					else{
						// The header is shown only when headerShow is exactly the string "true".
						headerIsShow("true".equals(JsonUtil.getNodeValue(json, "headerShow")));
						msg.setText(JsonUtil.getNodeValue(json, "headerName"));//标题
						MorePicEngineImpl morepic=new MorePicEngineImpl();
						TypeEngineImpl typeimpl=new TypeEngineImpl();
						topList=morepic.getDataList(json);
						list=typeimpl.getDataList(json);
						initData();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					LogUtil.info("联网失败");
				}
				@Override
				public void onFinish() {
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					LogUtil.info("联网成功");
					try {
						// The body is decoded as UTF-8; on an encoding error nothing is parsed or
						// cached, and the stack trace is printed.
						String json=new String(responseBody,"UTF-8");
						headerIsShow("true".equals(JsonUtil.getNodeValue(json, "headerShow")));
						msg.setText(JsonUtil.getNodeValue(json, "headerName"));//标题
						// Stores the fresh JSON under the same MD5 key that onStart reads, so the
						// next visit starts from it.
						FileUtils.saveNetData(getApplicationContext(), MD5.getMD5(url), json);

						MorePicEngineImpl morepic=new MorePicEngineImpl();
						TypeEngineImpl typeimpl=new TypeEngineImpl();
						topList=morepic.getDataList(json);
						list=typeimpl.getDataList(json);
						initData();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		
		// 左右滑动事件处理
		private android.os.Handler handler=new android.os.Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(topList!=null&&topList.size()>0){
					LogUtil.info("MetroActivity 切换了一次");
					// Wraps around: with three entries the pages go 0, 1, 2, 0 and so on.
					if(viewPager.getCurrentItem()==topList.size()-1)
						viewPager.setCurrentItem(0);//已经是最后一条了，则让viewpager显示第一个
					else
						viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
				}
			}
		};
		
		
		private void timerTask() {
			timer=new Timer();
			TimerTask task=new TimerTask() {
				
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			};
			// First tick after 1 second, then one every 2.5 seconds.
			timer.schedule(task, 1000, 2500);
		}
		private Timer timer;
		/**
		 * Serves the prebuilt ImageViews; initData sets a fresh instance each time, so the pager
		 * reloads every page.
		 */
		class MyPagerAdapter extends PagerAdapter{
			@Override
			public int getCount() {
				// Returns zero before the first initData, while imageViewList is still null.
				return imageViewList==null?0:imageViewList.size();// 返回的个数
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so comparing identity
				// is enough.
				return view == object;// 是否是 同一个 对象
			}

			@Override
			public void destroyItem(ViewGroup container, int position,Object object) {
				// Each page owns a single ImageView, so it is removed here before instantiateItem
				// can add it again. The page is the object itself, since imageViewList may already
				// hold a reload's shorter list.
				container.removeView((View) object);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				LogUtil.info("角标为:"+position);
				ImageView imgView=imageViewList.get(position);
				container.addView(imgView);
				return imgView;
			}
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageSelected(int position) {// 滑动某一个位置时
			// Indices into topList, llPoints and the pager agree because initData builds all three
			// in the same loop.
			if(topList!=null){
				tvDescription.setText(topList.get(position).getTitle());
				// 点高亮
				llPoints.getChildAt(previousSelectPosition).setEnabled(false);
				// 设置选中状态
				llPoints.getChildAt(position).setEnabled(true);// true代表选中状态；false代表未选中状态
				previousSelectPosition = position;// 记录上一个播放条目
			}
		}
		
		
		
		
		/**
		 * getCount example: with 3 entries it returns 4, the last cell being "more"; with 5
		 * entries it returns 6; with 8 entries it caps at 6, showing entries 0 to 4 and then
		 * "more".
		 */
		class MyBaseAdapter extends BaseAdapter{
			private TypeEntity tempEntity;
			@Override
			public int getCount() {
				if(list==null)
					return 0;
				if(list.size()<6)
					return list.size()+1;
				return 6;//返回可显示的个数--最多分6份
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
				// Inflates a cell only when nothing can be recycled; a reused cell carries its
				// ViewHolder in its tag.
				if(convertView==null){
					holder=new ViewHolder();
					convertView=View.inflate(getApplicationContext(), R.layout.item_metro2, null);
					holder.text=(TextView) convertView.findViewById(R.id.text);
					holder.image=(ImageView) convertView.findViewById(R.id.image);
					convertView.setTag(holder);
				}else
					holder=(ViewHolder) convertView.getTag();
				
				// Cells below min(size, 5) show an entry; a later cell is the "more" tile with the
				// default picture.
				if(position<(list.size()<5?list.size():5)){
					tempEntity=list.get(position);
					holder.text.setText(tempEntity.getTitle());
					GloableParams.imageLoader.display(holder.image,tempEntity.getImgSrc());
				}
				else{
					holder.text.setText("更多");
					holder.image.setImageResource(R.drawable.app_default);
				}
				return convertView;
			}
			private class ViewHolder{
				private TextView text;	
				private ImageView image;
				@SuppressWarnings("unused")
				private LinearLayout ll;
			}
		}
		
		
		
		/**
		 * 条目被点击时
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			LogUtil.info("MetroActivity2 页面点击了"+position+","+id);
			if(list!=null){
				// Matches getView's split: with 5 entries, position 5 is "more"; with 8 entries,
				// position 5 is also "more"; with 3 entries, position 3 is.
				if(position<(list.size()<6?list.size():5)) {
					TypeEntity tempEntity=list.get(position);
					Intent intent=SwitchIntent.getStartIntent(getApplicationContext(),tempEntity.getType());
					intent.putExtra("url", tempEntity.getUrl());
					startActivity(intent);
				}
					else{
					// The "more" tile opens SimpleGridView with this page's own url, not the url
					// of an entry.
					Intent intent=new Intent(getApplicationContext(), SimpleGridView.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		}
}
