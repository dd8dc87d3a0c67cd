/*
 * Opens the URL from the starting Intent in a WebView with zoom, JavaScript and plugins turned on.
 * A progress bar follows the page load, and the page's own title fills the title bar. A failed
 * load is replaced by a bundled error page. Links open inside the same view, and downloads are
 * handed to whatever app handles an ACTION_VIEW intent for the URL.
 */
package com.pribevo.app.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.util.LogUtil;
import com.pribevo.app.view.ui.MarqueesTextView;

/**
 * 显示来自网页的内容
 */
public class WebViewFour extends BaseActivity{
	
	/**
	 * 延伸接口
	 */
	private String url;
	/**
	 * 标题
	 */
	private MarqueesTextView msg;
	/**
	 * WebView
	 */
	private WebView webView;
	/**
	 * WebSetting
	 */
	private WebSettings webSet;
	/**
	 * 加载进度条
	 */
	private ProgressBar progress;
	/**
	 * 加载网页错误的默认页面
	 */
	private String ERROR_URL = "file:///android_asset/webview/light_weberror.html";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_three);
		url=getIntent().getStringExtra("url");
		webView=(WebView) findViewById(R.id.wv_webview);
		progress=(ProgressBar) findViewById(R.id.pb_progress);
		initTitle();
		init();
		// Loading starts only after init has set the clients, so the progress, title and error
		// callbacks apply to this first page.
		webView.loadUrl(url);

	}
	
	@Override
	protected void onDestroy() {
		// The WebView is only unreferenced here, not destroyed, before a garbage collection is
		// requested.
		webSet=null;
		webView=null;
		super.onDestroy();
		System.gc();
	}
	
	private void init(){
		webSet=webView.getSettings();
		webSet.setSupportZoom(true);
		webSet.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSet.setJavaScriptEnabled(true);
		webSet.setPluginState(WebSettings.PluginState.ON);
		webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress.setVisibility(View.VISIBLE);
			}

			/**
			 * 接收 请求错误通知
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(WebViewFour.this.getApplication(),
						R.string.webconnectfail, Toast.LENGTH_SHORT).show();
				// The check stops a failure of the error page itself from reloading the error page
				// again and again.
				if (!ERROR_URL.equals(webView.getUrl())) {
					webView.loadUrl(ERROR_URL);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.info("url address :" + url);
				// Loads every link in this same WebView, and returning true tells the WebView not
				// to handle the URL any other way.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// newProgress runs from 0 to 100 and is passed straight to the bar.
				progress.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The title callback can come while msg is unassigned, so a missing view is
				// skipped.
				if (msg != null) {
					msg.setText(title);
				}
			}
		});
		webView.setDownloadListener(new MyWebViewDownLoadListener());	
	}


	@Override
	protected void initTitle() {
		TextView left = (TextView) this.findViewById(R.id.btn_showLeft);
		msg=(MarqueesTextView) this.findViewById(R.id.tv_showTitleMsg);
		TextView right=(TextView) this.findViewById(R.id.btn_showRight);
		// The right button is hidden, and onClick has no case for it, so clicking it does nothing.
		right.setVisibility(View.GONE);
		left.setOnClickListener(this);
		right.setOnClickListener(this);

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

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			System.out.println("调用系统的下载方法...");
			// The download is left to whichever app takes an ACTION_VIEW intent for the URL; the
			// user agent, MIME type and size are not used.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			WebViewFour.this.startActivity(intent);
		}
	}

}
