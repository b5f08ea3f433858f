/*
 * Carries the parts of one HTTP request between its caller and its callbacks: the HttpUtils
 * instance, the xUtils RequestCallBack, an HttpCallback, and a cache flag with its key. The
 * request and touch objects are held through WeakReferences, so this holder does not keep them
 * alive. Their getters return null both before anything is put and after the object has been
 * collected. clear drops the strong references to the utils and both callbacks but keeps the cache
 * settings and the weak references.
 */
package cn.britevan.hme;

import cn.britevan.hme.interfaces.HttpCallback;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.ref.WeakReference;

public class Requester {
    private WeakReference<Object> requestObject = null;
    private WeakReference<Object> touchObject = null;
    private HttpUtils httpUtils;
    private RequestCallBack<String> requestCallBack;
    private HttpCallback httpcallback;
    /**
     * Only stored here with the key below; nothing in this class reads either value.
     */
    private boolean isHttpCache = false;
    private String httpCacheKey;

    public String getHttpCacheKey() {
        return httpCacheKey;
    }

    public void setHttpCacheKey(String httpCacheKey) {
        this.httpCacheKey = httpCacheKey;
    }

    public boolean isHttpCache() {
        return isHttpCache;
    }

    public void setHttpCache(boolean isHttpCache) {
        this.isHttpCache = isHttpCache;
    }

    public void putRequestObject(Object object) {
        requestObject = new WeakReference<Object>(object);
    }

    public Object getRequeObject() {
        return requestObject != null ? requestObject.get() : null;
    }

    public void putTouchObject(Object object) {
        touchObject = new WeakReference<Object>(object);
    }

    public Object getTouchObject() {
        return touchObject != null ? touchObject.get() : null;
    }

    public HttpUtils getHttpUtils() {
        return httpUtils;
    }

    public void setHttpUtils(HttpUtils httpUtils) {
        this.httpUtils = httpUtils;
    }

    public RequestCallBack<String> getRequestCallBack() {
        return requestCallBack;
    }

    public void setRequestCallBack(RequestCallBack<String> requestCallBack) {
        this.requestCallBack = requestCallBack;
    }

    public void clear() {
        httpUtils = null;
        requestCallBack = null;
        httpcallback = null;
    }

    /**
     * These single-field removers let a caller release one reference while keeping the others,
     * unlike clear.
     */
    public void removeHttpUtils() {
        httpUtils = null;
    }

    public void removeRequestCallBack() {
        requestCallBack = null;
    }

    public void removeHttpcallback() {
        httpcallback = null;
    }

    public HttpCallback getHttpcallback() {
        return httpcallback;
    }

    public void setHttpcallback(HttpCallback httpcallback) {
        this.httpcallback = httpcallback;
    }
}
