/*
 * Shows one web page in a WebView, with a header title bar and a footer of back, forward, refresh,
 * favorite and share buttons. onCreate reads the "url" and "isHome" extras from the launching
 * intent. It then runs findID to bind views and listeners, init to configure the WebView and its
 * clients, and initTitle to bind the header, before loading the page. Footer clicks and the
 * options menu drive the same WebView history calls. The page callbacks keep the footer icons, the
 * progress bar and the title text in step with each load.
 */
package com.pribevo.app.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.db.domain.NewsFavoritePO;
import com.pribevo.app.db.impl.NewsFavoriteDaoImpl;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.view.ui.MarqueesTextView;

public class WebViewTwo extends BaseActivity {
	/**
	 * Bundled error page. It is loaded when the intent carries no URL and after any load error,
	 * and onReceivedError compares against it so the error page is not reloaded over itself.
	 */
	protected String ERROR_URL = "file:///android_asset/webview/light_weberror.html";
	private ImageView back, forward, refurbish, favorite, share;
	private WebView webView;
	private ScrollView scrollView;
	private WebSettings webSet;
	private MarqueesTextView msg;
	private View header;
	private ProgressBar progress;
	private String url;
	private NewsFavoriteDaoImpl favoriteDao;// 收藏的DAO
	private NewsFavoritePO po;// 收藏实体
	/**
	 * Read from the intent with a default of false. When true, headerIsShow hides the header
	 * whatever it is asked.
	 */
	private boolean isHome;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_showLeft:
			finish();
			break;

