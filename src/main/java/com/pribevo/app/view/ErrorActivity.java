/*
 * Shows the request address and type code passed as the "url" and "type" intent extras; a missing
 * type appears as -1, and the title bar is left unset.
 */
package com.pribevo.app.view;

import android.os.Bundle;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

/**
 * 异常跳转页面
 * 
 * 
 */
public class ErrorActivity extends BaseActivity {

	@Override
	protected void initTitle() {
		
		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		
		TextView errText = (TextView) findViewById(R.id.tv_errorcode);
		errText.setText("请求地址:" + getIntent().getStringExtra("url") + "\n标识码:" + getIntent().getIntExtra("type", -1));
	}




}
