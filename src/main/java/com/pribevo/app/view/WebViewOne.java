/*
 * Shows a single web page whose URL arrives in the "url" intent extra, with a footer for replying,
 * saving the page as a favorite and sharing it. onCreate reads the extras, binds the views in
 * initTitle and findID, and lets init configure the WebView before the URL is loaded, so every
 * load passes through the clients set in init. Links tapped on the page load in the same WebView.
 * The back key and the options menu both walk that WebView's history. The page title comes from
 * the chrome client and goes into the marquee header.
 */
package com.pribevo.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.gov.bradenia.app.R;

import com.pribevo.app.db.domain.NewsFavoritePO;
import com.pribevo.app.db.impl.NewsFavoriteDaoImpl;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.view.ui.MarqueesTextView;

public class WebViewOne extends BaseActivity {
    private WebView webView;
    
    private ScrollView scrollView;
    private ProgressBar progress;
    private WebSettings webSet;
    private InputMethodManager imm;
    private ViewSwitcher footSwitcher;
    private ImageView favorite, share;
    private NewsFavoriteDaoImpl favoriteDao;
    /**
     * A single favorite record is reused for every favorite tap, and each tap overwrites its URL,
     * title and time before it is passed to insert.
     */
    private NewsFavoritePO po;
    private String url;
    
    private ImageView replyIV;
    private EditText editer;
    private Button pubcomment;
    /**
     * Read from the "isHome" extra and false when the extra is absent; when it is true, the header
     * stays hidden whatever headerIsShow is asked.
     */
    private boolean isHome;
    
    private MarqueesTextView msg;
    private View header;
    
