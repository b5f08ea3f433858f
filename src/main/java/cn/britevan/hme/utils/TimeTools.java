/*
 * Turns the long into its decimal text and hands it to DateTimeUtil.getDataTime, which does the
 * formatting.
 */
package cn.britevan.hme.utils;

/**
 * Time texts of the older screens, in DateTimeUtil's formats.
 */
public class TimeTools {

	/**
	 * yyyy-MM-dd HH:mm:ss of epoch milliseconds, as the current points list shows its times.
	 */
	public static String getDateStr(long time) {
		return DateTimeUtil.getDataTime(String.valueOf(time));
	}
}
