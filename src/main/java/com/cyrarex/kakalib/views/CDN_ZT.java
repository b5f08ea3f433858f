/*
 * Twenty-six int constants valued 0 through 25 in declaration order; each value is the position in
 * the list, not the number in the name, so CDN_ZT_63 is 20 and CDN_ZT_620x10000 is 25.
 */
package com.cyrarex.kakalib.views;

public interface CDN_ZT {
	public static final int CDN_ZT_24 = 0;
	public static final int CDN_ZT_30 = 1;
	public static final int CDN_ZT_32 = 2;
	public static final int CDN_ZT_40 = 3;
	public static final int CDN_ZT_60 = 4;
	public static final int CDN_ZT_64 = 5;
	public static final int CDN_ZT_70 = 6;
	public static final int CDN_ZT_80 = 7;
	public static final int CDN_ZT_100 = 8;
	public static final int CDN_ZT_110 = 9;
	public static final int CDN_ZT_120 = 10;
	public static final int CDN_ZT_128 = 11;
	public static final int CDN_ZT_160 = 12;
	public static final int CDN_ZT_170 = 13;
	public static final int CDN_ZT_220 = 14;
	public static final int CDN_ZT_250 = 15;
	public static final int CDN_ZT_300 = 16;
	public static final int CDN_ZT_310 = 17;
	public static final int CDN_ZT_430 = 18;
	public static final int CDN_ZT_670 = 19;
	/**
	 * From here the name suffixes stop rising with the value: 63 comes after 670, so ordering by
	 * value does not order by suffix.
	 */
	public static final int CDN_ZT_63 = 20;
	public static final int CDN_ZT_84 = 21;
	public static final int CDN_ZT_86 = 22;
	public static final int CDN_ZT_81x65 = 23;
	public static final int CDN_ZT_110x90 = 24;
	public static final int CDN_ZT_620x10000 = 25;
}
