/*
 * Screen where the user types feedback and submits it. initTitle wires the title bar's back and
 * submit buttons to onClick, and submit validates the trimmed text and posts it with the site id.
 * The response handler then decides whether the screen closes.
 */
package com.pribevo.app.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.ConstantValue;
import com.pribevo.app.GloableParams;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 意见反馈
 */
public class Feedback extends BaseActivity {
	private EditText content;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showLeft: // 返回
			finish();
			break;
		case R.id.btn_showRight: // 提交
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initTitle() {
		// Runs after setContentView in onCreate, because the title views come from that layout.
		TextView left = (TextView) findViewById(R.id.btn_showLeft);
		TextView right = (TextView) findViewById(R.id.btn_showRight);
		((TextView) findViewById(R.id.tv_showTitleMsg)).setText("意见反馈");
		right.setText("提交");
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initTitle();
		content = (EditText) findViewById(R.id.et_feedback_content);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("意见反馈页面销毁");
	}

	/**
	 * 提交反馈内容, 空内容不提交
	 */
	private void submit() {
		// Trimming first means text made only of spaces counts as empty.
		String text = content.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(getApplicationContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("content", text);
		params.put("siteId", GloableParams.identity);
		// The response body isn't read; reaching onSuccess alone counts as saved.
		HttpUtil.post(ConstantValue.Server_Url + "/app/app-feedback!save.action", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The toasts use the application context, which stays valid after finish.
				Toast.makeText(getApplicationContext(), "提交成功,感谢您的反馈", Toast.LENGTH_SHORT).show();
				// finish is called only on success, so a failed submission keeps the typed text
				// for another try.
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), "提交失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
