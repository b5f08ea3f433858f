/*
 * Three process-wide static switches, all true by default and writable by any caller, that code
 * elsewhere can read to turn the product dialog, the post-scan text dialog and the server safety
 * check on or off.
 */
package com.cyrarex.kakalib.util;

public class KaKaLibConfig {
	
	/*****************************************************************
	 * 是否调用商品详情页面和关联列表页面，此处默认调主客，
	 * 如果主客不提供，请调用自己应用的实现
	 ***************************************************************/
	public static boolean needProductMessageDialog = true;
	
	/*****************************************************************
	 * 是否需要扫描二维码成功后显示提示文字
	 ***************************************************************/
	public static boolean needQRTextDialog = true;
	
	/*****************************************************************
	 * 是否需要扫描二维码成功后获取网络安全检测结果
	 ***************************************************************/
	public static boolean needQRSafeCheckFromKakaServer = true;

}
