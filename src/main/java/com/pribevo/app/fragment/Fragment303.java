/*
 * Shows the web page whose address arrives in the fragment arguments under "url" inside an
 * embedded WebView, with the layout's header hidden. onCreateView inflates the layout and reads
 * the address, init configures the view's settings and attaches both clients, and only then is the
 * page loaded. The two clients share the progress bar: WebViewClient shows and hides it as each
 * page starts and finishes, and WebChromeClient moves its value as loading advances. Links tapped
 * inside the page are loaded in this same view.
 */
package com.pribevo.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.view.ui.MarqueesTextView;

public class Fragment303 extends BaseFragment {

    private WebView webView;
    //webView参数
    private WebSettings webSet;
    //progress
    private ProgressBar progress;
    //标题
    private MarqueesTextView msg;
    //传递地址
    private String url;

    @Override
    public void onClick(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_webview_three, null);
        // The arguments must hold a "url" entry; SwitchFragment.getStartFragment stores one for
        // types 301, 302 and 303. With no arguments bundle, this line throws.
        url = getArguments().getString("url");
        LogUtil.info("Fragment303创建:" + url);
        // 获取控件对象
        webView = (WebView) view.findViewById(R.id.wv_webview);
        // The bar is hidden and shown by the WebViewClient callbacks, and its value is set by the
        // WebChromeClient.
        progress = (ProgressBar) view.findViewById(R.id.pb_progress);
        // 去掉头部导航
        view.findViewById(R.id.il_header).setVisibility(View.GONE);
        // init runs before loadUrl so that the settings and both clients already apply to the
        // first page, including its start and progress callbacks.
        init();
        // 使用自己定义的webview打开
        webView.loadUrl(url);
        return view;
    }

    /**
     * 初始化
     */
    private void init() {
        // 获取WebSetting对象
        webSet = webView.getSettings();
        // 添加缩放功能
        webSet.setSupportZoom(true);
        // 自适应
        webSet.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // 关闭JS支持
        webSet.setJavaScriptEnabled(false);
        // 添加插件支持
        webSet.setPluginState(WebSettings.PluginState.ON);
        // 只能单列显示
        // WebSettings.LayoutAlgorithm { NORMAL NARROW_COLUMNS SINGLE_COLUMN
        // *TEXT_AUTOSIZING }
        webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 停止刷新
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 开始动画
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // The toast uses the application-wide context, so the check only skips errors that
                // arrive after the fragment has left its activity.
                if (getActivity() != null)
                    Toast.makeText(GloableParams.CONTEXT, R.string.webconnectfail, Toast.LENGTH_SHORT).show();
            }

            // 跳转链接时候调用此方法 在这种方式可以截取字符
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.info("WebViewOne-->url::" + url);
                // 如果要自定义的进行处理 则返回true 不自定义则返回 false 使用系统自带打开方式
                view.loadUrl(url);
                // Loading the link here and returning true keeps every navigation inside this
                // WebView rather than handing it to another app.
                return true;
            }
        });
        // progress
        webView.setWebChromeClient(new WebChromeClient() {
            // 进程
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which matches a ProgressBar's default maximum,
                // so 50 fills half the bar.
                progress.setProgress(newProgress);
            }

            // 加载标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title is applied only when a title view is set; otherwise it is dropped.
                if (msg != null) {
                    msg.setText(title);
                }
            }
        });

    }
}
