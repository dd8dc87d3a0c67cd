/*
 * Shows a page whose URL comes in the "url" extra, but opens each link tapped on it in a new
 * ActivityView301 instead of following it here. The right header button toggles a popup that
 * offers sharing, saving a favorite and changing the font size. Each of those actions closes the
 * popup, and so do a touch on the page, the start of a new load, the back button and destroying
 * the activity. popupWindow holds the open popup and is set back to null when the code dismisses
 * it. The font dialog keeps its pending choice in tempFontSize and writes it to the WebView
 * settings only on confirm.
 */
package com.pribevo.app.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.db.domain.NewsFavoritePO;
import com.pribevo.app.db.impl.NewsFavoriteDaoImpl;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.view.ui.MarqueesTextView;

/**
 * <pre>
 * 功能描述：网页点击跳转第二级详细页面
 *
 * 使用说明：自从外部接口传递网页地址到此页面
 * </pre>
 */
public class WebViewThree extends BaseActivity {
    private WebView webView;
    private WebSettings webSet;
    private ProgressBar progress;
    private MarqueesTextView msg;
    private View header;
    private String url;
    private boolean isHome;
    private String ERROR_URL = "file:///android_asset/webview/light_weberror.html"; //失败异常URL
    private PopupWindow popupWindow; //右上角弹出
    /**
     * The pending font size while the dialog is open: it starts from the current settings and each
     * radio choice changes it.
     */
    private TextSize tempFontSize; //文字大小
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_three);
        
        url = getIntent().getStringExtra("url");
        isHome = getIntent().getBooleanExtra("isHome", false);
        webView = (WebView) findViewById(R.id.wv_webview);
        progress = (ProgressBar) findViewById(R.id.pb_progress);
        initTitle();
        init();
        headerIsShow(true);
        
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            Toast.makeText(getApplicationContext(), "网址错误!", Toast.LENGTH_SHORT).show();
            webView.loadUrl(ERROR_URL);
        } else {
            webView.loadUrl(url);
        }
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the page closes the popup; returning false leaves the touch to the
                // WebView, so scrolling and link taps still work.
                dismissPopUpWindow();
                return false;
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        // A popup still showing when the page is left goes with it.
        dismissPopUpWindow();
        super.onDestroy();
    }
    
    /**
     * 销毁弹出框
     */
    private void dismissPopUpWindow() {
        // Checks isShowing as well, so a popup object that is not showing is left alone and keeps
        // its reference.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
    
    /**
     * Maps a text size to its dialog row: LARGEST 0, LARGER 1, NORMAL 2, SMALLEST 3, matching the
     * order of the labels in showTextFont. Any other size, such as SMALLER, gives -1, which leaves
     * no row checked.
     */
    private int getTextFontIndex(TextSize fontSize) {
        int index = -1;
        switch (fontSize) {
            case LARGEST:
                index = 0;
                break;
            case LARGER:
                index = 1;
                break;
            case NORMAL:
                index = 2;
                break;
            case SMALLEST:
                index = 3;
                break;
            default:
                break;
        }
        return index;
    }
    
    @Override
    protected void initTitle() {
        TextView left = (TextView) findViewById(R.id.btn_showLeft);
        msg = (MarqueesTextView) findViewById(R.id.tv_showTitleMsg);
        TextView right = (TextView) findViewById(R.id.btn_showRight);
        // The right button is made visible because it is the only way to open the popup.
        right.setVisibility(View.VISIBLE);
        header = findViewById(R.id.il_header);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
    }
    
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
    
    /**
     * WebView设置
     */
    private void init() {
        webSet = webView.getSettings();
        // 是否支持缩放
        webSet.setSupportZoom(true);
        webSet.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // 是否支持插件
        webSet.setJavaScriptEnabled(true);
        webSet.setPluginState(WebSettings.PluginState.ON);
        // NORMAL keeps the page's own layout instead of reflowing it.
        webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new load closes any open popup, so its actions never apply to a page the user
                // did not see it on.
                dismissPopUpWindow();
                progress.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplication(), R.string.webconnectfail, Toast.LENGTH_SHORT).show();
                // Skips the reload when the error page itself is what failed, so the error load
                // does not repeat endlessly.
                if (!ERROR_URL.equals(webView.getUrl())) {
                    webView.loadUrl(ERROR_URL);
                }
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.info("url address :" + url);
                // Each link starts a new ActivityView301 with the link in its "url" extra;
                // returning true keeps this WebView on its current page.
                Intent intent = new Intent(getApplicationContext(), ActivityView301.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
            }
            
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (msg != null) {
                    msg.setText(title);
                }
            }
        });
    }
    
    /**
     * 网页分享
     */
    private void shareWeb() {
        StringBuffer sb = new StringBuffer();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "分享");
        // A page with no title yet shares its URL alone.
        sb.append(webView.getTitle() == null ? "" : webView.getTitle().trim());
        sb.append(webView.getUrl().trim());
        share.putExtra(Intent.EXTRA_TEXT, sb.toString());
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(share, "分享到:"));
    }
    
    /**
     * 弹框
     */
    private void showPopupWindow() {
        // All three popup entries route their clicks to this activity's onClick, which tells them
        // apart by view id.
        View view = View.inflate(getApplicationContext(), R.layout.popup_webview_right, null);
        View share = view.findViewById(R.id.popup_share);
        View favorite = view.findViewById(R.id.popup_favorite);
        View font = view.findViewById(R.id.popup_font);
        share.setOnClickListener(WebViewThree.this);
        favorite.setOnClickListener(WebViewThree.this);
        font.setOnClickListener(WebViewThree.this);
        // The popup wraps its content and is placed from the top-right, offset by the WebView's
        // on-screen x and y read into point.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        int[] point = new int[2];
        webView.getLocationOnScreen(point);// 获取在屏幕上的绝对坐标
        popupWindow.showAtLocation(webView, Gravity.TOP | Gravity.RIGHT, point[0], point[1]);
    }
    
    /**
     * 调整字体大小
     */
    private void showTextFont() {
        // Closes the popup before the dialog opens, so the two are never on screen together.
        dismissPopUpWindow();
        tempFontSize = webSet.getTextSize();
        new AlertDialog.Builder(this).setTitle("正文字体")
                .setSingleChoiceItems(new String[]{"特大号字", "大号字", "中号字", "小号字"}, getTextFontIndex(tempFontSize), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                tempFontSize = WebSettings.TextSize.LARGEST;
                                break;
                            case 1:
                                tempFontSize = WebSettings.TextSize.LARGER;
                                break;
                            case 2:
                                tempFontSize = WebSettings.TextSize.NORMAL;
                                break;
                            case 3:
                                tempFontSize = WebSettings.TextSize.SMALLEST;
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Writes only when the choice differs: opening at NORMAL and confirming NORMAL,
                // for example, leaves the settings untouched.
                if (tempFontSize != webSet.getTextSize()) {
                    webSet.setTextSize(tempFontSize);
                }
            }
        }).show();
    }
    
    /**
     * 网页收藏
     */
    private void userFavorite() {
        Toast.makeText(getApplicationContext(), "网页收藏成功", Toast.LENGTH_SHORT).show();
        // 写入数据库
        NewsFavoriteDaoImpl favoriteDao = new NewsFavoriteDaoImpl();
        NewsFavoritePO po = new NewsFavoritePO();
        po.setUrl(webView.getUrl().trim());
        // A page with no title yet is saved under its URL.
        po.setTitle(webView.getTitle() == null ? webView.getUrl().trim() : webView.getTitle().trim());
        po.setTime(System.currentTimeMillis());
        favoriteDao.insert(po);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_showLeft:
                dismissPopUpWindow();
                finish();
                break;
            case R.id.btn_showRight:
                // Opens the popup when none is showing; otherwise it dismisses the open one and
                // clears the reference, so the next tap builds a new popup.
                if (popupWindow == null || !popupWindow.isShowing()) {
                    showPopupWindow();
                } else {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                break;
            case R.id.popup_share:
                shareWeb();
                dismissPopUpWindow();
                break;
            case R.id.popup_favorite:
                userFavorite();
                dismissPopUpWindow();
                break;
            case R.id.popup_font:
                // The dismiss after showTextFont finds popupWindow already null, because
                // showTextFont closed the popup first.
                Toast.makeText(getApplicationContext(), "调整字体大小", Toast.LENGTH_SHORT).show();
                showTextFont();
                dismissPopUpWindow();
                break;
            default:
                break;
        }
    }
}
