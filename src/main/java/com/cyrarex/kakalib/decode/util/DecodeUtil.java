/*
 * Guesses the character encoding of a byte buffer with juniversalchardet and returns the charset
 * name, or "" when the buffer is null or empty, nothing is detected, or detection throws.
 */
package com.cyrarex.kakalib.decode.util;

import android.taobao.util.TaoLog;
import android.text.TextUtils;

import org.mozilla.universalchardet.UniversalDetector;

public class DecodeUtil {

	public static String getStringEncode(byte[] buf) {
		String encoding = null;
		if(buf != null && buf.length > 0){
			try {
				long startTime = System.currentTimeMillis();
				// A new detector per call, so calls share no state.
				UniversalDetector detector = new UniversalDetector(null);
				detector.handleData(buf, 0, buf.length);
				// dataEnd marks the end of input so the detector settles on its answer before
				// getDetectedCharset is read.
				detector.dataEnd();
				encoding = detector.getDetectedCharset();
				TaoLog.Logi("TAG","检测出来编码格式"+encoding+":time"+(System.currentTimeMillis()-startTime));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Turns null into "", so callers never get null.
		if(TextUtils.isEmpty(encoding)){
			encoding = "";
		}
		return encoding;
	}
}
