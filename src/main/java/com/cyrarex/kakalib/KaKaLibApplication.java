/*
 * Makes the application object reachable statically and sets up the networking SDK at start. The
 * constructor stores the instance, so getKakaLibApplicationContext returns null only before the
 * Application is constructed. onCreate either shows a configuration toast or configures SDKConfig,
 * bounds the image pool memory, initialises TaoSDK and starts two background threads that fetch
 * server text and save it through KaKaLibUtils.
 */
package com.cyrarex.kakalib;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.taobao.common.SDKConfig;
import android.taobao.common.TaoSDK;
import android.taobao.util.MemoryManager;
import android.text.TextUtils;

import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.ToastUtil;
import com.taobao.tao.imagepool.ImagePool;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public class KaKaLibApplication extends Application {

	private static KaKaLibApplication instance;

	public KaKaLibApplication() {
		instance = this;
	}

	public static Context getKakaLibApplicationContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (TextUtils.isEmpty("")
				|| TextUtils.isEmpty("")) {
			ToastUtil.toastLongMsg("MTOP的APPKEY 或 APPSECRET 为空，请在KaKaLibApiProcesser中设置访问权限");
		} else {
			SDKConfig.getInstance()
					.setGlobalTTID("YOUR_TTID")
					.setGlobalAppSecret("")
					.setGlobalSaveFileRootDir(
							Environment.getExternalStorageDirectory()
									.getAbsolutePath() + "/HuoYan");
			// One third of the memory limit, clamped to between 1 MB and 5 MB. A 24 MB limit gives
			// 8 MB, cut to 5 MB; a 9 MB limit gives 3 MB, kept as is.
			int hundreds = MemoryManager.getInstance().getMemoryInfo()
					.getLimitSize() / 3;
			if (hundreds > 5*1024*1024) { // 5MB
				hundreds = 5*1024*1024;
			} else if (hundreds < 1024*1024) { // 1MB
				hundreds = 1024*1024;
			}
			ImagePool.instance().setMaxMemory(hundreds);
			TaoSDK.init(this, KaKaLibApiProcesser.MTOP_API3BASE,
					"", "HuoYanAndroid",
					"http");
			// Network reads run off the main thread; failures are only printed, and the host list
			// is saved only when it is non-empty.
			new Thread(new Runnable() {
				public void run() {
					try {
						String whiteListMsg = KaKaLibApiProcesser
								.readWhiteHosts();
						if (!TextUtils.isEmpty(whiteListMsg)) {
							KaKaLibUtils.writeWhiteHosts(
									KaKaLibApplication.this.getApplicationContext(),
									whiteListMsg);
						}
					} catch (HttpResponseException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
			// Unlike the host list, whatever text comes back here is saved without an emptiness
			// check.
			new Thread(new Runnable() {
				public void run() {
					try {
						String prmsgString = KaKaLibApiProcesser
								.readHuoyanPrMsg();
						KaKaLibUtils.writeHuoyanPRMsg(
								KaKaLibApplication.this.getApplicationContext(),
								prmsgString);
					} catch (HttpResponseException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
