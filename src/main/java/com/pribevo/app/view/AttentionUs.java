/*
 * Static follow-us screen. onCreate inflates its layout, then initTitle sets the title and wires
 * both title-bar buttons to onClick. The left button closes the screen; the right one only shows a
 * placeholder toast. Cancelling requests on destroy comes from BaseActivity.
 */
package com.pribevo.app.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

public class AttentionUs extends BaseActivity {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showLeft: // 返回

			finish();
			break;
		case R.id.btn_showRight: // 栏目设置

			Toast.makeText(getApplicationContext(), "功能待定", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	@Override
	protected void initTitle() {
		TextView left = (TextView) findViewById(R.id.btn_showLeft); // 返回
		TextView title = (TextView) findViewById(R.id.tv_showTitleMsg); // 标题
		TextView right = (TextView) findViewById(R.id.btn_showRight); // 栏目设置
		title.setText("关注我们");
		left.setOnClickListener(this);
		right.setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		initTitle();
	}

}
