// Stand-in for the kaka decoder's DecodeResult: what was read and where, in the frame's pixels.
package com.cyrarex.kaka.decode;

public class DecodeResult {
	/** 0 = bar code, 1 = QR code. */
	public int type;
	public String strCode;
	public int x;
	public int y;
	public int width;
	public int height;

	@Override
	public String toString() {
		return "DecodeResult{type=" + type + ", strCode=" + strCode + ", x=" + x + ", y=" + y
				+ ", width=" + width + ", height=" + height + "}";
	}
}
