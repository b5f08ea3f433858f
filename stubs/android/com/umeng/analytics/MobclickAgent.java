// Stand-in for Umeng analytics' MobclickAgent: records nothing and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void reportError(Context context, Throwable error) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void onEventValue(Context context, String id, java.util.Map<String, String> map, int value) {
    }

    /**
     * The SDK switches automatic activity page counting; this stub ignores the flag.
     */
    public static void openActivityDurationTrack(boolean enabled) {
    }
}
