/*
 * Forwards messages to LogUtils.e only when IsLogger is true; as declared it is false, so nothing
 * is logged.
 */
package cn.britevan.hme.utils;

import com.lidroid.xutils.util.LogUtils;

public class Loggers {

	public static final boolean IsLogger = false;

	public static void e(String e) {
		if (IsLogger)
			LogUtils.e(e);
	}
}
