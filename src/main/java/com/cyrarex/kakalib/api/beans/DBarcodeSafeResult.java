/*
 * Holds two independent flags for one scanned URL; a new instance has both false, which the class
 * comment reads as neither list.
 */
package com.cyrarex.kakalib.api.beans;

/**
 * The server's verdict on a scanned URL (the "data" of mtop.etao.dbarcode.search): black-listed,
 * white-listed, or neither when both are false.
 */
public class DBarcodeSafeResult {
	private boolean urlBlack;
	private boolean urlWhite;

	public boolean isUrlBlack() {
		return urlBlack;
	}

	public void setUrlBlack(boolean urlBlack) {
		this.urlBlack = urlBlack;
	}

	public boolean isUrlWhite() {
		return urlWhite;
	}

	public void setUrlWhite(boolean urlWhite) {
		this.urlWhite = urlWhite;
	}
}
