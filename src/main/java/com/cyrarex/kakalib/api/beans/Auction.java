/*
 * Serializable product-search result record: one item's listing, price, rebate and seller fields,
 * carried in an auction card's list.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

;
public class Auction implements Serializable {
	private static final long serialVersionUID = -3512055438466046010L;
	public String quanId;
	public String quanTitle;
	public String quanSaving;
	public String nid;
	public String title;
	public float price;
	public float rebate ;
	public String rebateUrl;
	/**
	 * Integer rather than boolean, so any value meaning beyond zero or nonzero is set by whoever
	 * fills it.
	 */
	public int lowest;//本地低价
	public String seller;//店铺名
	public String link;
	public String source;
	public boolean wap;
	public String sellerId;//掌柜id
	public String gps;
	public String engineSrc;
	public int type;//搜索类型
}
