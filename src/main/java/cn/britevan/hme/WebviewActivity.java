/*
 * Shows a full-screen web page inside a panel, with JavaScript, DOM storage, plugins, file access
 * and wide-viewport fitting enabled, and caching turned off. Its WebViewClient keeps links in the
 * same WebView, logs load errors and passes SSL errors to the default handling. onCreate loads the
 * "url" extra when it is non-empty. The back buttons pop this panel through PanelManage.
 */
package cn.britevan.hme;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.utils.MyLog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 网页
 */
@ContentView(R.layout.webview)
public class WebviewActivity extends RootActivity {
    @ViewInject(R.id.webv)
    private WebView webv;

    @OnClick({R.id.webview_back, R.id.webview_back_icon})
    public void clickMethod(View view) {
        switch (view.getId()) {
            case R.id.webview_back:
            case R.id.webview_back_icon:
                // Pops the current view without removing any other panels.
                PanelManage.getInstance().PopView(null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // 开启硬件加速
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        webv.setVerticalScrollBarEnabled(false);
        webv.setHorizontalScrollBarEnabled(false);

        // 启用JS和DOM存储
        webv.getSettings().setJavaScriptEnabled(true);
        webv.getSettings().setDomStorageEnabled(true);

        // Gives the WebView focus so key and text input go to the page.
        webv.requestFocus();

        // 增加插件支持, 例如支持flash插件
        webv.getSettings().setPluginState(WebSettings.PluginState.ON);

        // 开启本地文件读取
        webv.getSettings().setAllowFileAccess(true);

        // 打开页面时， 自适应屏幕
        webv.getSettings().setUseWideViewPort(true);
        // With the wide viewport, this scales the page down so its full width fits the screen when
        // it opens.
        webv.getSettings().setLoadWithOverviewMode(true);

        webv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loadUrl keeps links inside this WebView.
                webv.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Only logs the error; nothing is retried and the panel stays open.
                MyLog.Loge("onReceivedError===", description);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 默认处理: 取消加载
                super.onReceivedSslError(view, handler, error);
            }

        });

        Bundle bd = getIntent().getExtras();
        // The URL is logged before loading; a null or empty "url" leaves the WebView blank.
        if (bd.getString("url") != null && !bd.getString("url").equals("")) {
            MyLog.Loge("url===", bd.getString("url"));
            webv.loadUrl(bd.getString("url"));
        }
    }


    /**
     * 按键处理
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        // No key is consumed here, so back presses are not handled by this panel.
        return false;
    }

    @Override
    public int getPanelID() {
        // The number 30 identifies this screen's panel to PanelManage.
        return 30;
    }
}
