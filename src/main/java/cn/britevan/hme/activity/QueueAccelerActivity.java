/*
 * Shows a cashback-acceleration web page in a WebView and offers a button that opens
 * MyTwoCodeActivity. Before the page loads, checkCache compares the last-open timestamp kept in
 * StoragePreference, under the page URL as key, with the current date. When the calendar day has
 * changed, it clears the WebView cache so the page is fetched fresh.
 */
package cn.britevan.hme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.utils.DateTimeUtil;
import cn.britevan.hme.utils.StoragePreference;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class QueueAccelerActivity extends OldBaseActivity {

    @ViewInject(R.id.queue_acceler_web)
    private WebView mWebView;
    /**
     * Used both as the address to load and as the StoragePreference key for the last-open
     * timestamp.
     */
    private String mUrl = "http://m.shop.example/res/static/embed/upspeed.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_acceler);
        ViewUtils.inject(this);
        setTextString(R.id.com_title_title, "返现加速");
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy even if it is stale, so this page is only
        // refreshed after checkCache clears the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Must run before loadUrl, so that a cleared cache takes effect for this load.
        checkCache();
        mWebView.loadUrl(mUrl);
    }

    @OnClick({R.id.queue_acceler_acceler, R.id.com_title_back})
    public void ClickMethod(View view) {
        switch (view.getId()) {
            case R.id.queue_acceler_acceler:
                Intent intent=new Intent();
                intent.setClass(this,MyTwoCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.com_title_back:
                Back();
                break;
            default:
                break;
        }
    }

    // 跨天后清除网页缓存
    private void checkCache(){
        // An absent or empty value means no earlier open was recorded, and the day check is
        // skipped.
        String oldTime=StoragePreference.ShareInstance().get(mUrl);
        StoragePreference.ShareInstance().put(mUrl,System.currentTimeMillis()+"");
        if(!"".equals(oldTime)&&oldTime!=null){
            long old=Long.parseLong(oldTime);
            // Both timestamps are reduced to date strings, so only the calendar day matters. For
            // example, 23:50 one day and 00:10 the next give different strings and clear the
            // cache, while 08:00 and 22:00 on the same day do not.
            String day1=DateTimeUtil.getDataString(old+"");
            String day2=DateTimeUtil.getDataString(System.currentTimeMillis()+"");
            if(!day1.equals(day2)){
                StoragePreference.ShareInstance().remove(mUrl);
                mWebView.clearCache(true);
            }
        }
    }
}
