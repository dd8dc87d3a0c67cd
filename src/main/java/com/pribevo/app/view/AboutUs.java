/*
 * Static about screen. onCreate inflates its layout and then calls initTitle, which looks up the
 * shared title-bar views, so the layout must contain them. The left button finishes the activity
 * and the right one is hidden. Destruction is logged after BaseActivity has cancelled pending
 * requests.
 */
package com.pribevo.app.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.util.LogUtil;

/**
 * 关于-
 * 
 * 
 */
public class AboutUs extends BaseActivity {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showLeft: // 返回
			finish();
			break;

		}
	}

	@Override
	protected void initTitle() {
		TextView left = (TextView) findViewById(R.id.btn_showLeft); // 返回
		TextView right = (TextView) findViewById(R.id.btn_showRight); // 提交
		TextView title = (TextView) findViewById(R.id.tv_showTitleMsg); // 标题
		left.setOnClickListener(this);
		right.setVisibility(View.GONE);
		title.setText("关于");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("关于页面销毁");
	}

}
