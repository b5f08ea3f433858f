/*
 * Static helpers that read device ids, format the last location, open apps and URLs, and keep two
 * strings in private preferences. The id and location readers never throw. A failure or missing
 * value gives "" instead, so callers can use the result directly. isSafeUrl depends on
 * writeWhiteHosts having stored a list first; with nothing stored it rejects every URL.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Base64;
import android.widget.TextView;

import com.cyrarex.kakalib.KaKaLibApplication;
import com.cyrarex.kakalib.location.LocationInfo;
import com.cyrarex.kakalib.location.LocationService;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Device, URL and stored-text helpers. The methods without a Context use the library's
 * application context. The stored texts are the server's host white list and its promotion
 * message, kept in the "kakalib" preferences.
 */
public class KaKaLibUtils {

	private static final String PREFS = "kakalib";
	private static final String KEY_WHITE_HOSTS = "white_hosts";
	private static final String KEY_HUOYAN_PR_MSG = "huoyan_pr_msg";

	/** The device id, or "" when it cannot be read (no permission or no phone). */
	public static String getIMEI() {
		// SecurityException is a RuntimeException, so a missing permission, and a null
		// TelephonyManager, both give "" here.
		try {
			return nonNull(telephony().getDeviceId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The subscriber id, or "" when it cannot be read. */
	public static String getIMSI() {
		try {
			return nonNull(telephony().getSubscriberId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The UTF-8 bytes of text in Base64 on one line; "" for null. */
	public static String getBase64Encrypt(String text) {
		// Null gives "" rather than an exception.
		if (text == null) {
			return "";
		}
		try {
			// NO_WRAP keeps the result on one line: "ab" gives "YWI=". The catch below cannot run
			// in practice, since every Java runtime supports UTF-8.
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "longitude,latitude" of LocationService's last fix, or "" when it has none. */
	public static String getLoactionGpsString() {
		LocationInfo info = LocationService.getInstance().getLocationInfo();
		// Longitude comes first: a fix at latitude 2.25, longitude 1.5 gives "1.5,2.25".
		if (info == null || !info.isValid()) {
			return "";
		}
		return info.getLongitude() + "," + info.getLatitude();
	}

	public static boolean isAppInstalled(String packageName) {
		try {
			// Only the lookup's outcome matters; the returned package info is not used.
			KaKaLibApplication.getKakaLibApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Starts the app's launcher activity; does nothing when it has none. */
	public static void openApp(Context context, String packageName) {
		// Null when the package is not installed or has no launcher activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	public static void openAnUrlByBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static boolean isHttpUrl(String text) {
		if (text == null) {
			return false;
		}
		String lower = text.trim().toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/** True when the URL's host is a white-listed host or one of its subdomains. */
	public static boolean isSafeUrl(String url, Context context) {
		// A URL with no host, such as "x" or a relative path, gives an empty or null host and is
		// rejected.
		String host = Uri.parse(url.trim()).getHost();
		if (TextUtils.isEmpty(host)) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		String hosts = prefs(context).getString(KEY_WHITE_HOSTS, "");
		// A leading separator yields an empty first element, and an empty stored list yields [""].
		// The length check skips those, so an empty list never matches.
		for (String white : hosts.toLowerCase(Locale.US).split("[\\s,;]+")) {
			// The dot in the suffix test is required: host "sub.w" matches entry "w", but host
			// "xw" does not.
			if (white.length() > 0 && (host.equals(white) || host.endsWith("." + white))) {
				return true;
			}
		}
		return false;
	}

	public static String readHuoyanPRMsg(Context context) {
		return prefs(context).getString(KEY_HUOYAN_PR_MSG, "");
	}

	public static void writeHuoyanPRMsg(Context context, String msg) {
		// commit writes synchronously, so a read right after returns the new text.
		prefs(context).edit().putString(KEY_HUOYAN_PR_MSG, msg).commit();
	}

	/** hosts: host names separated by white space, commas or semicolons. */
	public static void writeWhiteHosts(Context context, String hosts) {
		prefs(context).edit().putString(KEY_WHITE_HOSTS, hosts).commit();
	}

	/** Shows text with its web addresses as links. */
	public static void setTextViewFilterUrl(Context context, TextView textView, String text) {
		textView.setText(text);
		Linkify.addLinks(textView, Linkify.WEB_URLS);
	}

	/**
	 * Uses the library's application context, not a caller's, which is why getIMEI and getIMSI
	 * take no Context.
	 */
	private static TelephonyManager telephony() {
		return (TelephonyManager) KaKaLibApplication.getKakaLibApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Turns a null id into "", so callers never get null from the id readers.
	 */
	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