		case R.id.btn_showRight:
			Toast.makeText(this.getApplicationContext(), "功能待定", Toast.LENGTH_SHORT)
					.show();
			break;
		// Saves the page currently shown, not the URL from the intent, and only when both its URL
		// and title are non-empty. The single po instance is reused, so each save overwrites its
		// fields before insert.
		case R.id.news_detail_footbar_favorite:
			if (!TextUtils.isEmpty(webView.getUrl())
					&& !TextUtils.isEmpty(webView.getTitle())) {
				po.setUrl(webView.getUrl().trim());
				po.setTitle(webView.getTitle().trim());
				po.setTime(System.currentTimeMillis());
				favoriteDao.insert(po);
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			} else {
				webView.getUrl();
				Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.news_detail_footbar_share:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain"); // 分享发送的数据类型 	
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享"); // 分享的主题  
			// The title is followed directly by the URL with no separator. A null title is
			// appended as the text "null" by StringBuffer.
			intent.putExtra(Intent.EXTRA_TEXT, new StringBuffer()
					.append(webView.getTitle()) // 分享的内容 
					.append(webView.getUrl()).toString());
			startActivity(Intent.createChooser(intent, "分享到:")); // 目标应用选择对话框的标题
			break;
		case R.id.news_detail_footbar_back:
			if (webView.canGoBack()) {
				webView.goBack();
			} else
				showToast("不能后退了!");
			break;
		case R.id.news_detail_footbar_forward:
			if (webView.canGoForward()) {
				webView.goForward();
			} else
				showToast("不能前进了!");
			break;
		case R.id.news_detail_footbar_refurbish:
			webView.reload();
			break;

		default:
			break;
		}
	}

	/**
	 * All four items share item id 0, so onOptionsItemSelected tells them apart by their order: 0
	 * forward, 1 refresh, 2 back, 3 exit.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "前进");
		menu.add(0, 0, 1, "刷新");
		menu.add(0, 0, 2, "后退");
		menu.add(0, 0, 3, "退出");
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getOrder()) {
		case 0:
			if (webView.canGoForward()) {
				webView.goForward();
			} else
				showToast("不能前进了!");
			break;
		case 1:
			webView.reload();
			break;

		case 2:
			if (webView.canGoBack()) {
				webView.goBack();
			} else
				showToast("不能后退了!");
			break;
		case 3:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void initTitle() {
		TextView left = (TextView) findViewById(R.id.btn_showLeft);
		msg = (MarqueesTextView) findViewById(R.id.tv_showTitleMsg);
		TextView right = (TextView) findViewById(R.id.btn_showRight);
		header = findViewById(R.id.il_header);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_two);
		isHome = this.getIntent().getBooleanExtra("isHome", false);
		favoriteDao = new NewsFavoriteDaoImpl();
		po = new NewsFavoritePO();
		url = this.getIntent().getStringExtra("url");
		LogUtil.info("WebViewTwo-->" + url);
		// Order matters here. init reads webView and progress, which findID binds. headerIsShow
		// reads header, which initTitle binds. With true it shows the header unless isHome is set.
		findID();
		init();
		initTitle();
		headerIsShow(true);
		if (TextUtils.isEmpty(url))
			url = ERROR_URL;
		webView.loadUrl(url);
		// Starts the back icon in its enabled look before any history exists. onPageStarted
		// replaces it once the first load begins.
		back.setImageResource(R.drawable.base_web_back_can);
	}

	// findviewbyid
	private void findID() {
		webView = (WebView) findViewById(R.id.blog_detail_webview);
		scrollView = (ScrollView) findViewById(R.id.blog_detail_scrollview);
		progress = (ProgressBar) findViewById(R.id.pb_progress);
		initTitle();
		forward = (ImageView) findViewById(R.id.news_detail_footbar_forward);
		back = (ImageView) findViewById(R.id.news_detail_footbar_back);
		refurbish = (ImageView) findViewById(R.id.news_detail_footbar_refurbish);
		favorite = (ImageView) findViewById(R.id.news_detail_footbar_favorite);
		share = (ImageView) findViewById(R.id.news_detail_footbar_share);
		favorite.setOnClickListener(this);
		share.setOnClickListener(this);
		forward.setOnClickListener(this);
		back.setOnClickListener(this);
		refurbish.setOnClickListener(this);
	}

	/**
	 * When isHome is set the header is always hidden, whatever isShow is.
	 */
	private void headerIsShow(boolean isShow) {
		if (isHome)
			header.setVisibility(View.GONE);
		else {
			if (isShow)
				header.setVisibility(View.VISIBLE);
			else
				header.setVisibility(View.GONE);
		}
	}

	private void init() {
		webSet = webView.getSettings();
		webSet.setSupportZoom(true);
		webSet.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM); // 设置默认缩放方式尺寸是中等
		webSet.setJavaScriptEnabled(true); // 设置支持JavaScript
		webSet.setPluginState(WebSettings.PluginState.ON);
		// SINGLE_COLUMN reflows page content to the screen width.
		webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}

			// Runs at the start of every load and sets each footer icon from the history state at
			// that moment. The progress bar shown here is hidden again in onPageFinished.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (webView.canGoForward()) // 前进按钮的判定 状态              
					forward.setImageResource(R.drawable.base_web_forward_can);
				else
					forward.setImageResource(R.drawable.base_web_forward_nocan);
				if (webView.canGoBack()) // 返回上页按钮得判定 状态              
					back.setImageResource(R.drawable.base_web_back_can);
				else
					back.setImageResource(R.drawable.base_web_back_nocan);
				progress.setVisibility(View.VISIBLE);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(getApplication(), R.string.webconnectfail,
						Toast.LENGTH_SHORT).show();
				// If the WebView is already on the error page, nothing more is loaded. This stops
				// a failing error page from triggering itself again.
				if (ERROR_URL.equals(webView.getUrl())) {
				} else
					webView.loadUrl(ERROR_URL);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.info("WebViewOne-->url::" + url);
				view.loadUrl(url);
				scrollView.scrollTo(0, 0);
				return true;
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100, the bar's default range.
				progress.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (msg != null)
					msg.setText(title);
			}
		});
	}

	private void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}
}
