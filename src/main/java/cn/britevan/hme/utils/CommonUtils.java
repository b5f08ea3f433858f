/*
 * Small stateless helpers for screens: sizes from the display metrics, the dial screen, the soft
 * keyboard, the app's version and the top screen of BaseActivityManager's stack. Each call reads
 * fresh from the given Context, and nothing is kept between calls.
 */
package cn.britevan.hme.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.britevan.hme.base1.BaseActivity;
import cn.britevan.hme.base1.BaseActivityManager;

/**
 * Screen metrics, dialing, soft keyboard and version helpers shared by the screens.
 */
public class CommonUtils {

	/** Customer-service line dialed by callContactService; a placeholder, the sources hold no number. */
	public static final String SERVICE_PHONE = "400-000-0000";

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** dp to px, rounded to the nearest pixel. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel. 10dp at density
		// 1.5 gives 15, and 3dp at density 2.75 gives 8.25 + 0.5, cast to 8.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void callContactService(Context context) {
		callPhoneUi(context, SERVICE_PHONE);
	}

	/**
	 * Opens the dialer with the number filled in; the user places the call. Null or empty numbers
	 * do nothing.
	 */
	public static void callPhoneUi(Context context, String phone) {
		if (phone == null || phone.trim().length() == 0) {
			return;
		}
		// ACTION_DIAL only opens the dialer with the trimmed number in a tel: Uri, so no call
		// permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
		// A Context that is not an Activity has no task to start into, so startActivity needs the
		// new-task flag there.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Focuses the field and opens the keyboard a moment later, once the field can take input.
	 */
	public static void showSoftInputDelayed(final Context context, final EditText editText) {
		editText.requestFocus();
		// postDelayed takes milliseconds, so the keyboard is asked for 200 ms after focus is
		// requested, on the field's UI thread.
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 200);
	}

	public static void hideSoftInput(Activity activity) {
		if (activity == null) {
			return;
		}
		// With no focused view, the decor view's window token is used, which belongs to the same
		// window.
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** {versionName, versionCode}; {"", "0"} when the package cannot be read. */
	@SuppressWarnings("deprecation")
	public static String[] getCurrentVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String name = info.versionName == null ? "" : info.versionName;
			// versionCode is returned as text so that one String array holds both values.
			return new String[] { name, String.valueOf(info.versionCode) };
		} catch (PackageManager.NameNotFoundException e) {
			return new String[] { "", "0" };
		}
	}

	/**
	 * The activity on top of the app's own stack (BaseActivityManager); the given context's
	 * component when the stack is empty.
	 */
	public static ComponentName getTopActivity(Context context) {
		BaseActivity top = BaseActivityManager.getIntance().currentActivity();
		if (top != null) {
			// Built from the top activity's own package and class.
			return new ComponentName(top, top.getClass());
		}
		return new ComponentName(context, context.getClass());
	}
}
