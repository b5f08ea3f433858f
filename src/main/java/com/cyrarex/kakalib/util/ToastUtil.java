/*
 * Shows centered toasts on the application context taken from KaKaLibApplication, in short or long
 * duration, from either a string resource id or literal text; each public method builds the toast,
 * passes it through setGravityCenter, then shows it.
 */
package com.cyrarex.kakalib.util;

import android.view.Gravity;
import android.widget.Toast;

import com.cyrarex.kakalib.KaKaLibApplication;

public class ToastUtil {

	static public void toastLongMsg(int messageResId) {
		Toast toast = Toast.makeText(
				KaKaLibApplication.getKakaLibApplicationContext(),
				messageResId, Toast.LENGTH_LONG);
		setGravityCenter(toast);
		toast.show();
	}

	static public void toastShortMsg(int messageResId) {
		Toast toast = Toast.makeText(
				KaKaLibApplication.getKakaLibApplicationContext(),
				messageResId, Toast.LENGTH_SHORT);
		setGravityCenter(toast);
		toast.show();
	}

	static public void toastLongMsg(String message) {
		Toast toast = Toast.makeText(
				KaKaLibApplication.getKakaLibApplicationContext(), message,
				Toast.LENGTH_LONG);
		setGravityCenter(toast);
		toast.show();
	}

	static public void toastShortMsg(String message) {
		Toast toast = Toast.makeText(
				KaKaLibApplication.getKakaLibApplicationContext(), message,
				Toast.LENGTH_SHORT);
		setGravityCenter(toast);
		toast.show();
	}

	private static void setGravityCenter(Toast toast) {
		if (toast != null) {
			// Zero x and y offsets keep the toast at the exact screen center.
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
	}

}
