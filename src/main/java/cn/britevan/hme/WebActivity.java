/*
 * Shows a web page, passed as the "url" intent extra, in a WebView that has JavaScript on, no
 * caching, and a native bridge exposed to pages as hmeNative. Links within the opening page's host
 * load in the same view; links to other hosts go to an outside viewer.
 */
package cn.britevan.hme;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.britevan.hme.js.HmeJavaScriptInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 网页
 */
@ContentView(R.layout.web)
public class WebActivity extends RootActivity {
    @ViewInject(R.id.webv)
    private WebView webv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills webv from the layout; it must run before any webv call below.
        ViewUtils.inject(this);

        webv.getSettings().setJavaScriptEnabled(true);

        // No-cache mode plus clearing the cache makes every load fetch fresh content.
        webv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webv.clearCache(true);

        webv.addJavascriptInterface(new HmeJavaScriptInterface(), "hmeNative");

        webv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the host of the page the app opened stays here, with the native bridge;
                // links to other sites open outside the app.
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getExtras().getString("url")).getHost())) {
                    try {
                        // If no app can open the link, the exception is swallowed and the link is
                        // not followed; returning true still keeps it out of this view.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }
                webv.loadUrl(url);
                return true;
            }
        });

        Bundle bd = getIntent().getExtras();
        // A null or empty url leaves the view blank.
        if (bd.getString("url") != null && !bd.getString("url").equals("")) {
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
        return false;
    }

    @Override
    public int getPanelID() {
        return 20;
    }
}
