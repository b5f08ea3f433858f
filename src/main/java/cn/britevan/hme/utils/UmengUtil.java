package cn.britevan.hme.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * The app's one entry to Umeng analytics: page and session timing, counted events and error
 * reports all go through here.
 */
public class UmengUtil {

	/** Pages are counted by name from onPageStart/onPageEnd, not per activity. */
	public static void init(Context context) {
		MobclickAgent.openActivityDurationTrack(false);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		MobclickAgent.onEventValue(context, eventId, map, value);
	}

	public static void onPageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}

	public static void onPageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void reportError(Context context, Throwable e) {
		MobclickAgent.reportError(context, e);
	}
}
