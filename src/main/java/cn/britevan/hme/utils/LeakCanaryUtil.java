/*
 * Holds a fixed off switch and two hooks that do nothing when called.
 */
package cn.britevan.hme.utils;

import android.app.Application;

/**
 * 描述：leakcanary
 */
public class LeakCanaryUtil {

    public static final boolean isOpen = false;

    public static void loadRefWatcher(Application context) {
    }

    public static void watch(Object watch) {
    }

}
