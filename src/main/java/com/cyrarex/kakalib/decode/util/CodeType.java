/*
 * Maps the numeric code type to its wire name by array index; any type other than 0 or 1 throws
 * ArrayIndexOutOfBoundsException.
 */
package com.cyrarex.kakalib.decode.util;

/**
 * Names of the code types sent to the server, indexed by DecodeResult.type (0 bar code, 1 QR code).
 */
public class CodeType {
	public static final String[] strTypes = {"BAR", "QR"};
}
