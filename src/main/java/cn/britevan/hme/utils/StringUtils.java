/*
 * Stateless text checks. isEmpty defers to DateTimeUtil, and isJsonFormat lets org.json try a
 * parse. The length and character checks are whole-string regex matches that answer false for
 * null.
 */
package cn.britevan.hme.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String checks and conversions used by the screens and the HTTP layer.
 */
public class StringUtils {

	private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/**
	 * True for null, "" and text of only blanks (DateTimeUtil.isEmpty). Callers test the literal
	 * "null" themselves.
	 */
	public static boolean isEmpty(String str) {
		return DateTimeUtil.isEmpty(str);
	}

	/** Same as {@link #isEmpty(String)}; most screens call it by this spelling. */
	public static boolean isEmputy(String str) {
		return isEmpty(str);
	}

	/**
	 * Hides the middle of a phone number, "13812345678" becomes "138****5678". Shorter text is
	 * returned unchanged, null as "".
	 */
	public static String getStarPhone(String phone) {
		if (phone == null) {
			return "";
		}
		if (phone.length() < 11) {
			return phone;
		}
		// Keeps the first three and last four characters whatever the length, so a 12-character
		// text also shows only four stars in the middle.
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/** True when the text is a JSON object. */
	public static boolean isJsonFormat(String str) {
		if (isEmpty(str)) {
			return false;
		}
		try {
			new JSONObject(str);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/** Turns backslash-u escapes (four hex digits) into their characters; other text is kept. */
	public static String unicodeToString(String str) {
		if (str == null) {
			return null;
		}
		Matcher m = UNICODE.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** True when the text is exactly len digits, e.g. a 6-digit pay password. */
	public static boolean isNumber(String str, int len) {
		// len goes into the pattern, so isNumber(s, 6) matches [0-9]{6}: exactly six digits, with
		// no sign or spaces.
		return str != null && str.matches("[0-9]{" + len + "}");
	}

	/** A login password: 6 to 18 letters and digits. */
	public static boolean isPassword(String str) {
		return str != null && str.matches("[A-Za-z0-9]{6,18}");
	}
}
