/*
 * Shows the user's saved news favorites. The DAO query runs on a background thread behind a
 * progress dialog and sorts by timestamp with the newest first. The result then shows either the
 * list, through UserFavoritesAdapter, or an empty-state image. The title bar keeps only its left
 * button, which closes the screen.
 */
package com.pribevo.app.view;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.db.domain.NewsFavoritePO;
import com.pribevo.app.db.impl.NewsFavoriteDaoImpl;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.view.adapter.UserFavoritesAdapter;

import java.util.List;

/**
 * 用户收藏
 */
public class UserFavorites extends BaseActivity{
	
	private TextView left;
	private TextView right;
	private ListView listView;
	private ImageView emptyImage;
	/**
	 * 已收藏新闻数据
	 */
	private List<NewsFavoritePO> list;
	/**
	 * 新闻收藏DAO
	 */
	private NewsFavoriteDaoImpl favoriteDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		
		// findId must come first: onPostExecute writes to emptyImage and listView.
		findId();
		getFavorites();
		init();
		setListen();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("用户收藏页面关闭");
	}
	
	/**
	 * 初始化控件id
	 */
	private void findId() {
		left = (TextView) this.findViewById(R.id.btn_showLeft);
		right = (TextView) this.findViewById(R.id.btn_showRight);
		((TextView) this.findViewById(R.id.tv_showTitleMsg)).setText("我的收藏");
		emptyImage=((ImageView) this.findViewById(R.id.iv_myfavoritesisempty));
		listView = ((ListView) this.findViewById(R.id.lv_favorite));
	}
/**
 * this is all my  Favorites
 */
	private void getFavorites() {
		// The dialog is shown in onPreExecute and dismissed in onPostExecute, so it covers the
		// whole query.
		final ProgressDialog pd=new ProgressDialog(this);
		pd.setMessage("页面加载中....");
		new AsyncTask<String,Object,List<NewsFavoritePO>>() {
			@Override
			protected List<NewsFavoritePO> doInBackground(String... params) {
				favoriteDao=new NewsFavoriteDaoImpl();
				// Stores the rows in the list field and also returns them; a null condition and
				// null arguments are passed, with ordering by timestamp descending.
				list=favoriteDao.findByCondition(null, null, "timestamp DESC");
				try {
					// Holds the background thread for one extra second after the query, so the
					// dialog stays up at least that long.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return list;
			}
			protected void onPostExecute(List<NewsFavoritePO> result){
				pd.dismiss();
				// A null or empty result hides the list and shows the empty-state image in its
				// place.
				if(result==null || result.size()==0){
					emptyImage.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					emptyImage.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(new UserFavoritesAdapter(UserFavorites.this, result));
				}
			};
			protected void onPreExecute() {
				pd.show();
			};
		}.execute();
		
		
	}

	/**
	 * 初始化标题
	 */
	private void init() {
		// Only the left button stays visible; it reads as a back button on a transparent
		// background.
		right.setVisibility(View.GONE);
		left.setBackgroundColor(Color.TRANSPARENT);
		left.setText("返回");
	}
	
	/** 
	 * 设置点击事件
	*/
	private void setListen() {
		
		left.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showLeft:
			finish();
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * 没有任何实现 
	 */
	@Override
	protected void initTitle() {
		
		
	}
	

}
