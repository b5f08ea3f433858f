/*
 * Wraps the text in a SpannableString with one ForegroundColorSpan. The exclusive flags leave text
 * inserted at either edge uncoloured, and start and end must lie within the text.
 */
package cn.britevan.hme.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text with one coloured part.
 */
public class SpannableUtils {

	/** text with the characters from start (inclusive) to end (exclusive) in color. */
	public static SpannableString getForegroundColorSpan(String text, int color, int start, int end) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
