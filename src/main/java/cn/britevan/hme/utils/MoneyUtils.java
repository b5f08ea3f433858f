/*
 * Every String operation goes through toBig and toText. toBig trims the text and treats null or
 * blank as zero, and toText writes the result plainly. The double forms convert with
 * BigDecimal.valueOf, which uses the double's shortest decimal text, so 0.1 plus 0.2 gives 0.3
 * rather than 0.30000000000000004.
 */
package cn.britevan.hme.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money and points arithmetic on BigDecimal, so that sums of prices carry no binary fractions.
 * The String forms take the server's decimal strings (null or empty counts as 0) and return the
 * exact result without trailing zeros: "12.5" times "2" gives "25".
 */
public class MoneyUtils {

	private static BigDecimal toBig(String value) {
		if (value == null || value.trim().length() == 0) {
			return BigDecimal.ZERO;
		}
		// Text that is not a number throws NumberFormatException here. add, sub and mul let it
		// through, and the other methods catch it.
		return new BigDecimal(value.trim());
	}

	private static String toText(BigDecimal value) {
		// Zero gives "0" directly, whatever its scale.
		if (value.signum() == 0) {
			return "0";
		}
		// toPlainString avoids exponent form: "100" stripped becomes 1E+2, which still prints as
		// "100".
		return value.stripTrailingZeros().toPlainString();
	}

	public static String add(String a, String b) {
		return toText(toBig(a).add(toBig(b)));
	}

	public static double add(double a, double b) {
		return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
	}

	/** b minus a: sub(prepaid, total) is what is left to pay, negative when the prepayment was more. */
	public static String sub(String a, String b) {
		return toText(toBig(b).subtract(toBig(a)));
	}

	public static String mul(String a, String b) {
		return toText(toBig(a).multiply(toBig(b)));
	}

	public static double mul(double a, double b) {
		return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
	}

	/** "12.50" gives "12.5", "8.00" gives "8"; text that is not a number is returned as it is. */
	public static String getNoZeroNumber(String value) {
		try {
			return toText(toBig(value));
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * Rounded to cents, then without trailing zeros; a float passed in (0.1f) shows as "0.1",
	 * not as its widened binary value.
	 */
	public static String getNoZeroNumber(double value) {
		// Half up at two places: 2.345 becomes 2.35 and prints "2.35", while 3.10 prints "3.1".
		return toText(BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP));
	}

	/** Two decimals, rounded half up: "120.5" gives "120.50". */
	public static String getString(String value) {
		try {
			return toBig(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/** A rate as a Chinese discount: "0.85" gives "8.5折", "0.9" gives "9折". */
	public static String getZheKouString(String rate) {
		try {
			// 0.85 times ten is 8.50, printed as "8.5" before the suffix.
			return toText(toBig(rate).multiply(BigDecimal.TEN)) + "折";
		} catch (NumberFormatException e) {
			return rate;
		}
	}

	/** True when a is greater than b; text that is not a number gives false. */
	public static boolean isABigB(String a, String b) {
		try {
			return toBig(a).compareTo(toBig(b)) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
