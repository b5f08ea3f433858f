/*
 * Plain getters and setters hold one product record. The two has-methods compute checks from the
 * stored text and never change it. The private price parser decides whether a price counts, so a
 * malformed price reads the same as no price.
 */
package com.cyrarex.kakalib.api.beans;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A product found by its bar code (the "data" of mtop.etao.kaka.barcode4tb.search). The prices are
 * text with a unit as the last character, e.g. "12.50元".
 */
public class TBBarcodeResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String keyword;
	private String barcode;
	private String pic;
	private String online;
	private String offline;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getOffline() {
		return offline;
	}

	public void setOffline(String offline) {
		this.offline = offline;
	}

	/**
	 * Null and "" both count as no keyword.
	 */
	public boolean hasKeyWord() {
		return !TextUtils.isEmpty(keyword);
	}

	/** True if either price, read without its unit, is above zero. */
	public boolean hasAnyPrice() {
		// Short-circuits, so a positive online price means offline is never parsed.
		return price(online) > 0 || price(offline) > 0;
	}

	/**
	 * Drops exactly one trailing character before parsing: "12.50元" gives 12.5. Null
	 * (NullPointerException), "" (substring end -1), a lone unit character (parses "") and
	 * non-numeric text all throw RuntimeExceptions and give 0. Negative prices also fail the "> 0"
	 * test in hasAnyPrice.
	 */
	private static float price(String text) {
		try {
			return Float.parseFloat(text.substring(0, text.length() - 1));
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
