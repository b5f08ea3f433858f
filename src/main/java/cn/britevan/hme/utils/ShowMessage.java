/*
 * Shows a centred toast through one shared Toast built lazily from MyApplication.context; later
 * calls reuse it and only replace the text, so the duration given when it was first built stays in
 * force.
 */
package cn.britevan.hme.utils;

import android.view.Gravity;
import android.widget.Toast;

import cn.britevan.hme.MyApplication;

public class ShowMessage {
	private static Toast toastmsg = null;

	/**
	 * Toast消息提示
	 * 
	 * @param str
	 *            提示消息
	 */
	public static void TostMsg(String str) {
		if (toastmsg == null) {
			toastmsg = Toast.makeText(MyApplication.context, str, 3000);
		}
		toastmsg.setText(str);
		toastmsg.setGravity(Gravity.CENTER, 0, 0);
		toastmsg.show();
		return;
	}

	/**
	 * Toast消息提示
	 * 
	 * @param str
	 *            提示消息
	 */
	public static void TostMsg(String str, int longTime) {
		if (toastmsg == null) {
			toastmsg = Toast.makeText(MyApplication.context, str, longTime);
		}
		toastmsg.setText(str);
		toastmsg.setGravity(Gravity.CENTER, 0, 0);
		toastmsg.show();
		return;
	}
}
