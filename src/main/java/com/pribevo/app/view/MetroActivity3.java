/*
 * Shows a list of entries loaded from the url in the intent, with rows alternating between two
 * layouts by position. The GET handler in prepareData first fills the list from JSON cached under
 * the MD5 of the url. On success it parses the fresh JSON, caches it and refreshes the adapter.
 * The JSON's headerShow and headerName set the title bar, unless isHome keeps the header hidden.
 */
package com.pribevo.app.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.TypeEngine;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;

/**
 * 基本的布局样式3
 * @ClassName: MetroActivity3 
 */
public class MetroActivity3 extends BaseActivity{
	private ListView listView;
	private TextView msg;
	private MyAdapter adapter;
	private List<TypeEntity> list;
	/**
	 * The title bar; headerIsShow keeps it gone whenever isHome is set.
	 */
	private View header;
	private String url;
	private boolean isHome;
	@Override
	protected void initTitle() {
		TextView left=(TextView) findViewById(R.id.btn_showLeft);//初始化返回按钮
		msg=(TextView) findViewById(R.id.tv_showTitleMsg);//初始化中间文字显示控件
		TextView right=(TextView) findViewById(R.id.btn_showRight);//初始化右边按钮控件
		header=findViewById(R.id.il_header);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metro3);
		url=getIntent().getStringExtra("url");
		isHome=getIntent().getBooleanExtra("isHome", false);
		initTitle();
		headerIsShow(true);
		// findId must come before prepareData, because the handler's onStart may call
		// adapter.notifyDataSetChanged right away.
		findId();
		prepareData();
	}
	
	private void findId() {
		listView=(ListView) findViewById(R.id.listView);
		adapter=new MyAdapter();
		listView.setAdapter(adapter);
	}
	
	/**
	 * 控制Header信息
	 * @param show
	 */
	private void headerIsShow(boolean show){
		// isHome overrides the argument, so the home screen never shows the header.
		if(isHome)
			header.setVisibility(View.GONE);
		else
			if(show)
				header.setVisibility(View.VISIBLE);
			else
				header.setVisibility(View.GONE);
	}
	
	/**
	 * 联网获取数据
	 */
	private void prepareData() {
		RequestParams params=new RequestParams();
		// Asks for page 1 with 20 entries and the fixed type MetroActivity3.
		params.put("type", "MetroActivity3");
		params.put("pageNo", String.valueOf(1));
		params.put("pageSize",String.valueOf(20));
		HttpUtil.get(this, url, params, new AsyncHttpResponseHandler() {
			private TypeEngine typeEngine;
			@Override
			public void onStart(){
				String json=FileUtils.readNetData(getApplicationContext(), MD5.getMD5(url));
				// TextUtils.isEmpty treats a missing cache entry and an empty one alike, as no
				// cache.
				if(TextUtils.isEmpty(json))
					LogUtil.info(url+",缓存为空...");
				else{
					// The header is shown only when headerShow is exactly the string "true".
					headerIsShow("true".equals(JsonUtil.getNodeValue(json, "headerShow")));
					msg.setText(JsonUtil.getNodeValue(json, "headerName"));//标题
					typeEngine=new TypeEngineImpl();
					list=typeEngine.getDataList(json);
					adapter.notifyDataSetChanged();
					typeEngine=null;
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// The HTTP status code is added to the end of the message.
				Toast.makeText(getApplicationContext(), MetroActivity3.this.getString(R.string.get_date_error)+statusCode, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				LogUtil.info("type=109数据接收成功...");
				typeEngine=new TypeEngineImpl();
				try {
					String json=new String(responseBody,"UTF-8");
					headerIsShow("true".equals(JsonUtil.getNodeValue(json, "headerShow")));
					msg.setText(JsonUtil.getNodeValue(json, "headerName"));//标题
					
					// Stores the fresh JSON under the MD5 key that onStart reads, so the next
					// visit starts from it.
					FileUtils.saveNetData(getApplicationContext(), MD5.getMD5(url), json);
					list=typeEngine.getDataList(json);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}finally{
					// The adapter is notified even when decoding fails, so it redraws from
					// whatever list already holds, which may be the cached data.
					adapter.notifyDataSetChanged();
					typeEngine=null;
				}
			}
		});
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
	
	//2种item布局样式
	private class MyAdapter extends BaseAdapter{
		private ViewHolder holder1,holder2;
		private TypeEntity tempEntity;
		private Random random=new Random();
		@Override
		public int getCount() {
			// Zero until the first parse sets list.
			return list==null?0:list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public int getViewTypeCount() {
			// With two view types, ListView recycles a row only into a row of the same parity, so
			// a recycled convertView carries the holder for its own layout.
			return 2;
		}
		/**
		 * 根据角标判读显示哪个布局
		 */
		@Override
		public int getItemViewType(int position) {
			// Even positions use item_metro3_1 and odd positions use item_metro3_2.
			return position%2;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The entry is read before binding and serves both branches below.
			tempEntity=list.get(position);
			if(convertView!=null){
				//当前缓存，获取holder
				if(getItemViewType(position)==0){
					holder1=(ViewHolder) convertView.getTag();
				}else{
					holder2=(ViewHolder) convertView.getTag();
				}
			}else{
				//没有缓存
				if(getItemViewType(position)==0){
					//偶数位置的布局
					holder1=new ViewHolder();
					convertView=View.inflate(getApplicationContext(), R.layout.item_metro3_1, null);
					holder1.text=(TextView) convertView.findViewById(R.id.tv_text);
					holder1.image=(ImageView) convertView.findViewById(R.id.iv_image);
					convertView.setTag(holder1);
				}else{
					//奇数位置的布局
					holder2=new ViewHolder();
					convertView=View.inflate(getApplicationContext(), R.layout.item_metro3_2, null);
					holder2.text=(TextView) convertView.findViewById(R.id.tv_text);
					holder2.image=(ImageView) convertView.findViewById(R.id.iv_image);
					convertView.setTag(holder2);
				}
			}
			
			
			//加载数据
			if(getItemViewType(position)==0){
					holder1.text.setText(tempEntity.getTitle());
					// Each bind picks a new random colour, with every channel from 0 to 244, so a
					// row's colour changes whenever it is redrawn.
					holder1.text.setBackgroundColor(Color.rgb(random.nextInt(245), random.nextInt(245), random.nextInt(245)));
					GloableParams.imageLoader.display(holder1.image, tempEntity.getImgSrc());
			}else{
					holder2.text.setText(list.get(position).getTitle());
					holder2.text.setBackgroundColor(Color.rgb(random.nextInt(245), random.nextInt(245), random.nextInt(245)));
					GloableParams.imageLoader.display(holder2.image, tempEntity.getImgSrc());
			}
			return convertView;
		}
		
	}
	
	
	/**
	 * Holds the text and image views of a row, kept in the row's tag so that recycled rows skip
	 * findViewById.
	 */
	class ViewHolder{
		TextView text;
		ImageView image;
	}
}
