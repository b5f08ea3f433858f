/*
 * Builds a sized-image URL by appending a size label from a fixed table. Any type outside the
 * table leaves the URL unchanged instead of throwing.
 */
package com.cyrarex.kakalib.util;

/**
 * Picks an image size from the CDN by suffixing the picture URL, e.g. "x.jpg" with CDN_ZT_80
 * becomes "x.jpg_80x80.jpg".
 */
public class TbCdn {

	/** Indexed by the CDN_ZT constants. */
	private static final String[] SIZES = {"24x24", "30x30", "32x32", "40x40", "60x60", "64x64", "70x70",
			"80x80", "100x100", "110x110", "120x120", "128x128", "160x160", "170x170", "220x220", "250x250",
			"300x300", "310x310", "430x430", "670x670", "63x63", "84x84", "86x86", "81x65", "110x90",
			"620x10000"};

	/** url unchanged when it is null or type is no CDN_ZT constant. */
	public static String appendingCdnType(String url, int type) {
		// Both negative types and types of 26 or more return url as it was.
		if (url == null || type < 0 || type >= SIZES.length) {
			return url;
		}
		return url + "_" + SIZES[type] + ".jpg";
	}
}
