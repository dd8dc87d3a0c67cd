/*
 * Second about screen, built like AboutUs but with its own layout and a version line. The left
 * title button closes the screen and the right one is hidden. The version text comes from
 * SystemInfo.getAppVersion() and is filled in before the title bar is set up.
 */
package com.pribevo.app.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.SystemInfo;

public class AboutUs2 extends BaseActivity {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showLeft: //返回
			finish();
			break;
		}
		
	}

	@Override
	protected void initTitle() {
		TextView left = (TextView) findViewById(R.id.btn_showLeft); //返回
		TextView right = (TextView) findViewById(R.id.btn_showRight); //提交
		TextView title = (TextView) findViewById(R.id.tv_showTitleMsg); //标题
		left.setOnClickListener(this);
		right.setVisibility(View.GONE);
		title.setText("关于我们");
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about2);
		TextView app_version = (TextView) findViewById(R.id.tv_app_version);
		// The version label is set once, at creation, and is not refreshed afterwards.
		app_version.setText("版本: " + SystemInfo.getAppVersion());
		initTitle();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("关于页面2销毁");
	}

}
