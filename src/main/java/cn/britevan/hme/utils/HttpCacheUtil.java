/*
 * Stores HTTP response strings by key in the database behind MyDBManager. init must run first: it
 * keeps the context that every later call passes to a fresh MyDBManager and purges expired
 * entries. putHttpCache removes any old row before adding, so each key holds at most one value.
 */
package cn.britevan.hme.utils;

import android.content.Context;

/**
 * 描述：http请求缓存工具类
 */
public class HttpCacheUtil {

    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
        new MyDBManager(context).deleteExpiresHttpCache();
    }

    public static void putHttpCache(String key, String value) {
        MyDBManager md = new MyDBManager(mContext);
        md.removeHttpCache(key);
        md.addHttpCache(key, value);
    }

    public static String getHttpCache(String key) {
        return new MyDBManager(mContext).queryHttpCache(key);
    }

    public static void removeHttpCache(String key) {
        new MyDBManager(mContext).removeHttpCache(key);
    }

    public static void clearHttpCache() {
        new MyDBManager(mContext).clearHttpCache();
    }

}
