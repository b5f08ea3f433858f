/*
 * Keeps a single shared, cancelable, indeterminate progress dialog in a static field, centred on
 * screen.
 */
package cn.britevan.hme.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;

public class MyProgressDialog extends ProgressDialog {

	private static MyProgressDialog dialog=null;
	
	public MyProgressDialog(Context context) {
		super(context);
	}
	
	/**
	 * Replaces any dialog showing with a new one carrying a default processing message.
	 */
	public static void display(Context context) {
		show(context, "正在处理,请稍后");
	}
	
	/**
	 * Unlike show, does nothing while a dialog is already showing; any failure is silently
	 * ignored.
	 */
	public static void display(Context context,String str) {
		try {
			if (dialog==null||!dialog.isShowing()) {
				dialog=null;
				dialog = new MyProgressDialog(context);
	            dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setMessage(str);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.show();
			}
		} catch (Exception e) {
		}
	}
	public static void show(Context context,String text) {
		try {
			Dismiss();
			dialog=null;
			dialog = new MyProgressDialog(context);
            dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setMessage(text);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
		} catch (Exception e) {
		}
	}
	
	public static boolean isShow(){
		if (dialog!=null&&dialog.isShowing()) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * The field is cleared only when a showing dialog is dismissed.
	 */
	public static void Dismiss(){
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
			dialog=null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the shared dialog through Dismiss instead of the default cancel.
		Dismiss();
	}
}
