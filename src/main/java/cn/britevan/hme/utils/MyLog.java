/*
 * Wraps android.util.Log and skips output when the static openlog flag is false or when the tag or
 * message is null.
 */
package cn.britevan.hme.utils;

import android.util.Log;

public final class MyLog {
    private MyLog() {
    }
    /**
     * Public and mutable; setting it to false silences every method of this class for the whole
     * process.
     */
    public static boolean openlog = true;
    /**
     * if d,e,i,v,w's tag is null or log message is null, don't print it
     */
    public static void Logd(String tag, String msg) {
        if(openlog&&tag!=null&&msg!=null)
            Log.d(tag, msg);
    }
    public static void Loge(String tag, String msg) {
        if(openlog&&tag!=null&&msg!=null)
            Log.e(tag, msg);
    }
    public static void Logi(String tag, String msg) {
        if(openlog&&tag!=null&&msg!=null)
            Log.i(tag, msg);
    }
    public static void Logv(String tag, String msg) {
        if(openlog&&tag!=null&&msg!=null)
            Log.v(tag, msg);
    }
    public static void Logw(String tag, String msg) {
        if(openlog&&tag!=null&&msg!=null)
            Log.w(tag, msg);
    }
}
