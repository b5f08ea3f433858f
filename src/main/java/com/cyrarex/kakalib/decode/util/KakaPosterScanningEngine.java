/*
 * Gets a poster feature code from JPEG bytes through a native library loaded when the class first
 * loads, and returns it as Base64 text.
 */
package com.cyrarex.kakalib.decode.util;

import android.taobao.util.TaoLog;
import android.text.TextUtils;
import android.util.Base64;

public final class KakaPosterScanningEngine {
	private static final String TAG = "KakaPosterScanningEngine";
	/** 加载本地海报扫描库 */
	static {
		try {
			// If loading fails the error is only logged, so a later native call throws
			// UnsatisfiedLinkError at that point.
			System.loadLibrary("PosterScanning");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			TaoLog.Logd("cm_", "failed to load static lib poster scanning");
		}
	}

	/** 初始化海报识别算法引擎 */
	private static native int initAr();

	/** 海报识别算法引擎 */
	private static native int imgTest(byte[] jpgstream,int imgWidth,int imgHeight, byte[] result);

	/** 销毁海报识别算法引擎 */
	private static native int destroyAr();

	public static String getPosterFeature(byte[] jpgstream, int imgWidth,
			int imgHeight) {
		// Null or empty input returns "" without calling native code.
		if (null == jpgstream || jpgstream.length<1) {
			return "";
		}
		long time = System.currentTimeMillis();
		
		byte[] result = new byte[9216];
		// The native call writes into result and returns how many bytes it wrote; only that many
		// are kept.
		int ret = imgTest(jpgstream, imgWidth, imgHeight, result);
		// A length of 0 gives an empty array, which encodes to "".
		byte[] result_string = new byte[ret];
		for (int i = 0; i < result_string.length; i++) {
			result_string[i] = result[i];
		}
		// DEFAULT inserts line breaks, for example 12 bytes encode to 16 characters plus a
		// trailing newline.
		String str = Base64.encodeToString(result_string, Base64.DEFAULT);
		time = System.currentTimeMillis()-time;
		if (!TextUtils.isEmpty(str) && str.length() > 0) {
			TaoLog.Logi(TAG, "getPosterFeature解析海报特征码成功"+"time="+time+"----"+str);
		}else{
			TaoLog.Logi(TAG, "getPosterFeature解析海报特征码失败，time"+time);
		}
		return str;
	}

}
