/*
 * Shows one pushed message after a tap on a notification built by PushService, which supplies the
 * "title", "msg" and "url" extras. onCreate reads the extras, binds the views through init, and
 * sets up the title bar through initTitle. It then picks one of two displays. A msg starting with
 * "http" is loaded in the WebView and the ScrollView is hidden. Any other msg is shown as text
 * with its title, plus an open-link button when url is present. An empty msg is first replaced
 * with a default web address, so it always ends up in the WebView.
 */
package com.pribevo.app.push;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.view.BaseActivity;

/** 推送消息详情页面 **/
public class PushMsgInfo extends BaseActivity {
	/** 标题,链接 **/
	private String title,  url;
	/** 打开链接按钮 **/
	private Button openUrl;
	/** 显示标题,显示消息简介控件 **/
	private TextView textTitle, textMsg;
	/** 滚动条,WebView **/
	private ScrollView scroll;
	private WebView webView;
	
	/**
	 * The open-link case is reached only through the listener that onCreate attaches when url is
	 * non-empty, so the parse never sees an empty url from that path.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showLeft:
			finish();
			break;
		case R.id.btn_openUrl:
			//本消息是一个外部链接
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void initTitle() {
		// Reads the title field, so it must run after onCreate has taken the title from the
		// intent.
		TextView left = ((TextView)findViewById(R.id.btn_showLeft));
		TextView right = ((TextView)findViewById(R.id.btn_showRight));
		TextView titleTextView = ((TextView)findViewById(R.id.tv_showTitleMsg));
		left.setOnClickListener(this);
		right.setVisibility(View.GONE);
		titleTextView.setText(title);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushmsginfo);
		// getStringExtra gives null for an absent extra, so any of these three values can be null.
		title = getIntent().getStringExtra("title");
		String msg = getIntent().getStringExtra("msg");
		url = getIntent().getStringExtra("url");
		init();
		initTitle();
		//如果是网址,就用webview展示
		if(TextUtils.isEmpty(msg)){
			msg = "http://m.people.cn/";
		}
		if(msg.startsWith("http")){
			webView.setVisibility(View.VISIBLE);
			scroll.setVisibility(View.GONE);
			webView.loadUrl(msg);
		}else{
			webView.setVisibility(View.GONE);
			scroll.setVisibility(View.VISIBLE);
			textTitle.setText(title);
			// The four spaces indent the first line of the message text.
			textMsg.setText("    "+msg);
			//没有链接的消息不显示打开链接按钮
			if(TextUtils.isEmpty(url)){
				openUrl.setVisibility(View.GONE);
			}else{
				openUrl.setOnClickListener(this);
			}
		}
	}
	/**
	 * 初始化
	 */
	private void init(){
		scroll = (ScrollView)findViewById(R.id.sv_scroll);
		webView = (WebView)findViewById(R.id.wv_webView);
		textTitle = (TextView)findViewById(R.id.tv_text_title);
		textMsg = (TextView)findViewById(R.id.tv_text_msg);
		openUrl = (Button)findViewById(R.id.btn_openUrl);
	}
}