    /**
     * Set to this in onCreate, used as the context for the toasts in onClick, and cleared in
     * onDestroy.
     */
    private Context ctx;
    /**
     * This bundled asset page is loaded when no URL was given or when a load reports an error.
     */
    private String ERROR_URL = "file:///android_asset/webview/light_weberror.html";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_one);
        
        isHome = getIntent().getBooleanExtra("isHome", false);
        favoriteDao = new NewsFavoriteDaoImpl();
        po = new NewsFavoritePO();
        url = getIntent().getStringExtra("url");
        LogUtil.info("WebViewOne-->" + url);
        
        ctx = this;
        // initTitle must run before headerIsShow, because initTitle assigns the header view that
        // headerIsShow changes.
        initTitle();
        headerIsShow(true);
        // findID must come before init, since init reads webView to configure it; imm is first set
        // in init but is only read later, when the editor's focus changes.
        findID();
        init();
        
        // An empty or missing extra falls back to the error page, so the WebView always has
        // something to show; a launch with no "url" extra, for example, loads ERROR_URL.
        if (TextUtils.isEmpty(url)) {
            url = ERROR_URL;
        }
        webView.loadUrl(url);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity's own references to the context and the WebView after the framework's
        // teardown has run.
        ctx = null;
        webView = null;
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
    
    private void findID() {
        webView = (WebView) findViewById(R.id.blog_detail_webview);
        scrollView = (ScrollView) findViewById(R.id.blog_detail_scrollview);
        progress = (ProgressBar) findViewById(R.id.pb_progress);
        footSwitcher = (ViewSwitcher) findViewById(R.id.vs_detail_foot_viewswitcher);
        replyIV = (ImageView) findViewById(R.id.iv_detail_footbar_editebox);
        editer = (EditText) findViewById(R.id.et_detail_foot_editer);
        pubcomment = (Button) findViewById(R.id.btn_detail_foot_pubcomment);
        favorite = (ImageView) findViewById(R.id.news_detail_footbar_favorite);
        share = (ImageView) findViewById(R.id.news_detail_footbar_share);
        
        // setListener reads editer and pubcomment, so it runs only after both have been found
        // above.
        setListener();
        
        replyIV.setOnClickListener(this);
        favorite.setOnClickListener(this);
        share.setOnClickListener(this);
    }
    
    /**
     * isHome overrides the argument: with isHome true the header is hidden even when true is
     * passed; otherwise the argument alone picks VISIBLE or GONE.
     */
    private void headerIsShow(boolean headerVisibility) {
        if (isHome == true) {
            header.setVisibility(View.GONE);
        } else {
            if (headerVisibility == true) {
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }
        }
    }
    
    private void init() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        webSet = webView.getSettings();
        // 是否支持缩放
        webSet.setSupportZoom(true);
        webSet.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // 是否支持插件
        webSet.setJavaScriptEnabled(false);
        webSet.setPluginState(WebSettings.PluginState.ON);
        // 文档布局
        webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is hidden when a load finishes and shown again when the next one starts,
                // so it is visible only while a page is loading.
                progress.setVisibility(View.GONE);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplication(), R.string.webconnectfail, Toast.LENGTH_SHORT).show();
                // Compares the current URL with the error page, so a failure while the error page
                // itself is showing does not start another load of it that would repeat without
                // end.
                if (!ERROR_URL.equals(webView.getUrl())) {
                    webView.loadUrl(ERROR_URL);
                }
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.info("WebViewOne-->url::" + url);
                // Loads the tapped link in this same WebView and returns true, so the framework
                // does not hand the link anywhere else; the enclosing ScrollView is reset to the
                // top so the new page starts at its beginning.
                view.loadUrl(url);
                scrollView.scrollTo(0, 0);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The WebView's progress value goes straight into the bar on each change.
                progress.setProgress(newProgress);
            }
            
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Title callbacks can arrive for every page; the null check skips the update when
                // the header text view was not found.
                if (msg != null) {
                    msg.setText(title);
                }
            }
        });
    }
    
    private void setListener() {
        editer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Raises the soft keyboard when the reply editor gains focus and hides it through
                // the window token when focus leaves.
                if (hasFocus) {
                    imm.showSoftInput(v, 0);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        
        editer.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Every back press that reaches the editor returns true, so the editor always
                // consumes it. When the reply box (child 1) is showing, the press also switches
                // back to child 0 and hides the editor.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (footSwitcher.getDisplayedChild() == 1) {
                        footSwitcher.setDisplayedChild(0);
                        
                        editer.clearFocus();
                        editer.setVisibility(View.GONE);
                    }
                    flag = true;
                }
                return flag;
            }
        });
        // 发布回复
        pubcomment.setOnClickListener(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All four items share item id 0 and differ only in their order, 0 to 3, which is what
        // onOptionsItemSelected switches on.
        menu.add(0, 0, 0, "前进");
        menu.add(0, 0, 1, "刷新");
        menu.add(0, 0, 2, "后退");
        menu.add(0, 0, 3, "退出");
        
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back first steps through the WebView's history; only when there is no earlier page does
        // the key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
    /**
     * 菜单点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dispatches on order rather than id, since every item has id 0; "刷新", for example, was
        // added with order 1, reaches case 1 and reloads.
        switch (item.getOrder()) {
            case 0:
                if (webView.canGoForward()) {
                    webView.goForward();
                } else {
                    showToast("不能前进了!");
                }
                break;
            case 1:
                webView.reload();
                break;
            case 2:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    showToast("不能后退了!");
                }
                break;
            case 3:
                finish();
                break;
        }
        return true;
    }
    
    /**
     * 显示提示信息
     */
    private void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_showLeft:
                finish();
                break;
            case R.id.btn_showRight:
                Toast.makeText(getApplicationContext(), "功能待定", Toast.LENGTH_SHORT).show();
                break;
            case R.id.news_detail_footbar_share:
                StringBuffer sb = new StringBuffer();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "分享");
                // Title and URL are joined with no separator, so a title "News" gives "News"
                // directly followed by the URL. A page with no title yet shares its URL alone.
                sb.append(webView.getTitle() == null ? "" : webView.getTitle().trim());
                sb.append(webView.getUrl().trim());
                share.putExtra(Intent.EXTRA_TEXT, sb.toString());
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(share, "分享到:"));
                break;
            case R.id.iv_detail_footbar_editebox:
                // The reply icon moves the switcher to its next child, the reply box, then shows
                // and focuses the editor, and the focus listener raises the keyboard.
                footSwitcher.showNext();
                editer.setVisibility(View.VISIBLE);
                editer.requestFocus();
                editer.requestFocusFromTouch();
                break;
            case R.id.news_detail_footbar_favorite:
                Toast.makeText(ctx, "网页收藏成功", Toast.LENGTH_SHORT).show();
                // The trimmed current URL and title go into the shared po, replacing whatever the
                // previous tap stored there.
                po.setUrl(webView.getUrl().trim());
                // A page with no title yet is saved under its URL.
                po.setTitle(webView.getTitle() == null ? webView.getUrl().trim() : webView.getTitle().trim());
                po.setTime(System.currentTimeMillis());
                favoriteDao.insert(po);
                break;
            case R.id.btn_detail_foot_pubcomment:
                // An empty editor only gets a warning toast; otherwise the text is cleared and a
                // success toast is shown, and the entered text is not used anywhere else here.
                if (TextUtils.isEmpty(editer.getText().toString())) {
                    Toast.makeText(ctx, "内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    editer.setText(null);
                    Toast.makeText(ctx, "发表回复成功", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
