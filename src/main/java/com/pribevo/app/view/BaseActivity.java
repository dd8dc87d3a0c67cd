/*
 * Base for these screens: each subclass supplies initTitle, and onDestroy cancels this activity's
 * HttpUtil requests before the platform teardown.
 */
package com.pribevo.app.view;

import android.app.Activity;
import android.view.View;

import com.pribevo.app.util.HttpUtil;

/**
 * 活动的基类
 * @description 
 * 活动基类
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		
	}
	
	protected abstract void initTitle(); //初始化标题
	
	@Override
	protected void onDestroy() {
		/**
		 * 页面销毁的时候,同时取消这个页面发起的网络请求
		 */
		HttpUtil.client.cancelRequests(BaseActivity.this, true);
		super.onDestroy();
	}

}
