/*
 * Starts a Umeng update check that also runs off Wi-Fi and pops up its own dialog; checkVersion
 * registers the given listener, while update clears any listener so only the dialog responds.
 */
package cn.britevan.hme.utils;

import android.content.Context;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;

public class UMengUpdateUtils {

	/**
	 * 检查是否有升级
	 */
	public static void checkVersion(Context context, UmengUpdateListener listener) {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(listener);
		UmengUpdateAgent.update(context);
	}

	/**
	 * 直接更新
	 */
	public static void update(Context context) {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.update(context);
	}

}
