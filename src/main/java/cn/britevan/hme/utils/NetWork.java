/*
 * Asks ConnectivityManager for the active network on each call. A missing service or no active
 * network both count as offline, and a network that is still connecting counts as available.
 */
package cn.britevan.hme.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check done before a request is queued.
 */
public class NetWork {

	/** True when a network is connected or connecting. */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}
}
