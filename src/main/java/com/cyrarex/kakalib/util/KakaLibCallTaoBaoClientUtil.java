/*
 * Launches two activities of the Taobao app by explicit class name: a search list with an optional
 * search term, and a scan-result screen given a QR payload.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;
import android.content.Intent;

public class KakaLibCallTaoBaoClientUtil {
	
	public static void goTaobaoClientSearchListActivity(Context c, String content) {
		Intent intent = new Intent();
		intent.setClassName("com.taobao.taobao", "com.taobao.tao.SearchListActivity");
		if (content != null) {
			intent.putExtra("search", content);
		}
		c.startActivity(intent);
	}
	
	/**
	 * Returns true once startActivity returns; any exception, including a null qrData or a target
	 * activity that cannot be started, is caught, shown as a short toast and becomes false.
	 */
	public static boolean goTaobaoClientItemDetailActivity(Context c, String qrData) {

		boolean callStatus = false;
		try
		{
			String mQRcode = qrData;
			if (mQRcode.startsWith("http")) {
				mQRcode = mQRcode.substring(mQRcode.indexOf("/") + 2,mQRcode.length());
			}
			
			Intent intent = new Intent();
			
			//此处extra项为必选项，按照主客提供的接口填写
			intent.putExtra("code", mQRcode);
			intent.putExtra("result_format", "QR_CODE");
			
			//此处class选项为固定值
			intent.setClassName("com.taobao.taobao", "com.taobao.tao.ScanResultActivity");
			c.startActivity(intent);
			
			callStatus = true;
		} catch (Exception e)
		{
			ToastUtil.toastShortMsg("主客不提供调用");
			e.printStackTrace();
		}
		
		return callStatus;
	}

}
