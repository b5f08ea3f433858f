// Stands in for xUtils 2.x (com.lidroid.xutils): log lines tagged with the calling class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void i(String content) {
        Log.i(tag(), content);
    }

    public static void e(String content) {
        Log.e(tag(), content);
    }

    private static String tag() {
        String name = new Throwable().getStackTrace()[2].getClassName();
        // The tag is the bare class name, without the method and line number that xUtils adds.
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
