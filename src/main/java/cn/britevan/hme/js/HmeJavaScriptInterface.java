/*
 * Exposes methods that page JavaScript can call through @JavascriptInterface; goHome, findPwd and
 * goShopDetail each close the WebActivity, and goOrderDetail hands off to its JsGoOrderDetail.
 */
package cn.britevan.hme.js;

import android.webkit.JavascriptInterface;

import cn.britevan.hme.activity.WebActivity;

public class HmeJavaScriptInterface {
    private WebActivity mActivity; 
    public HmeJavaScriptInterface(WebActivity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void goHome(){
        mActivity.finish();
    }

    @JavascriptInterface
    public void findPwd(){
        mActivity.finish();
    }

    @JavascriptInterface
    public void goOrderDetail(String orderNo){
    	mActivity.JsGoOrderDetail();
    }

    @JavascriptInterface
    public void goShopDetail(String shopId){
    	mActivity.finish();
    }
}
