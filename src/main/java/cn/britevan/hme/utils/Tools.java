/*
 * Stateless helpers. MD5 builds a hex digest. dip2px and isPayPwd pass on to CommonUtils and
 * StringUtils. The number formatters round half up from the value's shortest decimal text.
 */
package cn.britevan.hme.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing, input checks and number formatting used by the older screens and the HTTP
 * layer.
 */
public class Tools {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** MD5 of the UTF-8 bytes as 32 lowercase hex digits; null gives "". */
	public static String MD5(String str) {
		if (str == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// Each byte becomes two digits, high nibble first. The & 0x0f drops the sign
				// extension, so byte -85 (0xab) gives 10 and 11, that is "ab".
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not reached on a standard
			// runtime.
			throw new IllegalStateException(e);
		}
	}

	public static int dip2px(Context context, float dpValue) {
		return CommonUtils.dip2px(context, dpValue);
	}

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean isMobile(String phone) {
		return phone != null && phone.matches("1[3-9][0-9]{9}");
	}

	/** A pay password is exactly six digits. */
	public static boolean isPayPwd(String pwd) {
		return StringUtils.isNumber(pwd, 6);
	}

	/** One decimal, rounded half up: 12.345f gives "12.3". */
	public static String getFloatStr(float value) {
		// Float.toString gives the float's shortest decimal text, and that text is what gets
		// rounded: 2.45f is "2.45" and gives "2.5".
		return new BigDecimal(Float.toString(value)).setScale(1, RoundingMode.HALF_UP).toPlainString();
	}

	/** Two decimals, for amounts below 0.1: 0.05f gives "0.05". */
	public static String getFloatStr2(float value) {
		return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Two decimals, rounded half up. */
	public static String getDoubleStr(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
